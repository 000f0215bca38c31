package com.selnono.ansi;

/**
 * Stand-in (see AnsiDecoder): the changed cells of one row, from upd_beg up to but not including
 * upd_end; row and columns from 1.
 */
public class UpdateType
{
  public short row;
  public short upd_beg;
  public short upd_end;
}
