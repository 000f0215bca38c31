package com.selnono.ssl.api;

/**
 * Stand-in (see Frame): hears the raw traffic of a sink mount that does not use JNI.
 */
public interface TransportClient
{
  public void processTransportData(TransportData data);

  public void processTransportConnected();

  public void processTransportDisconnected(String diagMessage);

  public TransportData transportData();
}
