package com.selnono.sfc.historical.general;

import java.util.Enumeration;

/**
 * Interface to a database of defined valued definitions.
 * 
 *  
 */

public interface TSValDefDb {

	/**
	 * Check for completion
	 * 
	 * @return <b>true</b> if complete
	 */
	public boolean complete();

	/**
	 * 
	 * Return value definition given value id
	 * 
	 * @param fid
	 *  
	 */
	public TimeSeriesFidDef defById(int fid);

	/**
	 * Return definition given value name
	 * 
	 * @param vname
	 */
	public TimeSeriesFidDef defByName(String vname);

	/**
	 * Enumeration over TimeSeriesFidDef elements
	 * 
	 */
	public Enumeration elements();

	/**
	 * Check for errors
	 * 
	 * @return <b>true</b> if error error occured
	 */
	public boolean error();

	/**
	 * Get error text results
	 * 
	 * @return String error text
	 */
	public String errorText();

	/**
	 * Check for value id
	 * 
	 * @param valId
	 * @return <b>true</b> if value id is in database
	 */
	public boolean hasDefById(int valId);

	/**
	 * Check for value name
	 * 
	 * @param name
	 * @return <b>true</b> if value name is in database
	 */
	public boolean hasDefByName(String name);
}
