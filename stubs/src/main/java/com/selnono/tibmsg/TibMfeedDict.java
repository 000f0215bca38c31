package com.selnono.tibmsg;

/**
 * Stand-in (see TibDictionaries): one field of the Marketfeed dictionary.
 */
public class TibMfeedDict
{
  public String fname;
  public int fsize;
  /** 2 byte (alphanumeric), 5 integer, 7 real, 0 other */
  public int ftype;
  /** 258 date, 259 time, 260 time with seconds, 261 enumerated, 0 none */
  public int fhint;
  /** the index of the field rippled to, 0 for none */
  public int rippleInd;
}
