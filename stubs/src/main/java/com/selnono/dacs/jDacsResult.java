package com.selnono.dacs;

/**
 * Stand-in (see jDacsPrincipal): the answer of a check. GetResultVal() is 1 when access is
 * granted; GetErrorCodeVal() is 33 when the permission system can't be reached and a retry may
 * succeed.
 */
public class jDacsResult
{
  public static final int GRANTED = 1;
  public static final int DENIED = 0;
  public static final int RETRY = 33;

  int _val;
  int _errorCode;
  String _text;

  jDacsResult(int val, int errorCode, String text)
  {
    _val = val;
    _errorCode = errorCode;
    _text = text;
  }

  public int GetResultVal()
  {
    return _val;
  }

  public int GetErrorCodeVal()
  {
    return _errorCode;
  }

  public String GetResultString()
  {
    return _text;
  }
}
