package com.selnono.ansi;

import java.awt.Color;

/**
 * Stand-in (see AnsiDecoder): one character cell of a page.
 */
public class CharType
{
  /** the character; 0 for an empty cell */
  public char ch;
  /** 0x01 blink, 0x02 reverse, 0x04 dim, 0x08 underline, 0x10 bright */
  public int attr;
  /** background colour in the high nibble, foreground in the low; 0xF is the default colour */
  public int c_attr = 0xFF;
  public int fade_attr;
  public int c_fade_attr = 0xFF;
  /** the final byte of the character set the cell was written in; 0 for none */
  public int gs;

  private static final Color[] COLORS = {
    new Color(0, 0, 0), new Color(170, 0, 0), new Color(0, 170, 0), new Color(170, 170, 0),
    new Color(0, 0, 170), new Color(170, 0, 170), new Color(0, 170, 170), new Color(170, 170, 170),
    new Color(85, 85, 85), new Color(255, 85, 85), new Color(85, 255, 85), new Color(255, 255, 85),
    new Color(85, 85, 255), new Color(255, 85, 255), new Color(85, 255, 255), new Color(255, 255, 255) };

  /**
   * @param color an ANSI colour, 0 to 7, or 8 to 15 for the bright ones
   */
  public static Color colorFor(int color)
  {
    return COLORS[color & 0xF];
  }

  void clear()
  {
    ch = 0;
    attr = fade_attr = 0;
    c_attr = c_fade_attr = 0xFF;
    gs = 0;
  }

  void copy(CharType from)
  {
    ch = from.ch;
    attr = from.attr;
    c_attr = from.c_attr;
    fade_attr = from.fade_attr;
    c_fade_attr = from.c_fade_attr;
    gs = from.gs;
  }
}
