/*
 * Builds an event from a TsdsEvent by copying its value text and date, and wraps each following
 * entry of the chain in turn as the previous event.
 */
package com.selnono.sfc.historical.ts1;

import com.selnono.ts1.tsds.TsdsEvent;

public class TS1TimeSeriesEvent extends TimeSeriesEvent
  {
  TS1Sequence _ts1seq;

  TS1TimeSeriesEvent(TS1Sequence source, TsdsEvent data)
    {
    _ts1seq = source;
    update(data);
    }

  protected void update(TsdsEvent data)
    {
    if (data.value != null)
      _value = new String(data.value, 0, data.len-6);
    _timeStamp = data.cdate;

    TsdsEvent p = data.next;
    if (p != null)
      _previous = new TS1TimeSeriesEvent(_ts1seq, p);
    }
  }
