package com.selnono.sfc.realtime.general;

/**
 * type of a fid db: QFORM or MFEED.
 *
 * @see FidDb
 */
public class FidDbType 
{	
	/**
	 * Protected, so only this package and subclasses can make instances besides the constants
	 * below.
	 */
	protected FidDbType(int aType)
	{
		_type = aType;
	}
	
	public String toString()
	{
		// Types 0, negative or beyond the table print as UNKNOWN; for example, type 2 prints
		// MFEED.
		return ( ( (_type > 0) && ( _type < NAMES.length ) ) ? NAMES[_type] : NAMES[0] );
	}
	
	final static public FidDbType QFORM = new FidDbType( 1 );
	final static public FidDbType MFEED = new FidDbType( 2 );
	
	/**
	 * The index matches _type, and entry 0 is the fallback name.
	 */
	final static protected String[] NAMES = new String[] { "UNKNOWN", "QFORM", "MFEED"};
    protected int _type;
}
