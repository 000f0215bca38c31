package com.selnono.tibmsg;

/**
 * Stand-in (see TibMsg): the value of a partial field, type 9: contents, ended by a 0 byte, to be
 * written at the 0-based offset.
 */
public class TibPartial
{
  public byte[] contents;
  public int offset;

  public TibPartial(byte[] contents, int offset)
  {
    this.contents = contents;
    this.offset = offset;
  }
}
