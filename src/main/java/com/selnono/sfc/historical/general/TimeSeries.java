package com.selnono.sfc.historical.general;

import java.util.Date;
import java.util.Enumeration;

/**
 * Interface to time series data.
 * 
 *  
 */
public interface TimeSeries {
	/**
	 * Check for completion
	 * 
	 * @return <b>true</b> if complete
	 */
	public boolean complete();

	/**
	 * 
	 * Return number of sample elements
	 * 
	 */
	public int count();

	/**
	 * Return date vector for time series
	 * 
	 */
	public TimeSeriesDateVector dateVector();

	/**
	 * Check series for not having any data
	 * 
	 * @return <b>true</b> if time series is empty
	 */
	public boolean empty();

	/**
	 * Check for errors
	 * 
	 * @return <b>true</b> if error error occured
	 */
	public boolean error();

	/**
	 * Enumeration over TimeSeriesFieldVector elements
	 * 
	 */
	public Enumeration fieldVectors();

	/**
	 * Check for TimeSeriesFieldVector
	 * 
	 * @return <b>true</b> if time series has the field
	 */
	public boolean hasField(int fid);

	/**
	 * Check for TimeSeriesFieldVector
	 * 
	 * @return <b>true</b> if time series has the field
	 */
	public boolean hasField(String fieldName);

	/**
	 * Return name of time series
	 * 
	 */
	public String name();

	/**
	 * Return newest date of time series
	 * 
	 */
	public Date newestDate();

	/**
	 * Return number of TimeSeriesFieldVectors in time series
	 * 
	 */
	public int numOfFields();

	/**
	 * Return oldest date of time series
	 * 
	 */
	public Date oldestDate();

	/**
	 * Return period of time series
	 * 
	 */
	public int period();

	/**
	 * Return a sample vector at particular sample index
	 * 
	 */
	public TimeSeriesSample sampleByIndex(int index);

	/**
	 * Return error results
	 * 
	 * @return String text
	 */
	public String text();

	/**
	 * Return an ascii string of all important data elements of time series
	 * 
	 */
	public String toString();

	/**
	 * Return an ascii string of all data elements of time series
	 * 
	 */
	public String toString2();

	/**
	 * Return vector by its fid
	 * 
	 */
	public TimeSeriesFieldVector vectorByFid(int fid);

	/**
	 * Return vector by its index
	 * 
	 */
	public TimeSeriesFieldVector vectorByIndex(int index);

	/**
	 * Return vector by its name
	 * 
	 */
	public TimeSeriesFieldVector vectorByName(String name);
}
