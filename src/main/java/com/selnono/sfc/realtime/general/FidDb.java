package com.selnono.sfc.realtime.general;

import java.util.Enumeration;

/**
 * Field dictionary: looks up FidDefinition objects by fid number (Integer) or by name, returns
 * null for unknown fields, and converts enumerated field values between the feed text and int
 * codes in both directions.
 */
public interface FidDb 
{
	public int count();
	/**
	   * 
	   * @return true if an error occurred during reading of the database, or false otherwise.
	   */
	public boolean error();
	/**
	   *  
	   * @return the error text if an error occurred during reading of the database, or null otherwise.
	   */
	public String errorText();
	/**
	   *  
	   * @return an indication of whether or not the read of the database has completed successfully.
	   */
	public boolean complete();
	/**
	   *  
	   * @return true if a field definition exists for aFidId.
	   */
	public boolean hasFidDef(Integer aFidId);
	/**
	   *  
	   * @return true if a field definition exists for aFidName.
	   */
	public boolean hasFidDef(String aFidName);

	/**
	 * Which dictionary format was read, as one of the FidDbType constants.
	 */
	public FidDbType getType();
		
	/**
	   * @param aFidId is the identifier of field.
	   * @return the field definition object for a field with fid identity aFidId. If no field definition
	   *         can be found in the field definition table, null is returned.
	   */
	public FidDefinition fidDef(Integer aFidId);

	/**
	   *  
	   * @param aFidName is the name of field.
	   * @return the field definition object for a field with fid name aFidName . If no field definition
	   *          can be found in the field definition table, null is returned.
	   */
	public FidDefinition fidDef(String aFidName);

	public Enumeration elements();

	/**
	   *  
	   * @return the (enum) value for field aFidId the text value aEnumValue taken from a site feed message.
	   */
	public int enumValue(int aFidId, String aEnumValue);
	/** 
	   * @return the expanded string value for field aFidId with the integer value anEnumValue.
	   */
	public String expandedValue(int aFidId, int anEnumValue);
}
