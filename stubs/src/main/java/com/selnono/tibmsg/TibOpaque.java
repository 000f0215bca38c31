package com.selnono.tibmsg;

/**
 * Stand-in (see TibMsg): the value of an opaque field, type 3.
 */
public class TibOpaque
{
  public byte[] contents;

  public TibOpaque(byte[] contents)
  {
    this.contents = contents;
  }
}
