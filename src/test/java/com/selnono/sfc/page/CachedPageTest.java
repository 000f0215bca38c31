/*
 * Checks that a first write to an empty row at column 5 makes its region start at column 1, padded
 * before the text, so 3 bytes at column 5 end at column 7.
 */
package com.selnono.sfc.page;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CachedPageTest
{
  @Test
  void aFirstWriteToARowPastColumnOneStartsTheRowAtColumnOne()
  {
    CachedPageService service = new CachedPageService("PAGES")
    {
      public PagePublisherService service() { return (pageService, page) -> { }; }
    };
    CachedPage page = (CachedPage)service.page("DEMO");
    page.setRegionValue((short)2, (short)5, "row".getBytes());
    PageRegionImpl region = page.getRow((short)2);
    assertEquals(1, region.start());
    assertEquals(7, region.stop());
    assertEquals("row", region.value().substring(4));
  }
}
