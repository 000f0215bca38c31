package com.selnono.tibmsg;

/**
 * Stand-in for the outside message library's exception (see TibMsg): a failed unpack, an absent
 * field or a dictionary that can't be read. error holds a code; 13 means that a dictionary is
 * already loaded.
 */
public class TibException extends Exception
{
  public static final int ALREADY_LOADED = 13;

  public int error;

  public TibException(int error, String message)
  {
    super(message);
    this.error = error;
  }
}
