package com.selnono.sfc.util.impl;

import java.util.NoSuchElementException;

/**
 * Reads a Marketfeed message, as MFPubRecordFormatter writes it:
 * <pre>
 *   FS opcode [US tag] GS symbol [US field-list-number | US sequence] [US rtl] {RS fid US value}* FS
 * </pre>
 * with FS 0x1C, GS 0x1D, RS 0x1E and US 0x1F. setMFMessage reads the header; the fields are then
 * walked with hasMoreElements and nextElement. The values stay in the caller's buffer.
 */
public class MFParser
{
  public static final byte FS = 0x1C;
  public static final byte GS = 0x1D;
  public static final byte RS = 0x1E;
  public static final byte US = 0x1F;

  protected static final int RESPONSE = 340;
  protected static final int VERIFY = 318;

  protected byte[] _data;
  protected int _pos;
  protected MFHeader _header = new MFHeader();
  protected boolean _error;
  protected String _errorText = "";

  /**
   * Loads a message and reads its header; all earlier state is dropped.
   */
  public void setMFMessage(byte[] data)
  {
    _data = data;
    _pos = 0;
    _header = new MFHeader();
    _error = false;
    _errorText = "";

    if (data == null || data.length == 0 || data[0] != FS)
    {
      setError("Not a Marketfeed message");
      return;
    }
    _pos = 1;
    int end = scan(_pos);
    _header._opcode = number(_pos, end);
    if (_header._opcode < 0)
    {
      setError("Bad opcode in Marketfeed header");
      return;
    }
    _pos = end;
    // the tag, if any, runs up to GS
    while (_pos < _data.length && _data[_pos] != GS)
    {
      if (_data[_pos] == RS || _data[_pos] == FS)
      {
        setError("No symbol in Marketfeed header");
        return;
      }
      _pos++;
    }
    if (_pos == _data.length)
    {
      setError("No symbol in Marketfeed header");
      return;
    }
    _pos = scan(_pos + 1);
    if (_pos < _data.length && _data[_pos] == US)
    {
      end = scan(_pos + 1);
      if (_header._opcode == RESPONSE || _header._opcode == VERIFY)
        _header._fieldListNumber = Math.max(number(_pos + 1, end), 0);
      _pos = end;
    }
    // the protocol version, if any
    if (_pos < _data.length && _data[_pos] == US)
      _pos = scan(_pos + 1);
  }

  public boolean error()
  {
    return _error;
  }

  public String errorText()
  {
    return _errorText;
  }

  public MFHeader getHeader()
  {
    return _header;
  }

  public boolean hasMoreElements()
  {
    return !_error && _data != null && _pos < _data.length && _data[_pos] == RS;
  }

  /**
   * @return the next field
   * @throws NoSuchElementException if there is none, or it is malformed; errorText() says why
   */
  public MFDataElement nextElement()
  {
    if (!hasMoreElements())
    {
      _errorText = "No more fields in Marketfeed message";
      throw new NoSuchElementException(_errorText);
    }
    int start = _pos + 1;
    int end = scan(start);
    int fid = fid(start, end);
    if (end == _data.length || _data[end] != US || fid == Integer.MIN_VALUE)
    {
      _pos = _data.length;
      _errorText = "Malformed field at offset " + start + " of Marketfeed message";
      throw new NoSuchElementException(_errorText);
    }
    int valueEnd = end + 1;
    while (valueEnd < _data.length && _data[valueEnd] != RS && _data[valueEnd] != FS)
      valueEnd++;
    _pos = valueEnd;
    return new MFDataElement(fid, new MFFieldPtr(_data, end + 1, valueEnd - end - 1));
  }

  public void cleanup()
  {
    _data = null;
    _pos = 0;
  }

  protected void setError(String text)
  {
    _error = true;
    _errorText = text;
  }

  /**
   * @return the index of the next separator at or after pos, or the length of the buffer
   */
  protected int scan(int pos)
  {
    while (pos < _data.length && (_data[pos] < FS || _data[pos] > US))
      pos++;
    return pos;
  }

  /**
   * @return the decimal number in the range, or -1 if there is none
   */
  protected int number(int from, int to)
  {
    return new MFFieldPtr(_data, from, to - from).intValue();
  }

  /**
   * @return the fid in the range, which may be negative, or Integer.MIN_VALUE if there is none
   */
  protected int fid(int from, int to)
  {
    boolean negative = from < to && _data[from] == '-';
    int value = number(negative ? from + 1 : from, to);
    if (value < 0)
      return Integer.MIN_VALUE;
    return negative ? -value : value;
  }
}
