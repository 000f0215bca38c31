package com.selnono.tibmsg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class TibMsgTest
{
  /** Writes one field in the layout documented at the top of TibMsg. */
  static void field(DataOutputStream out, String name, int type, int hint, byte[] value) throws IOException
  {
    out.writeByte(name.length());
    out.writeBytes(name);
    out.writeByte(type);
    out.writeByte(hint);
    out.writeInt(value.length);
    out.write(value);
  }

  static byte[] message(int count, byte[] fields) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    out.writeByte(0xFE);
    out.writeByte('T');
    out.writeShort(count);
    out.write(fields);
    return b.toByteArray();
  }

  @Test
  void unpacksNestedOpaqueRealAndPartialFields() throws Exception
  {
    ByteArrayOutputStream inner = new ByteArrayOutputStream();
    field(new DataOutputStream(inner), "STATE", 2, 0, "UP".getBytes());
    byte[] nested = message(1, inner.toByteArray());

    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    field(out, "IDN", 1, 0, nested);
    field(out, "D", 3, 0, nested);
    ByteArrayOutputStream real = new ByteArrayOutputStream();
    new DataOutputStream(real).writeDouble(101.5);
    field(out, "BID", 7, 18, real.toByteArray());
    field(out, "ROW_3", 9, 0, new byte[] { 0, 4, 'A', 'B' });
    byte[] packed = message(4, b.toByteArray());

    TibMsg msg = new TibMsg();
    msg.UnPack(packed);
    assertSame(packed.length, msg.GetUnpackedData().length);
    TibField f = new TibField();
    f.First(msg);
    assertEquals("IDN", f.Name());
    assertEquals(1, f.Type());
    assertEquals("UP", ((TibMsg)f.Data()).Get("STATE").StringData());
    f.Next();
    TibMsg opaque = new TibMsg();
    opaque.UnPack(((TibOpaque)f.Data()).contents);
    assertEquals("UP", opaque.Get("STATE").StringData());
    f.Next();
    assertEquals(101.5, f.DoubleData());
    assertEquals(18, f.IntHint());
    f.Next();
    TibPartial partial = (TibPartial)f.Data();
    assertEquals(4, partial.offset);
    assertArrayEquals(new byte[] { 'A', 'B', 0 }, partial.contents);
    assertEquals(2, f.Size());
    f.Next();
    assertEquals(11, f.status);
    assertThrows(TibException.class, () -> msg.Get("ASK"));

    byte[] marketfeed = { 0x1C, '3', '4', '0', 0x1C };
    msg.UnPack(marketfeed);
    assertArrayEquals(marketfeed, msg.GetUnpackedData());
    f.First(msg);
    assertEquals(11, f.status);
    assertThrows(TibException.class, () -> msg.UnPack(message(2, new byte[3])));
  }
}
