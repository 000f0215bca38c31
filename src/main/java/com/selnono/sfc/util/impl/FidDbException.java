package com.selnono.sfc.util.impl;

/**
 * Thrown by a FidDbProvider that cannot supply a dictionary.
 */
public class FidDbException extends Exception
{
  public FidDbException(String message)
  {
    super(message);
  }

  public FidDbException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
