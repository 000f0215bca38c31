package com.selnono.sfc.util.impl;

/**
 * Formats bytes for trace output: sixteen a line, as hex and as printable text.
 */
public class HexDump
{
  /**
   * @param data the bytes to dump
   * @param length how many bytes of data to dump
   * @return the dump, one line for each sixteen bytes
   */
  public static String hexDump(byte[] data, int length)
  {
    StringBuffer sb = new StringBuffer();
    if (data == null)
      return "";
    if (length > data.length)
      length = data.length;

    for (int line = 0; line < length; line += 16)
    {
      StringBuffer text = new StringBuffer();
      String offset = Integer.toHexString(line);
      for (int i = offset.length(); i < 4; i++)
        sb.append('0');
      sb.append(offset).append(": ");
      for (int i = line; i < line + 16; i++)
      {
        if (i < length)
        {
          int b = data[i] & 0xFF;
          sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0xF, 16)).append(' ');
          text.append((b >= 0x20 && b < 0x7F) ? (char)b : '.');
        }
        else
          sb.append("   ");
      }
      sb.append(' ').append(text).append('\n');
    }
    return sb.toString();
  }
}
