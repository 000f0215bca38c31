package com.selnono.sfc.page.general;

import java.awt.Color;

/**
 * Representation of Paging Service Attributes/Fade Attributes for each
 * position in a page.  The existence of fade attributes allows for
 * representation of altered colors in relation to the regular
 * representation.  A GUI implementation of this interface may need to
 * synchronize access to attribute data if being populated/modified from
 * an alternate thread.
 */
public interface PageAttributes {
  /** Get the background color of the Character at row/column **/
  Color bgColor(short row, short col);
  /** Get the foreground color of the Character at row/column **/
  Color fgColor(short row, short col);
  /** Get the characterset of the Character at row/column **/
  char charSet(short row, short col);
  /** Is the Character at row/column blinking **/
  boolean isBlink(short row, short col);
  /** Is the Character at row/column bold **/
  boolean isBold(short row, short col);
  /** Is the Character at row/column bright **/
  boolean isBright(short row, short col);
  /** Is the Character at row/column dim **/
  boolean isDim(short row, short col);
  /** Is the Character at row/column overlined **/
  boolean isOverline(short row, short col);
  /** Is the Character at row/column reversed video **/
  boolean isReverse(short row, short col);
  /** Is the Character at row/column underlined **/
  boolean isUnderline(short row, short col);
  /** Get a non-interpreted int representation of the attributes **/
  int attrib(short row, short col);

  // standard charsets:
  char USAscii = 'B';
  /**
   * Each constant is the character charSet() returns for a cell. Callers compare by equality, so
   * values must stay distinct.
   */
  char UKAscii = 'A';
  char VT100Graphics = '0';

  // vendor specific charsets:
  char ChapdelaineAscii = ':';
  /**
   * A new set needs a character unused by the constants above and below: ':' to '?' and several
   * lower-case letters are taken.
   */
  char RMJAscii = ';';
  char GarbanAscii = '<'; 
  char GarbanGraphics = 'b';
  char MabonAscii = '=';
  char MosaicGraphics = '>';
  char FBIAscii = '?';
  char FBIGraphics = 'f';
  char TelerateAscii = 's';
  char Topic = 't';
  char GeneralGraphics = 'g';
  char ViewdataMosaic = 'v';
  char ViewdataSeparatedMosaic = 'w';
}
