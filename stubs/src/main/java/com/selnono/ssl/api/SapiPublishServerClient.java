package com.selnono.ssl.api;

/**
 * Stand-in (see Frame): hears each client session the server asks a source mount for.
 */
public interface SapiPublishServerClient
{
  public void processSessionRequest(SapiPublisher publisher);
}
