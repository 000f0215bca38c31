package com.selnono.sfc.util.impl;

/**
 * One field of a Marketfeed message: its fid and where its value is.
 */
public class MFDataElement
{
  protected Integer _id;
  protected MFFieldPtr _value;

  MFDataElement(int id, MFFieldPtr value)
  {
    _id = Integer.valueOf(id);
    _value = value;
  }

  public Integer getId()
  {
    return _id;
  }

  public MFFieldPtr getValue()
  {
    return _value;
  }
}
