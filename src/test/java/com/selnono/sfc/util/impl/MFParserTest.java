/*
 * Round-trips a record through MFPubRecordFormatter and MFParser. A full image and then an update
 * are formatted and parsed back, and their headers and elements are compared with the fields set.
 * Hand-built and foreign buffers check how the parser reports bad input. read renders each element
 * as id=raw text/intValue, so a whole message compares as one string.
 */
package com.selnono.sfc.util.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.sfc.pub.MFPubRecordFormatter;
import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.realtime.general.RTEnumeratedField;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTIntegerField;
import com.selnono.sfc.realtime.general.RTPriceField;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class MFParserTest
{
  static String read(MFParser parser, byte[] data)
  {
    StringBuilder sb = new StringBuilder();
    while (parser.hasMoreElements())
    {
      MFDataElement e = parser.nextElement();
      MFFieldPtr v = e.getValue();
      // The raw text is the slice of data at the value's offset and length. For example, fid 22
      // holding 101.25 renders as 22=101.25/-1.
      sb.append(e.getId().intValue()).append('=').append(new String(data, v.getOffset(), v.getLength()))
        .append('/').append(v.intValue()).append(' ');
    }
    return sb.toString().trim();
  }

  @Test
  void readsBackWhatTheFormatterWrites()
  {
    Vector<RTField> updated = new Vector<>();
    RTRecordImplEx record = new RTRecordImplEx(new RTRecordServiceImplEx("IDN"), "IBM.N")
    {
      // Returns the test's own vector, so an update carries exactly the fields added to updated.
      public synchronized Enumeration updatedElements() { return updated.elements(); }
    };
    RTField bid = new RTPriceField(new FidDefinition(17, 17, 2, 22, "BID", "BID", 0, null));
    RTField volume = new RTIntegerField(new FidDefinition(15, 15, 1, 32, "ACVOL_1", "VOL", 0, null));
    RTField currency = new RTEnumeratedField(new FidDefinition(3, 3, 6, 15, "CURRENCY", "CURRENCY", 0, null));
    bid.set("101.25");
    volume.set("2500");
    currency.set("840");
    record.putField(bid);
    record.putField(volume);
    record.putField(currency);
    record.setRecordTemplateNumber(85);
    MFPubRecordFormatter formatter = new MFPubRecordFormatter();
    MFParser parser = new MFParser();

    // The image must carry opcode 340 and field list 85. Its elements come back in ascending fid
    // order, 15, 22, 32, though they were put in as 22, 32, 15.
    byte[] image = formatter.makeResponse(record);
    parser.setMFMessage(image);
    assertFalse(parser.error());
    assertEquals(340, parser.getHeader().getOpcode());
    assertEquals(85, parser.getHeader().getFieldListNumber());
    assertEquals("15=840/840 22=101.25/-1 32=2500/2500", read(parser, image));

    // Only volume is in updated, so the update carries just fid 32 with its new value, opcode 316
    // and field list 0.
    volume.set("2600");
    updated.add(volume);
    byte[] update = formatter.makeUpdate(record);
    parser.setMFMessage(update);
    assertFalse(parser.error());
    assertEquals(316, parser.getHeader().getOpcode());
    assertEquals(0, parser.getHeader().getFieldListNumber());
    assertEquals("32=2600/2600", read(parser, update));
  }

  @Test
  void reportsMalformedElementsAndForeignBuffers()
  {
    MFParser parser = new MFParser();
    // The first element, fid 22, is well formed; the second has the non-numeric id X1.
    byte[] bad = "\u001c316\u001fXX\u001dIBM.N\u001f7\u001e22\u001f1.5\u001eX1\u001f2\u001c".getBytes();
    parser.setMFMessage(bad);
    // The header parses cleanly, so error() stays false until the bad element is read.
    assertFalse(parser.error());
    assertEquals(22, parser.nextElement().getId().intValue());
    // The bad element makes nextElement throw, sets a Malformed field error text and ends
    // iteration.
    assertThrows(NoSuchElementException.class, parser::nextElement);
    assertTrue(parser.errorText().startsWith("Malformed field"));
    assertFalse(parser.hasMoreElements());

    // A buffer without Marketfeed framing is rejected at once: error set, opcode 0 and no
    // elements.
    parser.setMFMessage("not marketfeed".getBytes());
    assertTrue(parser.error());
    assertEquals("Not a Marketfeed message", parser.errorText());
    assertEquals(0, parser.getHeader().getOpcode());
    assertFalse(parser.hasMoreElements());
  }
}
