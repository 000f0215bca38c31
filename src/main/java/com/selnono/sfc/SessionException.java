package com.selnono.sfc;

/**
 ***********************************************************************************************
 * Thrown when a Session cannot be made, for example when the serverType property is unset or
 * names no supported server type.
 *
 ***********************************************************************************************
 */

public class SessionException extends Exception
{
  public SessionException(String message)
  {
    super(message);
  }

  public SessionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
