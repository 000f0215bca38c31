package com.selnono.ssl.api;

/**
 * Stand-in (see Frame): a request the network layer could not carry out.
 */
public class SapiException extends Exception
{
  public SapiException(String message)
  {
    super(message);
  }
}
