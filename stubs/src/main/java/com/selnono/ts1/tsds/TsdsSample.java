package com.selnono.ts1.tsds;

import java.util.Calendar;

/**
 * Stand-in (see TsdsRecord): the values of one date.
 */
public class TsdsSample
{
  public Calendar date;
  public TsdsPoint[] data;
}
