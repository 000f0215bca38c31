package com.selnono.utility.rmtes;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class UnicodeTest
{
  /** The GL bytes of text in a JDK charset whose codes are the 94 x 94 set plus 0x80. */
  static byte[] gl(String text, String charset) throws Exception
  {
    byte[] b = text.getBytes(charset);
    for (int i = 0; i < b.length; i++)
      b[i] -= (byte)0x80;
    return b;
  }

  static String convert(int[] rbcs, byte[]... parts) throws Exception
  {
    ByteArrayOutputStream in = new ByteArrayOutputStream();
    for (byte[] p : parts)
      in.write(p);
    byte[] b = in.toByteArray();
    char[] out = new char[64];
    int n = Unicode.cnvMarketfeedToUCS2(b, b.length, out, out.length, null, rbcs);
    return new String(out, 0, n);
  }

  @Test
  void convertsJapaneseChineseAndUtf8() throws Exception
  {
    int[] rbcs = new int[1];
    // kanji in G3 (the default), locked into GL by LS3
    assertEquals("A日本語", convert(rbcs, new byte[] { 'A', 0x1B, 'o' }, gl("日本語", "EUC-JP")));
    assertEquals(0, rbcs[0]);
    // CNS 11643 plane 1 designated to G2, locked into GL by LS2
    assertEquals("中文", convert(rbcs, new byte[] { 0x1B, '$', '*', '5', 0x1B, 'n' }, gl("中文", "x-EUC-TW")));
    assertEquals("é€", convert(rbcs, new byte[] { 0x1B, '%', '0' }, "é€".getBytes("UTF-8")));
    assertEquals("日本", Unicode.rmtesToUnicode(new byte[] { 0x1B, 'o', 0x46, 0x7C, 0x4B, 0x5C }));
  }

  @Test
  void anUnconvertibleByteGivesTheReplacementCharAndSetsTheFlag() throws Exception
  {
    int[] rbcs = new int[1];
    assertEquals("A\ufffdB", convert(rbcs, new byte[] { 'A', (byte)0xC1, 'B' }));
    assertEquals(1, rbcs[0]);
  }
}
