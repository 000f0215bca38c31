package com.selnono.sfc.util.impl;

import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;

import java.util.TimerTask;

/**
 * Counts messages in named categories and, every rate seconds, writes the counts of that period
 * through Trace: on one line when aggregated, else one line for each category.
 */
public class MessageStatHandler
{
  protected ObjectId _instanceId;
  protected String[] _labels;
  protected int[] _counts;
  protected boolean _aggregate;
  protected int _rate;

  /**
   * @param instanceId the identifier the counts are logged under
   * @param count the number of categories
   * @param labels the name of each category, indexed as processMessage counts it
   * @param aggregate true to log all counts on one line
   * @param rate the seconds between two outputs
   */
  public MessageStatHandler(ObjectId instanceId, int count, String[] labels, boolean aggregate, int rate)
  {
    _instanceId = instanceId;
    _labels = labels;
    _counts = new int[count];
    _aggregate = aggregate;
    _rate = rate;

    GlobalTimer._timer.schedule(new TimerTask()
    {
      public void run()
      {
        output();
      }
    }, rate * 1000L, rate * 1000L);
  }

  /**
   * Counts one message of a category.
   */
  public synchronized void processMessage(int category)
  {
    if (category >= 0 && category < _counts.length)
      _counts[category]++;
  }

  protected synchronized void output()
  {
    StringBuffer line = new StringBuffer();
    for (int i = 0; i < _counts.length; i++)
    {
      String text = _labels[i] + "=" + _counts[i] + " in " + _rate + "s";
      _counts[i] = 0;
      if (_aggregate)
        line.append(i > 0 ? ", " : "").append(text);
      else
        Trace.log(_instanceId, 1, text);
    }
    if (_aggregate)
      Trace.log(_instanceId, 1, line.toString());
  }
}
