package com.selnono.sfc.historical.general;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds one or more time series values under one field.
 * 
 *  
 */

public class TimeSeriesFieldVector {

	/**
	 * Leaves _values and _fiddef null; a subclass using this must call init before any other
	 * method.
	 */
	protected TimeSeriesFieldVector() {
	}
	
	public TimeSeriesFieldVector(TimeSeriesFidDef fidDef) {
		init(fidDef, 10);
	}
	
	public TimeSeriesFieldVector(TimeSeriesFidDef fidDef, int size) {
		init(fidDef, size);
	}
		
	/**
	 * Return number of values for this field.
	 * 
	 * @return int number of values
	 */
	public int count() {
		return _values.size();
	}
	
	/**
	 * Return fid associated to the field.
	 * 
	 * @return int fid
	 */
	public int fid() {
		return _fiddef.fid();
	}
	 
	/**
	 * Return the time series field value definition associated with the field.
	 *  
	 */
	public TimeSeriesFidDef fidDef() {
		return _fiddef;
	}
	
	/**
	 * Return an enumeration over the values held by field.
	 * 
	 */
	public Enumeration fieldValues() {
		return _values.elements();
	}
	
	protected void init(TimeSeriesFidDef fidDef, int size) {
		_values = new Vector(size);
		_fiddef = fidDef;
		// Starting at the infinities lets the first numeric put set both bounds. An empty vector
		// reports min +Infinity and max -Infinity, so range() gives -Infinity.
		_minValue = Double.POSITIVE_INFINITY;
		_maxValue = Double.NEGATIVE_INFINITY;
	}
	
	/**
	 * Return maximum value of field values.
	 * 
	 * @return float max value
	 */
	public float maxValue() {
		// Narrowed to float, so range and scale work at float precision.
		return (float) _maxValue;
	}
	
	/**
	 * Return minimum value of field' values.
	 * 
	 * @return float min value
	 */
	public float minValue() {
		return (float) _minValue;
	}
	
	/**
	 * Return name of field.
	 * 
	 * @return String fid name
	 */
	public String name() {
		return _fiddef.name();
	}
	
	/**
	 * Add a value to field which has same fid. Min and max values are updated.
	 * 
	 * @param fieldValue
	 */
	public void put(TimeSeriesFieldValue fieldValue) {
		// A value whose fid differs from this field is dropped silently and does not change count.
		if (fieldValue.fid() == _fiddef.fid()) {
			try {
				// value() throws for invalid or text values. These are still stored but leave min
				// and max unchanged.
				float value = fieldValue.value();
				if (value < _minValue) {
					_minValue = value;
				}
				if (value > _maxValue) {
					_maxValue = value;
				}
			} catch (IllegalAccessException e) {
			}
			_values.addElement(fieldValue);
		}
	}
	
	/**
	 * Return field value at given index.
	 * 
	 * @param index
	 * @return TimeSeriesFieldValue if valid
	 */
	public TimeSeriesFieldValue valueAt(int index) {
		return (TimeSeriesFieldValue) _values.elementAt(index);
	}
	
	protected Vector _values;
	protected TimeSeriesFidDef _fiddef;
	protected double _minValue;
	protected double _maxValue;
}
