package com.selnono.ansi;

/**
 * Stand-in (see AnsiDecoder): a page image, its cells row by row.
 */
public class PageType
{
  /** cell (row, col), both from 1, is page[(row - 1) * cols + (col - 1)] */
  public CharType[] page;
  /** where the decoding of the current buffer stands */
  public StatusType status = new StatusType();

  public PageType(short rows, short cols)
  {
    page = new CharType[rows * cols];
    for (int i = 0; i < page.length; i++)
      page[i] = new CharType();
  }
}
