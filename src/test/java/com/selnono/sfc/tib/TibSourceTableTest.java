/*
 * Builds a services message by hand in the byte layout that TibMsg unpacks and feeds it to a
 * TibSourceTable. It then checks which services the table reports as stale and with which
 * infrastructure type. message packs name, type and value triples. services nests two service
 * messages under field D and unpacks the result into a TibMsg.
 */
package com.selnono.sfc.tib;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.tibmsg.TibMsg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class TibSourceTableTest
{
  /** Packs string or message fields in the layout documented at the top of TibMsg. */
  static byte[] message(Object... nameTypeValue) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    out.writeByte(0xFE);
    out.writeByte('T');
    // The argument count must be a multiple of three, and the field count written is length / 3;
    // six values give two fields.
    out.writeShort(nameTypeValue.length / 3);
    for (int i = 0; i < nameTypeValue.length; i += 3)
    {
      Object v = nameTypeValue[i + 2];
      // A String value is written as its platform-default bytes; any other value must already be a
      // byte array.
      byte[] value = (v instanceof String) ? ((String)v).getBytes() : (byte[])v;
      // The name length takes one byte, and writeBytes keeps only the low byte of each char.
      out.writeByte(((String)nameTypeValue[i]).length());
      out.writeBytes((String)nameTypeValue[i]);
      out.writeByte((Integer)nameTypeValue[i + 1]);
      out.writeByte(0);
      out.writeInt(value.length);
      out.write(value);
    }
    return b.toByteArray();
  }

  static TibMsg services(String idnState) throws Exception
  {
    // Only IDN's STATE varies between calls, so a test can flip it from UP to DOWN. NEWS is always
    // DOWN with infrastructure Other.
    byte[] idn = message("STATE", 2, idnState, "INFRASTRUCTURE", 2, "Triarch", "TYPE", 2, "INTERACTIVE");
    byte[] news = message("STATE", 2, "DOWN", "INFRASTRUCTURE", 2, "Other", "TYPE", 2, "BROADCAST");
    TibMsg msg = new TibMsg();
    msg.UnPack(message("D", 3, message("IDN", 1, idn, "NEWS", 1, news)));
    return msg;
  }

  @Test
  void parsesTheServicesOfTheBus() throws Exception
  {
    TibSourceTable table = new TibSourceTable();
    int[] told = new int[1];
    // Counts notifications; one parse is expected to give exactly one call.
    table.addClient(t -> told[0]++);

    table.parse(services("UP"));
    assertEquals(1, told[0]);
    // IDN, when UP with Triarch and INTERACTIVE, must be live with type INFRA_RTIC. NEWS, which is
    // DOWN, is stale with INFRA_TIC. A name the message never mentions is stale.
    assertFalse(table.isStale("IDN"));
    assertEquals(TibSourceTable.INFRA_RTIC, table.getSrcType("IDN"));
    assertTrue(table.isStale("NEWS"));
    assertEquals(TibSourceTable.INFRA_TIC, table.getSrcType("NEWS"));
    assertTrue(table.isStale("OTHER"));

    // A second parse with IDN DOWN must make IDN stale, so a later message overrides what an
    // earlier one set.
    table.parse(services("DOWN"));
    assertTrue(table.isStale("IDN"));
  }
}
