package com.selnono.ts1.tsds;

/**
 * Stand-in (see TsdsRecord): a time-series record that can't be read.
 */
public class TsdsException extends Exception
{
  public TsdsException(String text)
  {
    super(text);
  }

  public String text()
  {
    return getMessage();
  }
}
