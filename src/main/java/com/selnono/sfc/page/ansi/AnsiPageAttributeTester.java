package com.selnono.sfc.page.ansi;

import com.selnono.ansi.CharType;
import com.selnono.sfc.page.PageAttributeTester;

import java.awt.Color;

/**
 * Attribute calculator for ANSI character attributes. Note use of ANDing
 * attr byte with 0xf, this it to clear the high bit which contains
 * non-standard (non-palette) information about the row prefix.
 */
public class AnsiPageAttributeTester extends PageAttributeTester {
  public AnsiPageAttributeTester() {
    // Intentionally empty
  }
  /**
   * The background bit pattern looks like this
   * bg color = (attr >> 8 & 0Xf0) >>4
   * fg color = (attr >> 8 & 0Xf)
   */
  public Color bgColor(int attr){
    // The high byte holds the background in its upper nibble and the foreground in its lower. For
    // 0x4F02, bg is 4 and fg is 0xF. A value of 0xF, or colours being disabled, returns null.
    int bgColor = (attr >> 8 & 0Xf0) >>4;
    return ((_enableColors && bgColor != 0xf) ? CharType.colorFor(bgColor) : null);

  }
  public Color fgColor(int attr){
    int fgColor = (attr >> 8 & 0Xf);
    return ((_enableColors && fgColor != 0xf) ? CharType.colorFor(fgColor) : null);

  }
  /**
   * ANSI attributes carry no overline, so this is always false.
   */
  public boolean isOverline(int attr) {
    return false;  // N/A
  }
  /**
   * Display flags come from the low byte: 0x01 blink, 0x02 reverse, 0x04 dim, 0x08 underline
   * and 0x10 bright.
   */
  public boolean isReverse(int attr) {
    return ((attr & 0x02) & 0xf) > 0;
  }
  public boolean isBright(int attr) {
    return (attr & 0x10) > 0;
  }
  public boolean isDim(int attr) {
    return ((attr & 0x04) & 0xf) > 0;
  }
  public boolean isBlink(int attr) {
    return ((attr & 0x01) & 0xf) > 0;
  }
  public boolean isUnderline(int attr) {
    return ((attr & 0x08) & 0xf) > 0;
  }

}
