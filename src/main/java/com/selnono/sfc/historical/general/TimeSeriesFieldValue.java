package com.selnono.sfc.historical.general;

/**
 * Methods to be implemented by any TimeSeriesFieldValue.
 * 
 *  
 */

public interface TimeSeriesFieldValue {
	/**
	 * Return an error code if valid() == false.
	 * 
	 * @return int error code
	 */
	public int errorCode();

	/**
	 * Return fid of field value.
	 * 
	 * @return int parent fid
	 */
	public int fid();

	/**
	 * Return name of field value.
	 * 
	 * @return String name
	 */
	public String name();

	/**
	 * Return a string if valid() == false.
	 * 
	 * @return String text
	 */
	public String text();
	
	/**
	 * Return a double value. IllegalAccessException will be thrown if valid ==
	 * false or value is a string.
	 * 
	 * @return double represenation
	 */
	public double toDouble() throws IllegalAccessException;

	/**
	 * Return an int value. IllegalAccessException will be thrown if valid ==
	 * false or value is a string.
	 * 
	 * @return int represenation
	 */
	public int toInt() throws IllegalAccessException;
	
	/**
	 * Return a string describing state of TimeSeriesFieldValue.
	 * 
	 * @return String description
	 */
	public String toString();
	
	/**
	 * Return a string describing all elements TimeSeriesFieldValue.
	 * 
	 * @return String description
	 */
	public String toString2();
	
	/**
	 * Return validity of TimeSeriesFieldValue.
	 * 
	 * @return boolean validity
	 */
	public boolean valid();

	/**
	 * Return a float value. IllegalAccessException will be thrown if valid ==
	 * false or value is a string.
	 * 
	 * @return float value
	 */
	public float value() throws IllegalAccessException;

	/**
	 * Return value definition of field value.
	 * 
	 * @return TimeSeriesFidDef computed value definition
	 */
	public TimeSeriesFidDef valueDefinition();

}
