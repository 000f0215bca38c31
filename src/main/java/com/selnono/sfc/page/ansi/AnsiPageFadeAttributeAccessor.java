package com.selnono.sfc.page.ansi;

import com.selnono.ansi.CharType;
import com.selnono.sfc.page.PublishedPage;

/**
 * Code to access the ANSI faded attributes, its colors will vary in degree of
 * shade and brightness as compared to the unfaded colors.
 * <p>This class leveraged heavily from the AnsiPageAttributeAccessor.</p>
 */
public class AnsiPageFadeAttributeAccessor extends AnsiPageAttributeAccessor {
  /**
   * Fade attribute access to attributes held by the PageImaging subsystem.
   * Concurrent access trouble could occur here
   * 
   * @return int representing the character's fade attributes
   */
  public int getAttr(PublishedPage page, short row, short col) {
    // Same two-byte layout as the parent, but built from the fade fields, so one tester decodes
    // both.
    CharType t = getCharType(page, row, col);
    int attr = t.c_fade_attr;
    attr <<= 8;  //expand to two bytes
    attr |= t.fade_attr; // or
    return attr;
  }
}
