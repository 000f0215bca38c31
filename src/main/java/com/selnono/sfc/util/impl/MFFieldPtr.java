package com.selnono.sfc.util.impl;

/**
 * Locates the value of one field in the buffer that MFParser was given.
 */
public class MFFieldPtr
{
  protected byte[] _data;
  protected int _offset;
  protected int _length;

  MFFieldPtr(byte[] data, int offset, int length)
  {
    _data = data;
    _offset = offset;
    _length = length;
  }

  public int getOffset()
  {
    return _offset;
  }

  public int getLength()
  {
    return _length;
  }

  /**
   * @return the decimal value, or -1 if the value is not a number
   */
  public int intValue()
  {
    if (_length == 0 || _length > 9)
      return -1;
    int value = 0;
    for (int i = _offset; i < _offset + _length; i++)
    {
      int digit = _data[i] - '0';
      if (digit < 0 || digit > 9)
        return -1;
      value = value * 10 + digit;
    }
    return value;
  }

  public String stringValue()
  {
    return new String(_data, _offset, _length);
  }
}
