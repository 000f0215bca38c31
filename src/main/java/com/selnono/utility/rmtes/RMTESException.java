/*
 * Checked exception holding an error code plus a hex dump, a byte offset and the offending byte
 * text for a failed RMTES operation; its message is always "RMTES Exception".
 */
package com.selnono.utility.rmtes;

/**
 *	Indicates an exception in an RMTES operation
 */
public class RMTESException extends java.lang.Exception {
    
	private String hexDumpStr;
	private int offset;
	private String errByte;
	private int errorCode;
			
	public RMTESException(int errCode, String hexDumpStr, int offset, String errByte) {
	    super("RMTES Exception");
	    this.errorCode = errCode;
	    this.hexDumpStr = hexDumpStr;
	    this.offset = offset;
	    this.errByte = errByte;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Maps -1 to an input format message and -2 to a too-small buffer message; any other code
	 * reads as an internal error.
	 */
	public String getErrorDetail() {
		String errDetail = "Internal Error";
		if (errorCode == -1){ //code for input format error
			errDetail = "Error in input format";
		}
		else if (errorCode == -2) //code for destination buffer too small
			errDetail = "Destination buffer is too small";
		return errDetail;
	}
	
	public String getHexDump() {
		return hexDumpStr;
	}
	
	public int getByteErrorOffSet() {
		return offset;
	}
	
	public String getErrorByte() {
		return errByte;
	}
	/**
	 * The hex dump is the only field that can be replaced after construction.
	 */
	public void setHexDump(String hexDumpString){
	    this.hexDumpStr = hexDumpString;
	}
} //RMTESException
