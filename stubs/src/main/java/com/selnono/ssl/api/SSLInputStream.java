package com.selnono.ssl.api;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Stand-in (see Frame): reads the big-endian binary data of a message.
 */
public class SSLInputStream extends DataInputStream
{
  public SSLInputStream(byte[] buf, int offset, int length)
  {
    super(new ByteArrayInputStream(buf, offset, length));
  }

  /**
   * @return the text up to the next 0 byte, which is read too
   */
  public String readString(boolean unused) throws IOException
  {
    StringBuffer sb = new StringBuffer();
    for (int b; (b = readUnsignedByte()) != 0; )
      sb.append((char)b);
    return sb.toString();
  }

  /**
   * Reads a UTF-8 field (a 2-byte length and the bytes) into dest.
   *
   * @return the number of chars
   */
  public int readUTF8Field(char[] dest) throws IOException
  {
    String s = readUTF();
    s.getChars(0, s.length(), dest, 0);
    return s.length();
  }

  public String readUTF8RecordString() throws IOException
  {
    return readUTF();
  }
}
