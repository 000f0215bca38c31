package com.selnono.sfc.historical.ts1;

import com.selnono.ts1.tsds.TsdsPoint;
import com.selnono.ts1.tsds.TsdsSample;

import java.util.Date;
import java.util.Vector;

/**
 * One dated sample. _values holds its series values, except fields with id 17 or 5.
 */
public class TS1TimeSample
  {
  int          _count;
  String       _text;
  boolean      _valid;
  Date         _date;
  Vector       _values;   // KEEPS THE INDIVIDUAL SERIES VALUES

  
  TS1TimeSample(TsdsSample enhancedTimeSegment)
    {
    init(enhancedTimeSegment);
    }


  public Date date()
    {
    return _date;
    } 
    
  
  /**
   * _count ends as the number of values kept, excluding those skipped below.
   */
  public void init(TsdsSample s)
    {
    TsdsPoint fieldData;

    _count = s.data.length;
    
    int size = 0;
    
    _date = s.date.getTime();
    _valid = _count > 0;
    
    if (_count > 0)
      {
      if (_values == null)
        _values = new Vector(_count);
      else
        _values.removeAllElements();
      }
    
    // Add the series values for this sample, skipping fields 17 and 5
    for (int i = 0; i < s.data.length; i++)
      {
      fieldData = s.data[i];
      if (fieldData.id() != 17
          && fieldData.id() != 5)
        {
        // add one value to our Vector:
        _values.addElement(new TS1SeriesValue(fieldData));
        size++;
        
        // clear the flag once a value reports not valid
        if (_valid && fieldData.valid() == false)
          _valid = false;
        }
      }
    if (!_valid && _count > 0)
      _text = "Sequence is not valid";
    else if (!_valid)
      _text = "No field in this sample";
    _count = size;
    }


  /**
   * Both branches clear _count and _date; init then rebuilds the sample from s.
   */
  public void update(TsdsSample s)
    {
    int                 count = s.data.length;
    TsdsPoint  tsvalue;
    
    for (int i = 0; i < s.data.length; i++)
      {
      tsvalue = s.data[i];
      if (tsvalue.id() == 17 || tsvalue.id() == 5)
        count--;
      }
    if (_count != count)  // program error
      {
      _count = 0;
      _date = null;
      }
    else
      {
      // reset actual count
      _count = 0;
      _date = null;
      }
    
    init(s);
    }
    
  
  /**
   * Returns 0 when no value has this fid.
   */
  double valueByFid(int fid)
    {
    TS1SeriesValue value;
    for (int i=0;i<_count;i++)
      {
      value = (TS1SeriesValue) _values.elementAt(i);
      if (value.fid() == fid)
        return value.toDouble();
      }
    return 0;
    }

  
  /**
   * True when the matching value is not valid, false when it is valid or the fid is absent.
   */
  boolean isNullByFid(int fid)
    {
    TS1SeriesValue value;
    for (int i=0;i<_count;i++)
      {
      value = (TS1SeriesValue) _values.elementAt(i);
      if (value.fid() == fid)
        return !value.valid();
      }
    return false;
    }
    
  
  /**
   * Returns an empty string when the fid is absent.
   */
  String textByFid(int fid)
    {
    TS1SeriesValue value;
    for (int i=0;i<_count;i++)
      {
      value = (TS1SeriesValue) _values.elementAt(i);
      if (value.fid() == fid)
        return value.text();
      }
    return "";
    }
  
  }
