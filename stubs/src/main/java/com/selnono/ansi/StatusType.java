package com.selnono.ansi;

/**
 * Stand-in (see AnsiDecoder): the cursor and the attributes that the next character is written
 * with. Each buffer starts from the top left corner with the default attributes.
 */
public class StatusType
{
  int row;
  int col;
  int attr;
  int c_attr;
  int gs;

  StatusType()
  {
    initStatus();
  }

  public void initStatus()
  {
    row = 1;
    col = 1;
    attr = 0;
    c_attr = 0xFF;
    gs = 0;
  }
}
