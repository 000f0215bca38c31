package com.selnono.sfc.historical.ts1;

import java.util.Calendar;

/**
 * An event in a series of time series events, holding a time stamp,
 * value, event type and symbol, linked to the previous event.
 */
public class TimeSeriesEvent {
  /**
   * The fields are package-visible and set within this package. The class itself only exposes
   * getters.
   */
  Calendar _timeStamp;
  String _value;
  char _eventType;
  String _symbol;
  /**
   * Events link backward in time through this field.
   */
  TimeSeriesEvent _previous;

  /**
   * Returns the event type.
   */
  public char eventType() {
    return _eventType;
  }

  /**
   * Returns the event that came before this event.
   */
  public TimeSeriesEvent previous() {
    return _previous;
  }

  /**
   * Returns the publish symbol.
   */
  public String symbol() {
    return _symbol;
  }

  /**
   * Returns the time stamp of the update or replace.
   */
  public Calendar timeStamp() {
    return _timeStamp;
  }

  /**
   * Returns the value of the update or replace.
   */
  public String value() {
    return _value;
  }
}
