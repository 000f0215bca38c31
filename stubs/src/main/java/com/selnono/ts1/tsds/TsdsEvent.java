package com.selnono.ts1.tsds;

import java.util.Calendar;

/**
 * Stand-in (see TsdsRecord): an event of a series, in a list from the newest. value holds the
 * text and then the date as six digits, yymmdd; len is the length of value.
 */
public class TsdsEvent
{
  public byte[] value;
  public int len;
  public Calendar cdate;
  public TsdsEvent next;
}
