package com.selnono.tibmsg;

/**
 * Stand-in (see TibDictionaries): the long name and sizes of one field of the Marketfeed
 * dictionary.
 */
public class TibMfeedExtra
{
  public String longFname;
  public int stringSize;
  public int expandedSize;
  /** 2 for an integer, 0 for a real */
  public int isInteger;
}
