/*
 * Wraps one field value of a time-series sample, which holds numeric data (Double or Float) or
 * text together with the field definition that supplies its fid and name. valid() decides which
 * form is held, and every accessor branches on it. Numeric accessors throw IllegalAccessException
 * for text data. The String accessors return the raw text when the value is not numeric.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TimeSeriesFidDef;
import com.selnono.sfc.historical.general.TimeSeriesFieldValue;

import java.text.DecimalFormat;

public class SeriesValue implements TimeSeriesFieldValue
{
  /**
   * Holds a Double, a Float or a String. The no-argument constructor leaves it null, so valid() is
   * false and the String accessors return null.
   */
  protected Object _data;
  protected TimeSeriesFidDef _fiddef;

  /**
   * Shared by all instances, so toString2 locks it around the format call, because DecimalFormat
   * is not thread-safe.
   */
  protected static DecimalFormat df = new DecimalFormat();


  public SeriesValue()
  {
  }

  public SeriesValue(double data,TimeSeriesFidDef fiddef)
  {
    _data = new Double(data);
    _fiddef = fiddef;
  }

  public SeriesValue(Float data,TimeSeriesFidDef fiddef)
  {
    _data = data;
    _fiddef = fiddef;
  }

  public SeriesValue(String data,TimeSeriesFidDef fiddef)
  {
    _data = data;
    _fiddef = fiddef;
  }

  public int errorCode()
  {
    return -1;
  }

  public int fid()
  {
    return _fiddef.fid();
  }

  public String name()
  {
    return _fiddef.name();
  }

  public String text()
  {
    // A numeric value has no message text, so a fixed phrase is returned instead.
    if (valid())
    {
      return "Value is valid";
    }

    return (String) _data;
  }

  public double toDouble() throws IllegalAccessException
  {
    if (!valid())
    {
      throw new IllegalAccessException("Not a valid value");
    }
    
    if (_data instanceof Double)
    {
      return ((Double) _data).doubleValue();
    }
    else
    {
      return ((Float) _data).doubleValue();
    }
  }

  public int toInt() throws IllegalAccessException
  {
    if (!valid())
    {
      throw new IllegalAccessException("Not a valid value");
    }
    
    // Number.intValue truncates toward zero. For example, 3.7 gives 3 and -3.7 gives -3.
    return ((Number) _data).intValue();
  }

  public String toString()
  {
    if (valid())
    {
      if (_data instanceof Double)
      {
        return ((Double) _data).toString();
      }
      else
      {
        return ((Float) _data).toString();
      }
    }

    return (String) _data;
  }

  public String toString2()
  {
    if (valid())
    {
      try
      {
        // The maximum fraction digits are set inside the lock because another thread could change
        // the shared format between the setting and the format call.
        synchronized (df)
        {
          df.setMaximumFractionDigits(8);
          // With at most 8 fraction digits, 1.23456789012 formats as "1.23456789".
          return df.format(toDouble());
        }
      }
      catch (IllegalAccessException e)
      {
        return "";
      }
    }

    return (String) _data;
  }

  public boolean valid()
  {
    // Only numeric data counts as valid. Text data, including the empty placeholder that
    // TimeSeriesImpl inserts for missing fields, is treated as not valid.
    return ((_data instanceof Double) || (_data instanceof Float));
  }

  public float value() throws IllegalAccessException
  {
    if (!valid())
    {
      throw new IllegalAccessException("Not a valid value");
    }
    
    if (_data instanceof Double)
    {
      return ((Double) _data).floatValue();
    }
    else
    {
      return ((Float) _data).floatValue();
    }
  }

  public TimeSeriesFidDef valueDefinition()
  {
    return _fiddef;
  }

  public SeriesValue(Double data,TimeSeriesFidDef fiddef)
  {
    _data = data;
    _fiddef = fiddef;
  }
}
