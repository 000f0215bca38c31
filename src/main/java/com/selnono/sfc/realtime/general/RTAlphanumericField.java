package com.selnono.sfc.realtime.general;

import com.selnono.utility.Trace;
import com.selnono.utility.rmtes.Unicode;

import java.io.UnsupportedEncodingException;

/**
 * A field holding a character value, which string() can decode from RMTES.
 */
public class RTAlphanumericField extends RTField
{
	  /**
     * Construct a RTAlphanumericField.
     *
     * @param aDef the field definition object this object shall implement
     */
    public RTAlphanumericField(FidDefinition aDef)
    
    {
    	super (aDef); 
    }
    
    /**
     * Construct a RTAlphanumericField.
     *
     * @param aDef the field definition object this object shall implement
     * @param aValue the string value for this field
     */
    public RTAlphanumericField(FidDefinition aDef, char[] aValue)
    {
    	super (aDef, aValue); 
    }
    
    /**
     * Switch RMTES to Unicode conversion of the string value on or off.
     * 
     * @param aConvert true to convert
     */
    public void setRMTESConversion(boolean aConvert)
    {
        // The flag is read on every string() call, so a change applies without storing the value
        // again.
        _RMTESConversion = aConvert;
    }
  	/**
  	 * @return the string representation of the current field
  	 */
    public String string()
    {
  	    // An empty field gives an empty string.
  	    if ( _count == 0 ) { return ""; }
  		int EndOfString = 0;
  	    // The text ends at the first NUL or at _count, whichever comes first; for example,
  	    // 'A','B',0,'C' with _count 4 gives "AB".
  	    for ( EndOfString = 0; ( EndOfString < _count ) && ( _value[EndOfString] != 0 ); ++EndOfString );	
  	    String result = new String(_value, 0, EndOfString);

        // The characters are turned back into ISO-8859-1 bytes
        // and the RMTES sequence is decoded to Unicode.

        if(_RMTESConversion)
        {
            try {
                // Characters 0 to 255 become bytes of the same value; others become '?'.
                byte[] bytes = result.getBytes("iso-8859-1");
                result = Unicode.rmtesToUnicode(bytes);
            }
            catch(UnsupportedEncodingException e)
            {
                // ISO-8859-1 is a charset every Java platform must support; if this is reached
                // anyway, the undecoded string is returned.
                Trace.log("RTAlphanumericField::string()", 3, e.getMessage());
            }
        }
        return result;
    }
}
