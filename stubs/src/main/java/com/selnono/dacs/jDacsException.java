package com.selnono.dacs;

/**
 * Stand-in (see jDacsPrincipal): a check that could not be made.
 */
public class jDacsException extends Exception
{
  jDacsResult _result;

  jDacsException(String text)
  {
    super(text);
    _result = new jDacsResult(jDacsResult.DENIED, 1, text);
  }

  public jDacsResult getResult()
  {
    return _result;
  }
}
