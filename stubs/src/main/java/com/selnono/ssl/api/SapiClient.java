package com.selnono.ssl.api;

/**
 * Stand-in (see Frame): hears the messages and link changes of a sink mount or of a client
 * session of a source mount.
 */
public interface SapiClient
{
  public void processDataReceived(SSLMsg msg);

  public void processDisconnected(String text);

  public void processConnected();

  public SSLMsg getSSLMsg();
}
