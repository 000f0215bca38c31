package com.selnono.tibmsg;

/**
 * Stand-in (see TibDictionaries): one field of the data dictionary.
 */
public class TibSassDict
{
  public String fname;
  public int fsize;
  public int ftype;
  public boolean partial;
}
