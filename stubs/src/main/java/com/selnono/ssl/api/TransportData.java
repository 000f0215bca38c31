package com.selnono.ssl.api;

/**
 * Stand-in (see Frame): one transport event: code 1 data (a frame), 2 connected, 3 disconnected
 * (the data is then the reason).
 */
public class TransportData
{
  int _code;
  byte[] _data = new byte[0];

  public TransportData(int code)
  {
    _code = code;
  }

  public TransportData(int code, String text)
  {
    _code = code;
    _data = text.getBytes();
  }

  public int getCode()
  {
    return _code;
  }

  public byte[] getData()
  {
    return _data;
  }

  public void setData(byte[] data)
  {
    _data = data;
  }
}
