/*
 * Wraps one data point of a sample and forwards reads of its id, text, numeric values and validity
 * to it.
 */
package com.selnono.sfc.historical.ts1;

import com.selnono.ts1.tsds.TsdsPoint;

public class TS1SeriesValue
  {
    TsdsPoint _data;

    TS1SeriesValue(TsdsPoint data)
    {
         _data = data;
    }


  /**
   * Maps the point's type code 0 to Double, 1 to Integer and any other code to String.
   */
  public Class dataType()
    {
    try
      {
      if(_data.dataType() == 0)
          return Class.forName("java.lang.Double");
      else if(_data.dataType() == 1)
              return Class.forName("java.lang.Integer");
      else
          return Class.forName("java.lang.String");
      }
    catch (ClassNotFoundException e) { return null; }
    }


  int fid()
    {
    
    return _data.id();
    }


  public String text()
    {
    return _data.text();
    }


  public double toDouble()
    {
    return _data.toDouble();
    }


  public int toInt()
    {
    return _data.toInt();
    }
    
  
  public String toString()
    {
    return "";
    }


  public boolean valid()
    {
    return _data.valid();
    }
  }
