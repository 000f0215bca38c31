package com.selnono.ansi;

/**
 * Stand-in (see AnsiDecoder): the spans that a decode changed. index is the last used slot, -1
 * when there is none; the slots past it are always there and empty.
 */
public class ListType
{
  public int index = -1;
  public UpdateType[] upd_list = new UpdateType[0];

  public ListType()
  {
    grow(32);
  }

  void grow(int size)
  {
    UpdateType[] list = new UpdateType[size];
    System.arraycopy(upd_list, 0, list, 0, upd_list.length);
    for (int i = upd_list.length; i < size; i++)
      list[i] = new UpdateType();
    upd_list = list;
  }

  /**
   * Adds the span, or widens the last one when it is on the same row and meets it.
   */
  void add(int row, int beg, int end)
  {
    if (index >= 0)
    {
      UpdateType last = upd_list[index];
      if (last.row == row && beg <= last.upd_end && end >= last.upd_beg)
      {
        last.upd_beg = (short)Math.min(beg, last.upd_beg);
        last.upd_end = (short)Math.max(end, last.upd_end);
        return;
      }
    }
    if (index + 2 >= upd_list.length)
      grow(upd_list.length * 2);
    UpdateType u = upd_list[++index];
    u.row = (short)row;
    u.upd_beg = (short)beg;
    u.upd_end = (short)end;
  }
}
