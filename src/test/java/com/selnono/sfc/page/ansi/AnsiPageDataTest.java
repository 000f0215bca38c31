/*
 * Applies ANSI escape sequences to a 5-row, 20-column AnsiPageData and checks row text, cell
 * attributes and the spans each update marks as changed. spans walks the update rows as
 * SSLAnsiParser does, turning the exclusive column end into an inclusive one.
 */
package com.selnono.sfc.page.ansi;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.ansi.CharType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnsiPageDataTest
{
  /**
   * Rows and columns are counted from 1 here and from 0 inside AnsiPageData.
   */
  static String row(AnsiPageData data, int row)
  {
    return new String(data.getDataFromRegion(row - 1, 0, data.columns() - 1));
  }

  static CharType cell(AnsiPageData data, int row, int col)
  {
    return data._pageType.page[(row - 1) * data.columns() + col - 1];
  }

  /** The changed spans as row:first-last, with their text, as SSLAnsiParser reads them. */
  static List<String> spans(AnsiPageData data)
  {
    List<String> spans = new ArrayList<>();
    for (boolean more = data.getFirstUpdateRow(); more; more = data.getNextUpdateRow())
    {
      int row = data.getUpdateRow(), beg = data.getUpdateColumnBegin(), end = data.getUpdateColumnEnd() - 1;
      spans.add(row + ":" + beg + "-" + end + "=" + new String(data.getDataFromRegion(row - 1, beg - 1, end - 1)));
    }
    return spans;
  }

  @Test
  void appliesImagesUpdatesAndErases()
  {
    AnsiPageData data = new AnsiPageData((short)5, (short)20);
    // Clears the screen, writes at row 1 and at row 2 column 5 with attributes that a reset ends
    // before " 5", then CR LF and ESC ( 0 put x on row 3 in the alternate set.
    String image = "\u001b[2J\u001b[1;1HIBM\u001b[2;5H\u001b[1;4;31;44mUP\u001b[0m 5\r\n\u001b(0x";
    assertTrue(data.applyImage(image.getBytes()));
    assertEquals("IBM                 ", row(data, 1));
    assertEquals("    UP 5            ", row(data, 2));
    assertEquals("x", row(data, 3).trim());
    CharType up = cell(data, 2, 5);
    assertEquals(0x18, up.attr);
    assertEquals(0x41, up.c_attr);
    assertEquals(0xFF, cell(data, 2, 8).c_attr);
    assertEquals('0', cell(data, 3, 1).gs);
    assertEquals(0, cell(data, 4, 1).ch);

    assertTrue(data.applyUpdate("\u001b[1;2HBM\u001b[2;8H6\u001b[5;3HX".getBytes()));
    assertEquals(List.of("1:2-3=BM", "2:8-8=6", "5:3-3=X"), spans(data));

    // Erasing to end of line from row 2 column 3 is reported as one span through column 20.
    assertTrue(data.applyUpdate("\u001b[2;3H\u001b[K".getBytes()));
    assertEquals("", row(data, 2).trim());
    assertEquals(List.of("2:3-20=                  "), spans(data));

    assertTrue(data.applyUpdate(new byte[0]));
    assertFalse(data.getFirstUpdateRow());
    // A sequence cut off before its final byte makes applyUpdate return false.
    assertFalse(data.applyUpdate("\u001b[2;".getBytes()));
  }
}
