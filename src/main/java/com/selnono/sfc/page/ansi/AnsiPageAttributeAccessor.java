package com.selnono.sfc.page.ansi;

import com.selnono.ansi.CharType;
import com.selnono.sfc.page.PageAttributeAccessor;
import com.selnono.sfc.page.PublishedPage;

/**
 * Default ANSI implementation of PageAttribute package. Allows the
 * cross-processing thread application to access any attributes held in the
 * imaging thread.
 */
public class AnsiPageAttributeAccessor implements PageAttributeAccessor {
  /**
   * Attribute access to attributes held by the PageImaging subsystem.
   * Concurrent access trouble could occur here
   * 
   * @return int representing the character's attributes
   */
  public int getAttr(PublishedPage page, short row, short col) {
    // Packs c_attr into bits 8-15 and attr into the low byte. For example, c_attr 0x4F and attr
    // 0x02 give 0x4F02, and the tester reads colours from the high byte.
    CharType t = getCharType(page, row, col);
    int attr = t.c_attr;
    attr <<= 8;  //expand to two bytes
    attr |= t.attr; // or
    return attr;
  }
  /**
   * Get a CharType value from the PageData
   * @param page
   * @param row
   * @param col
   * @return CharType
   */
  CharType getCharType(PublishedPage page, short row, short col) {
    AnsiPageData apd = (AnsiPageData) page.getAttribData();
    // Row and col are 1-based, and maxColumns() is the row stride. With 80 columns, row 2, col 3
    // gives index 82.
    int idx = (row - 1) * page.maxColumns() + (col - 1);
    return apd._pageType.page[idx];
  }
  /**
   * Get the actual character set for the row and col.  An implementation of
   * PageAttributesAccessor will have no trouble constructing character
   * attributes from this value.
   * 
   * @return Gl value as an int
   */
  public int getCharSet(PublishedPage page, short row, short col) {
    return getCharType(page, row, col).gs;
  }
}
