/*
 * Holds one named historical series as a date vector plus one field vector per fid, with a shared
 * index that lines up the dates with each field's values. addSample appends rows. setComplete then
 * opens the read accessors, which return 0, null or false until it is called. The indicate methods
 * report to the client, and complete and error are one-shot because the client is cleared before
 * the callback.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TimeSeries;
import com.selnono.sfc.historical.general.TimeSeriesClient;
import com.selnono.sfc.historical.general.TimeSeriesDateVector;
import com.selnono.sfc.historical.general.TimeSeriesFidDef;
import com.selnono.sfc.historical.general.TimeSeriesFieldValue;
import com.selnono.sfc.historical.general.TimeSeriesFieldVector;
import com.selnono.sfc.historical.general.TimeSeriesSample;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class TimeSeriesImpl implements TimeSeries
{
  /**
   * Each entry is a TimeSeriesFieldVector. Every vector holds one value per date, so position i in
   * any vector matches date i.
   */
  protected Vector _vectors;
  protected TimeSeriesDateVector _dateVector;
  protected TimeSeriesClient _client;
  protected String _text;
  protected boolean _complete;
  protected boolean _error;
  protected String _name;
  protected int _period;

  public TimeSeriesImpl(TimeSeriesClient client,String name,int period)
  {
    _name = name;
    _period = period;
    // a period of 1 is stored as 0
    if (_period == 1)
    {
      _period = 0;
    }

    _client = client;
    _text = "";
    _complete = false;
    _vectors = new Vector(5);
    _dateVector = null;
  }

  public synchronized void addFieldVector(TimeSeriesFieldVector vector) throws IllegalAccessException
  {
    // hasField answers false until setComplete has been called, so this duplicate check only takes
    // effect after completion.
    if (hasField(vector.fid()))
    {
      throw new IllegalAccessException("addFieldVector: vector for " + vector.fid() + " is already there.");
    }
    _vectors.addElement(vector);
  }

  public synchronized void addSample(TimeSeriesSample sample) throws IllegalAccessException
  {
    TimeSeriesFieldValue v,newValue;
    TimeSeriesFieldVector vector;

    if (_dateVector == null)
    {
      _dateVector = new TimeSeriesDateVector();
    }

    // The date is stored before the fields. If a mismatch is thrown below, the date vector already
    // holds the new entry.
    _dateVector.put(sample.date());

    v = null;
    newValue = null;
    Enumeration e;

    // if no previous sample was put, set up the field vectors
    if (_vectors.size() == 0)
    {
      e = sample.fieldValues();
      while (e.hasMoreElements())
      {
        v = (TimeSeriesFieldValue) e.nextElement();
        addFieldVector(new TimeSeriesFieldVector(new TimeSeriesFidDef(v.fid(),v.name())));
      }
    }

    e = _vectors.elements();
    while (e.hasMoreElements())
    {
      vector = (TimeSeriesFieldVector) e.nextElement();
      v = sample.valueByFid(vector.fid());
      if (v == null)
      {
        // A missing field is padded with an empty text value, which is not valid, so that every
        // vector keeps the same length as the date vector.
        v = new SeriesValue("",new TimeSeriesFidDef(vector.fid(),vector.name()));
      }

      vector.put(v);

      // After the put, each vector's count must equal the date count. For example, after the third
      // sample both counts are 3. A vector added through addFieldVector after rows were already
      // stored has a lower count and triggers this exception.
      if (_dateVector.count() != vector.count())
      {
        throw new IllegalAccessException("addSample: offset mismatch for date and fid_"+vector.fid());
      }
    }
  }

  public void cleanup()
  {
    // Clearing the complete flag makes the guarded accessors return 0 or null after cleanup.
    _complete = false;
    _vectors = null;
    _dateVector = null;
    _client = null;
  }

  public boolean complete()
  {
    return _complete;
  }

  public synchronized int count()
  {
    // Reports 0 until setComplete, even while samples are being added.
    return (_complete && _dateVector != null) ? _dateVector.count() : 0;
  }

  public synchronized TimeSeriesDateVector dateVector()
  {
    return _dateVector;
  }

  public boolean empty()
  {
    return (count() <= 0);
  }

  public boolean error()
  {
    return _error;
  }

  public Enumeration fieldVectors()
  {
    return _vectors.elements();
  }

  public synchronized boolean hasField(int fid)
  {
    if (_complete)
    {
      Enumeration e = _vectors.elements();
      while (e.hasMoreElements())
      {
        TimeSeriesFieldVector vector = (TimeSeriesFieldVector) e.nextElement();

        if (vector.fid() == fid)
        {
          return true;
        }
      }
    }

    return false;
  }

  public synchronized boolean hasField(String name)
  {
    if (_complete)
    {
      Enumeration e = _vectors.elements();
      TimeSeriesFieldVector vector;

      while (e.hasMoreElements())
      {
        vector = (TimeSeriesFieldVector) e.nextElement();
        if (vector.name().equals(name))
        {
          return true;
        }
      }
    }

    return false;
  }

  public void indicateComplete()
  {
    if (_client != null)
    {
      // The client is cleared before the callback so that complete or error is delivered at most
      // once, even if the callback leads back into this object.
      TimeSeriesClient c = _client;
      _client = null;
      c.processTimeSeriesComplete(this);
    }
  }

  public void indicateError()
  {
    if (_client != null)
    {
      TimeSeriesClient c = _client;
      _client = null;
      c.processTimeSeriesError(this);
    }
  }

  public void indicateInfo()
  {
    if (_client != null)
    {
      // Info is not terminal, so the client is kept for later notifications.
      _client.processTimeSeriesInfo(this);
    }
  }

  public String name()
  {
    return _name;
  }

  public synchronized Date newestDate()
  {
    return (_complete && _dateVector != null) ? _dateVector.newestDate() : null;
  }

  public synchronized int numOfFields()
  {
    return _complete ? _vectors.size() : 0;
  }

  public synchronized Date oldestDate()
  {
    return (_complete && _dateVector != null) ? _dateVector.oldestDate() : null;
  }

  public int period()
  {
    return _period;
  }

  public synchronized TimeSeriesSample sampleByIndex(int index)
  {
    if (!_complete)
    {
      return null;
    }

    // The capacity is the number of fields. Values are added in the order of _vectors, which
    // matches the header order in toString.
    TimeSeriesSample sample = new TimeSeriesSample(_vectors.size());

    try
    {
      sample.setDate(new Date(_dateVector.valueAt(index)));

      Enumeration e = _vectors.elements();
      TimeSeriesFieldVector vector;

      while (e.hasMoreElements())
      {
        vector = (TimeSeriesFieldVector) e.nextElement();
        sample.addFieldValue(vector.valueAt(index));
      }

      sample.setValid();
    }
    catch (IllegalAccessException iae)
    {
      // the partly filled sample is returned without being marked valid
    }

    return sample;
  }

  public synchronized void setComplete()
  {
    _complete = true;
  }

  public synchronized void setDateVector(TimeSeriesDateVector vector)
  {
    _dateVector = vector;
  }

  public synchronized void setError()
  {
    _error = true;
  }

  public synchronized void setText(String text)
  {
    _text = text;
  }

  public String text()
  {
    return _text;
  }

  public synchronized String toString()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("DATE\t\t");

    for (int index = 0;index < numOfFields();index++)
    {
      // Names of 8 or more characters get one tab and shorter names get two, to align the header
      // with 8-column tab stops. For example, "CLOSE" gets two tabs.
      if (vectorByIndex(index).name().length() >= 8)
      {
        sb.append(vectorByIndex(index).name());
        sb.append("\t");
      }
      else
      {
        sb.append(vectorByIndex(index).name());
        sb.append("\t\t");
      }
    }

    sb.append("\n");

    // When the series is not complete, count() is 0 and only the header line is returned.
    for (int index = 0;index < count();index++)
    {
      sb.append(sampleByIndex(index).toString());
      sb.append("\n");
    }

    return sb.toString();
  }

  public synchronized String toString2()
  {
    StringBuffer sb = new StringBuffer();

    sb.append("DATE\t\t");

    for (int index = 0;index < numOfFields();index++)
    {
      if (vectorByIndex(index).name().length() >= 8)
      {
        sb.append(vectorByIndex(index).name());
        sb.append("\t");
      }
      else
      {
        sb.append(vectorByIndex(index).name());
        sb.append("\t\t");
      }
    }

    sb.append("\n");

    for (int index = 0;index < count();index++)
    {
      // Identical to toString except that rows come from the sample's toString2.
      sb.append(sampleByIndex(index).toString2());
      sb.append("\n");
    }

    return sb.toString();
  }

  public void unsetClient()
  {
    _client = null;
  }

  public synchronized TimeSeriesFieldVector vectorByFid(int fid)
  {
    if (_complete)
    {
      TimeSeriesFieldVector vector = null;

      for (int index = 0;index < _vectors.size();index++)
      {
        vector = (TimeSeriesFieldVector) _vectors.elementAt(index);

        // Returns the first vector with this fid. addFieldVector rejects duplicates only after
        // completion.
        if (vector.fid() == fid)
        {
          return vector;
        }
      }
      return null;
    }
    else
    {
      return null;
    }
  }

  public TimeSeriesFieldVector vectorByIndex(int index)
  {
    // This method is not synchronized, unlike its siblings. Vector.elementAt throws
    // ArrayIndexOutOfBoundsException for an index outside 0 to numOfFields()-1.
    return _complete ? (TimeSeriesFieldVector) _vectors.elementAt(index) : null;
  }

  public synchronized TimeSeriesFieldVector vectorByName(String name)
  {
    if (_complete)
    {
      TimeSeriesFieldVector vector = null;

      for (int index = 0;index < _vectors.size();index++)
      {
        vector = (TimeSeriesFieldVector) _vectors.elementAt(index);

        if (vector.name().equals(name))
        {
          return vector;
        }
      }
      return null;
    }
    else
    {
      return null;
    }
  }
}
