package com.selnono.ts1.tsds;

/**
 * Stand-in (see TsdsRecord): the value of one fid in a sample.
 */
public class TsdsPoint
{
  int _id;
  int _dataType;
  double _value;
  String _text;

  public int id()
  {
    return _id;
  }

  /**
   * @return 0 for a double, 1 for an integer, 2 for text (and for an absent value)
   */
  public int dataType()
  {
    return _dataType;
  }

  public double toDouble()
  {
    return _value;
  }

  public int toInt()
  {
    return (int)_value;
  }

  public String text()
  {
    return _text;
  }

  /**
   * @return true when the sample holds a number for this fid
   */
  public boolean valid()
  {
    return _dataType != 2;
  }
}
