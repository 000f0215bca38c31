package com.selnono.sfc.realtime.general;

/**
 * describes how to display and expand a Fid. 
 * 
 * 
 * @see FidDb
 */

public class FidDefinition 
{
	/**
	 * @param aLength fid string storage length
	 * @param anExpandedLength fid expanded string storage length
	 * @param aType fid type (Numeric, Alphanum, DateTime, ...)
	 * @param aFid fid numeric id
	 * @param aName short name of field
	 * @param aLongName long name of field
	 * @param aRippleFid ripple fid number
	 * @param aRippleDef ripple fid definition
	 */
	public FidDefinition(
        int aLength,
        int anExpandedLength,
        int aType,
        int aFid,
        String aName,
        String aLongName,
        int aRippleFid,
        FidDefinition aRippleDef)
	{
		// Both names are copied into new strings, so a null name throws NullPointerException.
		_length = aLength;
		_expandedLength = anExpandedLength;
		_type = aType;
		_fid = aFid;
		_name = new String(aName);
		_longName = new String(aLongName);
		_rippleFid = aRippleFid;
		_rippleDef = aRippleDef;
	}
	
	/**
	 * Same as the first constructor, with rippleFid fixed at 0.
	 */
	public FidDefinition(
        int aLength,
        int anExpandedLength,
        int aType,
        int aFid,
        String aName,
        String aLongName,
        FidDefinition aRippleDef)
	{
		_length = aLength;
		_expandedLength = anExpandedLength;
		_type = aType;
		_fid = aFid;
		_name = new String(aName);
		_longName = new String(aLongName);
		_rippleFid = 0;
		_rippleDef = aRippleDef;
	}

    /**
     * Definition copy constructor
     * @param aDef fid definition to be copied.
     */    

 	public FidDefinition(FidDefinition aDef)
	{
		// Names are copied, but the ripple definition is shared, not cloned. _isRippledTo is not
		// copied and starts false.
		_length = aDef.length();
		_expandedLength	= aDef.expandedLength();
		_type = aDef.type();
		_fid = aDef.fid();
		_name = new String(aDef.name());
		_longName = new String(aDef.longName());
		_rippleFid = aDef.rippleFid();
		_rippleDef = aDef.rippleDefinition();
	}
  
	/**
	 * 
	 * @return fid string storage length 
	 */
	public int length() { return _length; }
    /**
     * 
     * @return fid expanded (string) storage length
     */
	public int expandedLength() { return _expandedLength; }

    /**
     * Determine the data type of the field.
     * 
     * @return fid type of the field
     */
	public int type() { return _type; }
	/**
	 * 
	 * @return fid numeric id  
	 */
	public int fid() { return _fid; }
	/**
	 * 
	 * @return short name of field
	 */
	public String name() { return _name; }
	/**
	 *  
	 * @return long name of field
	 */
	public String longName() { return _longName; }
	/**
	 * Identify whether this fid is rippled. 
	 * 
	 * @return true if this fid is rippled
	 */
	public boolean isRippledTo()
	{
		// Set only through setIsRippledTo and false by default.
		return _isRippledTo;
	}
	/** 
	 * Determine whether this fid has a ripple definition. 
	 */
	public boolean hasRippleDefinition()
	{
		// A ripple definition can be present while rippleFid is still 0.
		if ( _rippleDef == null )
			return false;
		else
			return true;
	}
    /**
     * @return the ripple fid definition
     */
	public FidDefinition rippleDefinition() { return _rippleDef; }
    /**
     * @return the ripple fid number, 0 if none was given.
     */
	public int rippleFid() { return _rippleFid; }
	/**
	 * 
	 * @param aRippleTo whether this fid is rippled
	 */
	public void setIsRippledTo( boolean aRippleTo )
	{
		_isRippledTo = aRippleTo;
	}
	/**
	 * 
	 * @param aRippleDef
	 */
	public void setRippleDefinition(FidDefinition aRippleDef)
	{
		_rippleDef = aRippleDef;
	}
	/**
	 * sets the ripple fid number.
	 * 
	 * @param aRippleFid
	 */
	public void setRippleFid(int aRippleFid) { _rippleFid = aRippleFid; }
	/**
	 * 
	 * @return fid definition in String format
	 */
	public String toString()
	{
		// Multi-line text meant for logs; ripple fields are left out.
		StringBuffer buf = new StringBuffer( "FidDefinition for " );
		buf.append( _longName );
		buf.append( ":\nFid Number: " );
		buf.append( _fid );
		buf.append( "\nName: " );
		buf.append( _name );
		buf.append( "\nLongName: " );
		buf.append( _longName );
		buf.append( "\nType: " );
		buf.append( _type );
		buf.append( "\nLength: " );
		buf.append( _length );
		buf.append( "\nExpanded length: " );
		buf.append( _expandedLength );
		buf.append( "\n" );
		return buf.toString();
	}
    /** 
     * 
     * @return string: String representation of the field type.
     */
	public String typeStr()
	{
		// Unknown codes give <UNKNOWN>; for example, type 4 gives Price.
		if ( _type == TimeSecs ) 
			return "TimeSecs";
		else if ( _type == Integer )
			return "Integer";
		else if ( _type == Numeric )
			return "Numeric";
		else if ( _type == Date )
			return "Date";
		else if ( _type == Price )
			return "Price";
		else if ( _type == Alphanumeric )
			return "Alphanumeric";
		else if ( _type == Enumerated )
			return "Enumerated";
		else if ( _type == Time )
			return "Time";
		else if ( _type == Binary )
			return "Binary";
		else if ( _type == LongAlphanumeric )
			return "LongAlphanumeric";
		else 
			return "<UNKNOWN>";
	}
    /** 
     * The type can be from the following list:
     * TimeSecs, Integer, Numeric, Date, Price, Alphanum, 
     * Enumerated, Time, Binary, LongAlphanumeric.
     * 
     */
	
	public static final int TimeSecs			= 0;
    /**
     * Inside this class, Integer in an expression means this constant, not java.lang.Integer.
     */
    public static final int Integer				= 1;
    public static final int Numeric				= 2;
    public static final int Date				= 3;
    public static final int Price				= 4;
    public static final int Alphanumeric		= 5;
    public static final int Enumerated			= 6;
    public static final int Time				= 7;
    public static final int Binary				= 8;  // Binary field
    public static final int LongAlphanumeric	= 9;

	private int _length;
	private int _expandedLength;
	/**
	 * One of the type codes 0 to 9 above; other values are kept but show as <UNKNOWN>.
	 */
	private int _type;
	private int _fid;
	private String _name;
	private String _longName;
	/**
	 * Shared with other definitions, and null when the field has no ripple definition.
	 */
	private FidDefinition _rippleDef;
	private boolean _isRippledTo;
	private int _rippleFid;
};
