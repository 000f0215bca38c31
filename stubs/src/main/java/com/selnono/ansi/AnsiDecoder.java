package com.selnono.ansi;

import java.io.IOException;
import java.io.InputStream;

/**
 * STAND-IN for the outside ANSI page decoder, which can't be had here. It is written from this
 * project's calls and from the ANSI X3.64 / ISO 6429 control functions, and applies a byte stream
 * to a page in place:
 * <ul>
 * <li>a printable byte (0x20 to 0x7E, 0xA0 to 0xFF) writes the cell at the cursor with the
 * current attributes and character set, and moves the cursor right; past the last column it is
 * dropped;</li>
 * <li>CR, LF (scrolling the scroll region at its bottom row) and BS move the cursor;</li>
 * <li>CSI (ESC [ or 0x9B) row;col H or f, n A, B, C, D, n ` (column), n J and n K (erase, 0 to
 * the end, 1 from the start, 2 all), m (SGR 0 reset, 1 bright, 2 dim, 4 underline, 5 blink,
 * 7 reverse, 22 24 25 27 their ends, 30-37 and 39 foreground, 40-47 and 49 background) and
 * top;bottom r (scroll region); other final bytes are skipped;</li>
 * <li>ESC ( X designates character set X for the cells that follow; other escapes are skipped.</li>
 * </ul>
 * Each changed span is added to the ListType. qa_decode handles one character or control function
 * a call and returns the bytes it took, or 0 for a control function cut off by the end of the
 * stream.
 */
public class AnsiDecoder
{
  static final int ESC = 0x1B;
  static final int CSI = 0x9B;

  int _rows = 25;
  int _cols = 80;
  int _endOfRow = 81;
  int _scrollTop = 0;
  int _scrollBot = 24;

  public void qa_set_columns(short cols)
  {
    _cols = cols;
  }

  public void qa_set_rows(short rows)
  {
    _rows = rows;
  }

  /**
   * @param col the column, from 1, just past the last one written to
   */
  public void qa_set_end_of_row(short col)
  {
    _endOfRow = col;
  }

  /**
   * @param row the bottom row of the scroll region, from 0
   */
  public void qa_set_scroll_bot(short row)
  {
    _scrollBot = row;
  }

  public int qa_decode(PageType page, InputStream in, ListType updates)
  {
    StatusType s = page.status;
    try
    {
      int b = in.read();
      if (b < 0)
        return 0;
      if ((b >= 0x20 && b < 0x7F) || b >= 0xA0)
      {
        if (s.row <= _rows && s.col < _endOfRow && s.col <= _cols)
        {
          CharType c = page.page[(s.row - 1) * _cols + s.col - 1];
          c.ch = (char)b;
          c.attr = c.fade_attr = s.attr;
          c.c_attr = c.c_fade_attr = s.c_attr;
          c.gs = s.gs;
          updates.add(s.row, s.col, s.col + 1);
        }
        s.col++;
        return 1;
      }
      switch (b)
      {
        case '\r':
          s.col = 1;
          return 1;
        case '\n':
          if (s.row - 1 == _scrollBot)
            scroll(page, updates);
          else if (s.row < _rows)
            s.row++;
          return 1;
        case '\b':
          s.col = Math.max(1, s.col - 1);
          return 1;
        case ESC:
          int next = in.read();
          if (next < 0)
            return 0;
          if (next == '[')
            return csi(page, in, updates, 2);
          if (next >= 0x20 && next <= 0x2F)
          {
            int set = in.read();
            if (set < 0)
              return 0;
            if (next == '(')
              s.gs = set;
            return 3;
          }
          return 2;
        case CSI:
          return csi(page, in, updates, 1);
        default:
          return 1;
      }
    }
    catch (IOException e)
    {
      return 0;
    }
  }

  /**
   * Reads the parameters and final byte of a control sequence and carries it out.
   *
   * @param taken the bytes of the introducer, already read
   */
  int csi(PageType page, InputStream in, ListType updates, int taken) throws IOException
  {
    StatusType s = page.status;
    int[] p = new int[16];
    int count = 0;
    int b;
    while ((b = in.read()) >= 0 && b >= 0x20 && b <= 0x3F)
    {
      taken++;
      if (b >= '0' && b <= '9')
        p[count] = p[count] * 10 + (b - '0');
      else if (b == ';' && count < p.length - 1)
        count++;
    }
    if (b < 0)
      return 0;
    count++;
    int n = Math.max(p[0], 1);
    switch (b)
    {
      case 'H':
      case 'f':
        s.row = clamp(n, _rows);
        s.col = clamp(Math.max(p[1], 1), _cols);
        break;
      case 'A':
        s.row = clamp(s.row - n, _rows);
        break;
      case 'B':
        s.row = clamp(s.row + n, _rows);
        break;
      case 'C':
        s.col = clamp(s.col + n, _cols);
        break;
      case 'D':
        s.col = clamp(s.col - n, _cols);
        break;
      case '`':
        s.col = clamp(n, _cols);
        break;
      case 'J':
        if (p[0] == 0 || p[0] == 2)
          for (int row = s.row + 1; row <= _rows; row++)
            erase(page, updates, row, 1, _cols);
        if (p[0] == 1 || p[0] == 2)
          for (int row = 1; row < s.row; row++)
            erase(page, updates, row, 1, _cols);
        // the cursor's own row as erase in line does it
      case 'K':
        erase(page, updates, s.row, p[0] == 0 ? s.col : 1, p[0] == 1 ? s.col : _cols);
        break;
      case 'm':
        for (int i = 0; i < count; i++)
          sgr(s, p[i]);
        break;
      case 'r':
        _scrollTop = clamp(n, _rows) - 1;
        _scrollBot = (p[1] == 0 ? _rows : clamp(p[1], _rows)) - 1;
        break;
    }
    return taken + 1;
  }

  void sgr(StatusType s, int p)
  {
    if (p == 0)
    {
      s.attr = 0;
      s.c_attr = 0xFF;
    }
    else if (p == 1)
      s.attr |= 0x10;
    else if (p == 2)
      s.attr |= 0x04;
    else if (p == 4)
      s.attr |= 0x08;
    else if (p == 5)
      s.attr |= 0x01;
    else if (p == 7)
      s.attr |= 0x02;
    else if (p == 22)
      s.attr &= ~0x14;
    else if (p == 24)
      s.attr &= ~0x08;
    else if (p == 25)
      s.attr &= ~0x01;
    else if (p == 27)
      s.attr &= ~0x02;
    else if ((p >= 30 && p <= 37) || p == 39)
      s.c_attr = (s.c_attr & 0xF0) | (p == 39 ? 0xF : p - 30);
    else if ((p >= 40 && p <= 47) || p == 49)
      s.c_attr = (s.c_attr & 0x0F) | ((p == 49 ? 0xF : p - 40) << 4);
  }

  void erase(PageType page, ListType updates, int row, int from, int to)
  {
    for (int col = from; col <= to; col++)
      page.page[(row - 1) * _cols + col - 1].clear();
    updates.add(row, from, to + 1);
  }

  /**
   * Moves the rows of the scroll region up by one and clears its bottom row.
   */
  void scroll(PageType page, ListType updates)
  {
    for (int row = _scrollTop; row < _scrollBot; row++)
    {
      for (int col = 0; col < _cols; col++)
        page.page[row * _cols + col].copy(page.page[(row + 1) * _cols + col]);
      updates.add(row + 1, 1, _cols + 1);
    }
    erase(page, updates, _scrollBot + 1, 1, _cols);
  }

  static int clamp(int n, int max)
  {
    return Math.max(1, Math.min(n, max));
  }
}
