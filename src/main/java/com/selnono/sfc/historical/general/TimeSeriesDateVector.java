/*
 * Stores dates as Long millisecond values in insertion order and caches the newest and oldest of
 * them. Each put marks the cache stale; newestDate and oldestDate call update, which rescans the
 * whole list only when it is stale, so a run of puts costs one scan at the next query.
 */
package com.selnono.sfc.historical.general;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class TimeSeriesDateVector {
	public TimeSeriesDateVector(int initialSize) {
		_values = new Vector(initialSize);
		_needUpdate = false;
	}
	public TimeSeriesDateVector() {
		_values = new Vector();
		_needUpdate = false;
	}

	public int count() {
		return _values.size();
	}
	
	/**
	 * Before any put, the stale flag is false and the cached dates were never set, so this returns
	 * null.
	 */
	public Date newestDate() {
		update();
		return _newestDate;
	}

	public Date oldestDate() {
		update();
		return _oldestDate;
	}

	/**
	 * Returns the raw milliseconds; dateAt wraps the same value in a new Date on every call.
	 */
	public long valueAt(int index) {
		return ((Long) _values.elementAt(index)).longValue();
	}
	public Date dateAt(int index) {
		return new Date(((Long) _values.elementAt(index)).longValue());
	}
	
	public Enumeration dateValues() {
		return _values.elements();
	}
	
	/**
	 * Add date in long format
	 * 
	 * @param dlong
	 */
	public synchronized void put(long dlong) {
		_values.addElement(new Long(dlong));
		_needUpdate = true;
	}
	
	/**
	 * Add date
	 * 
	 * @param date
	 */
	public synchronized void put(Date date) {
		_values.addElement(new Long(date.getTime()));
		_needUpdate = true;
	}
	

	
	synchronized void update() {
		if (_needUpdate) {
			// The scan visits every element, so either end works as the starting value for both
			// extremes.
			long nd = ((Long) _values.firstElement()).longValue();
			long od = ((Long) _values.lastElement()).longValue();
			long dl;
			for (Enumeration e = _values.elements(); e.hasMoreElements();) {
			    dl = ((Long) e.nextElement()).longValue();
			    if (dl > nd) {
				    nd = dl;
			    }
			    if (dl < od) {
				    od = dl;
			    }
			}
			_newestDate = new Date(nd);
			_oldestDate = new Date(od);
			_needUpdate = false;
		}
	}
	
	protected Vector _values;
	protected Date _newestDate;
	protected Date _oldestDate;
	protected boolean _needUpdate;
}
