package com.selnono.sfc.tib;

import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.util.impl.MFParser;
import com.selnono.tibmsg.TibException;
import com.selnono.tibmsg.TibField;
import com.selnono.tibmsg.TibMsg;
import com.selnono.utility.Trace;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Conversions of message classes and record status codes into message actions,
 * status types and update types, and formatting of real numbers.
 */
public class TibConversions {

   
    public static final int MSG_ACTION_IMAGE        = 0;
    public static final int MSG_ACTION_UPDATE       = 1;
    public static final int MSG_ACTION_STATUS       = 2;
    public static final int MSG_ACTION_IGNORE       = 3;
    public static final int MSG_ACTION_RENAME       = 4;
 	
    public static final int MSG_UPDATE_TYPE_NORMAL  = 0;
    public static final int MSG_UPDATE_TYPE_CORRECT = 1;
    public static final int MSG_UPDATE_TYPE_CLOSING = 2;

 	public static final int MSG_VERIFY_TYPE_SYNC    = 0;
	public static final int MSG_VERIFY_TYPE_NOSYNC  = 1;

    public static final int MSG_STATUS_TYPE_NO_CHANGE = 0;
    public static final int MSG_STATUS_TYPE_OK = 1;
    public static final int MSG_STATUS_TYPE_STALE = 2;
    public static final int MSG_STATUS_TYPE_CLOSED = 3;
    public static final int MSG_STATUS_TYPE_CLOSED_RECOVER = 4;

    static final String VerifySyncField = new String("RDNDISPLAY");

	/**
	 * Shared formatter whose fraction-digit settings persist between calls, so every branch sets
	 * both minimum and maximum before formatting.
	 */
	static NumberFormat _nf = null;

    static final public int MY_STATUS_MAX_VALID = 100;
    /**
     * Indexed by record status code 0..99; codes left null here (for example 13) are reported as
     * unknown by getRecStatusStr.
     */
    static String recStatusStr[] = new String[MY_STATUS_MAX_VALID];
	
    // initialize the record status string list.
    static {
		// Locale.US gives '.' as the decimal point, which stripTrailingZeros and
		// truncateNumericString search for. Grouping off keeps "1234.5" free of commas.
		_nf = NumberFormat.getInstance(Locale.US);
		_nf.setGroupingUsed(false);
        for (int i=0; i < MY_STATUS_MAX_VALID; i++) {
            recStatusStr[i] = null;
        }
        recStatusStr[0] = "OK";
        recStatusStr[1] = "BAD_NAME";
        recStatusStr[2] = "BAD_LINE";
        recStatusStr[3] = "CACHE_FULL";
        recStatusStr[4] = "PERMISSION_DENIED";
        recStatusStr[5] = "PREEMPTED";
        recStatusStr[6] = "BAD_ACCESS";
        recStatusStr[7] = "TEMP_UNAVAIL";
        recStatusStr[8] = "REASSIGN";
        recStatusStr[9] = "NOSUBSCRIBERS";
        recStatusStr[10] = "EXPIRED";
        recStatusStr[11] = "TIC_DOWN";
        recStatusStr[12] = "FEED_DOWN";
        recStatusStr[14] = "GSM_DOWN";
        recStatusStr[15] = "SUBSC_DENIED";
        recStatusStr[16] = "SUBSC_TEMP_DENIED";
        recStatusStr[17] = "NOT_FOUND";
        recStatusStr[18] = "STALE_VALUE";
        recStatusStr[19] = "RELOCATE";
        recStatusStr[20] = "ENTITLEMENT_DENIED";
        recStatusStr[21] = "REC_OVERFLOW";
        recStatusStr[22] = "TIC_TUPLE_FAIL";
        recStatusStr[23] = "ENTITLEMENT_MIGRATED";
        recStatusStr[24] = "CI_DISCONNECTED";
        recStatusStr[25] = "CI_DIAG_START";
        recStatusStr[26] = "NO_CACHED_DATA";
        recStatusStr[64] = "PERIODIC_SNAPSHOT";
        recStatusStr[65] = "FEED_UP";
        recStatusStr[66] = "HL_ROUTER_DOWN";
        recStatusStr[67] = "DQA_SUSPECT";
        recStatusStr[68] = "DQA_ACTIVE";
        recStatusStr[69] = "GSM_UP";
        recStatusStr[71] = "HL_ROUTER_UP";
        recStatusStr[72] = "TIC_UP";
        recStatusStr[73] = "FEED_SWITCHOVER";
        recStatusStr[74] = "DATA_SUSPECT";
        recStatusStr[75] = "RECAP";
        recStatusStr[76] = "CI_RECONNECTED";
        recStatusStr[77] = "CI_DIAG_END";
        recStatusStr[80] = "RECOVERABLE_SUBSC_DENIED";
        recStatusStr[84] = "TPT_CONNECTED";
        recStatusStr[29] = "TPT_DISCONNECTED";
        recStatusStr[28] = "TMF_DOWN";
        recStatusStr[83] = "TMF_UP";
        recStatusStr[30] = "TIMEOUT";
	}
        
    // returns the action that corresponds to the message class, otherwise ignore message.
    public static int getMsgAction(int rssl_msgClass, TibMsg msg) {
		// Class 0 is an image unless the MF payload needs no sync, in which case it is an update.
		// A null message is always an image. Unlisted classes are ignored.
		switch(rssl_msgClass){
		case 0:
		    if(msg == null)
		    	return MSG_ACTION_IMAGE;
		    // a message that needs no sync check is an image, otherwise an update
		    if(0 == getVerifyType(msg))
		    	return MSG_ACTION_IMAGE;
		    else
		        return MSG_ACTION_UPDATE;
		case 1:
		case 2:
		case 3:
		case 5:
			return MSG_ACTION_UPDATE;
		case 4:
		case 6:
		case 9:
		case 11:
		case 12:
			return MSG_ACTION_STATUS;
		case 7:
		case 10:
		case 14:
		case 15:
		case 16:
		case 17:
		case 21:
		case 23:
		case 26:
			return MSG_ACTION_IGNORE;
		case 8:
		case 13:
			return MSG_ACTION_IMAGE;
		case 18:
			return MSG_ACTION_RENAME;
		default:
			return MSG_ACTION_IGNORE;
		}
    }

    // returns string describing the given record status code
    public static String getRecStatusStr(int rssl_state_code) {
        // Codes outside 0..99 or without a name give text such as "13 (Unknown)".
        if (rssl_state_code < MY_STATUS_MAX_VALID && rssl_state_code >= 0 &&
                    recStatusStr[rssl_state_code] != null) {
            return recStatusStr[rssl_state_code];
        } else {
            StringBuffer buf = new StringBuffer();
            buf.append(rssl_state_code); buf.append(" (Unknown)");
            return new String(buf);
        }
    }



    /*
     * For message classes 4 and 11 every status type except
     * MSG_STATUS_TYPE_CLOSED is mapped to MSG_STATUS_TYPE_CLOSED_RECOVER;
     * other message classes keep the status type of the state code.
     */
    public static int getStatusType(int rssl_msgClass, int rssl_state_code) {
        // For example, class 4 with code 0 (OK) yields CLOSED_RECOVER, while class 4 with code 1
        // (CLOSED) stays CLOSED.
        int st = internalGetStatusType(rssl_state_code);
        if (rssl_msgClass != 4 && rssl_msgClass != 11) {
            return st;
        }
        /* If not closed-never-recover, map to closed-recover */
        if (st == MSG_STATUS_TYPE_CLOSED) return st;
        return MSG_STATUS_TYPE_CLOSED_RECOVER;
    }

    /* Maps a message action to an update type */
    public static int getUpdateType(int type) {
		// Image and status map to CORRECT and ignore maps to CLOSING. Update, rename and any other
		// value map to NORMAL.
		switch (type) {
		case MSG_ACTION_IMAGE:
		case MSG_ACTION_STATUS:
			return MSG_UPDATE_TYPE_CORRECT;
		case MSG_ACTION_IGNORE:
			return MSG_UPDATE_TYPE_CLOSING;
		default:
			return MSG_UPDATE_TYPE_NORMAL;
		}
	}

    /*
     * Returns MSG_VERIFY_TYPE_NOSYNC for MF messages (format byte 28) whose
     * opcode is neither 318 nor 340, otherwise MSG_VERIFY_TYPE_SYNC.
     */
    public static int getVerifyType(TibMsg msg) {
        int verifyType = MSG_VERIFY_TYPE_SYNC;
        if (msg == null) return verifyType;
        // Data without a first byte to select the format counts as sync. The shared static
        // parser is reloaded on every call.
        byte[] data = msg.GetUnpackedData();
        if (data == null || data.length <= 0) return verifyType;
        parser.setMFMessage(data);
        // see MF message format definition for details
    	if (data[0] == 28) {
            if (parser.getHeader().getOpcode() != 318 &&
                parser.getHeader().getOpcode() != 340) {
                verifyType = MSG_VERIFY_TYPE_NOSYNC;
            }
    	}
    	return verifyType;
    }

	
    /*
     * Used to translate record status codes into MSG_STATUS_TYPE values.
     */
    protected static int internalGetStatusType(int rssl_state_code) {
        switch (rssl_state_code) {
            case 0:
            case 64:  // Periodic Snapshot
                return MSG_STATUS_TYPE_OK;

            case 1:
            case 4:
            case 6:
            case 10:
            case 15:
            case 20:
                return MSG_STATUS_TYPE_CLOSED;

            case 2:
            case 7:
            case 8:
            case 11:
            case 12:
            case 18:
            case 28:
            case 29:
            case 67:
            case 74:
                return MSG_STATUS_TYPE_STALE;

            case 3:
            case 5:
            case 9:
            case 16:
            case 17:
            case 22:
            case 23:
            case 26:
            case 30:
            case 80:
                return MSG_STATUS_TYPE_CLOSED_RECOVER;

            case 14:
            case 19:
            case 21:
            case 24:
            case 25:
            case 65:
            case 66:
            case 68:
            case 69:
            case 71:
            case 72:
            case 73:
            case 75:
            case 76:
            case 77:
            case 83:
            case 84:
                return MSG_STATUS_TYPE_NO_CHANGE;  // unknown or ignored
        }

        // default:
        return MSG_STATUS_TYPE_NO_CHANGE;
    }

	// makes IDN Real Number Format
	public static String makeIDNReal(TibField tf, FidDefinition fd){
		
		// The field definition length is the display width that the result must fit.
		int width = fd.length();

		StringBuffer sb = new StringBuffer(width);

		double dValue = 0.;

		try{
			dValue = tf.DoubleData();
		}catch(TibException te){
			Trace.log("TibConversions::makeIDNReal()", 
			3, "TibException in TibField.DoubleData(): " + te.getMessage());
		}

		// -1 means no hint was present or it could not be read. It is formatted the same way as
		// hint 0.
		int hint = -1;
		try{
			if(tf.HintSize() > 0)
				hint = tf.IntHint();
		}catch(TibException te){
			Trace.log("TibConversions::makeIDNReal()", 
			3, "TibException in TibField.IntHint(): " + te.getMessage());
		}
		
		// The sign is handled separately so that integral and fractional parts are non-negative.
		// '+' is written only for field types 4 or 1, and never for fid 1.
		boolean isNegative = false;
		if(dValue < 0.){
			isNegative = true;
			dValue *= -1.;
		}

		// For non-negative values this acts as floor: 3.7 gives round(3.2) = 3 with fraction 0.7,
		// and 3.0 gives round(2.5) = 3 with fraction 0.
		long integral = Math.round(dValue - 0.5);
		double fracional = dValue - integral;
		
		// append sign 
		if(isNegative)
			sb.append('-');
		else
		if((fd.type() == 4 || fd.type() == 1) && fd.fid() != 0x1)
			sb.append('+');
		
		// Eight decimals, then trailing zeros are stripped. For example, 12.5 becomes
		// "12.50000000" and then "12.5".
		if(hint == 0 || hint == -1){

			int minFracDigits = 8;
		   _nf.setMinimumFractionDigits(minFracDigits);
		   _nf.setMaximumFractionDigits(minFracDigits); 
           sb.append(_nf.format(integral+fracional));
		   // strip trailing zeros.
		   stripTrailingZeros(sb);		   
		   
		}else if(hint > 0 && hint < 17){ 
			
			// 2 << (hint-1) is 2^hint. With hint 3 and value 5.375 the result is "5 3/8". The
			// numerator is truncated, not rounded.
			int denominator = 2 << (hint-1);
			int numerator = (int)(fracional * (2 << (hint-1)));
			sb.append(integral);
			sb.append(" ");
			sb.append(numerator);
			sb.append("/");
			sb.append(denominator);

		}else if(hint > 0 && hint < 32){ 
		
			// Hints 17..25 mean 1..9 fixed decimals and keep their trailing zeros, so hint 19 and
			// 2.5 give "2.500". Hints 26..31 are logged and use 9.
			int minFracDigits;
			switch(hint){
				case 17: minFracDigits = 1 ; break;
				case 18: minFracDigits = 2 ; break;
				case 19: minFracDigits = 3 ; break;
				case 20: minFracDigits = 4 ; break;
				case 21: minFracDigits = 5 ; break;
				case 22: minFracDigits = 6 ; break;
				case 23: minFracDigits = 7 ; break;
				case 24: minFracDigits = 8 ; break;
				case 25: minFracDigits = 9 ; break;
				default:
					Trace.log("TibConversions::makeIDNReal()", 2, "TibConversions::makeIDNReal(): unexpected hint: " + hint);
					minFracDigits = 9;
			}
			
		   _nf.setMinimumFractionDigits(minFracDigits);
		   _nf.setMaximumFractionDigits(minFracDigits); 
           sb.append(_nf.format(integral+fracional));

		}else if(hint == 127){ 
			
			// special hint value
			if (integral == 0.0 && fracional == 0.0) {
				// Zero under hint 127 is always "+0", replacing any sign already written.
				sb.setLength(0);
				sb.append("+0");
			}
			else {
				_nf.setMinimumFractionDigits(8);
				_nf.setMaximumFractionDigits(8);
				sb.append(_nf.format(integral+fracional));
				stripTrailingZeros(sb);
			}

		}else{
			// Any other hint falls back to Double.toString of the absolute value after the sign,
			// for example "+1.0E10".
			Trace.log("TibConversions::makeIDNReal()", 2, "unexpected hint: " + hint);
			sb.append(dValue);
		}

		// The first attempt to fit the width is stripping zeros. Only if that fails is exponential
		// form used.
		if (sb.length() > width)
		{
            // strip trailing zeros
			if (sb.indexOf("E") < 0)
				stripTrailingZeros(sb);
			
			// check again if stripping the zeros is not enough, then make another try to strip it differently
			if(sb.length() > width)

			{
				Trace.log("TibConversions::makeIDNReal()", 0, "The data length exceeds, it will be displayed as an exponential format or appropriate value.");
               
				return truncateNumericString(sb, isNegative, width, hint, integral, fracional);	
			}
			
        }

		return sb.toString();
	}
	
	
	/**
	 * This function trims the number to fit the specified maximum length, or to make the redable value for an exponential value
	 * @param sb Current string buffer
	 * @param isNegative true if the number is negative
	 * @param width the width of the column (Maximum number of characters allowed)
	 * @param hint The hint value of the field
	 * @param integral integral part of the number
	 * @param fraction fractional part of the number
	 * @return A String with a correct/readable value which best fits the width
	 */
	private static String truncateNumericString(StringBuffer sb, boolean isNegative, int width, int hint,long integral,double fraction)
	{

		// For fraction hints the buffer holds "i n/d", which cannot be parsed. The value is
		// rebuilt from its parts with the sign restored. Otherwise the buffer text, including a
		// leading '+', is parsed.
		Double dHint = null;
		//check for a fractional value
		
		if(hint > 0 && hint < 17){
			String tmp = null;
			if(isNegative)
				tmp = String.valueOf((integral+fraction) * -1.0);
	        else
			    tmp = String.valueOf(integral+fraction);
			dHint = Double.valueOf(tmp);
		}else
        	dHint = Double.valueOf(sb.toString());
		
		// keep the original value for the case it cannot be fitted
		StringBuffer original = sb;
		// The pattern gets one optional digit per width character, for example "+0.####E0" for
		// width 4. Negative values get their '-' from DecimalFormat.
		if(isNegative)
			sb = new StringBuffer("0.");
	    else
			sb = new StringBuffer("+0.");
		
			
	
	    //construct a mask for formatting
		for(int i = 0; i < width; i++)
		{
			sb.append('#');
		}
		sb.append("E0");			
			
		//This is to do the actual formatting job
        DecimalFormat df = new DecimalFormat(sb.toString());
		sb.delete(0,sb.length());
		sb.append(df.format(dHint));
		
		//if E0 occurs then it is better to trim the exponent part
		int indexOfE = sb.indexOf("E");
		
		// A zero exponent is dropped, so "+1.5E0" becomes "+1.5", then it is cut to the width.
		if(sb.charAt(indexOfE+1) == '0')
		{
			sb.delete(indexOfE,sb.length());
			return sb.substring(0,Math.min(width,sb.length()));
		}else{
		    //cut the digital mantiss if needed
	        if(sb.length() > width)
	        {
	            // The exponent suffix is kept and mantissa digits are cut. For "+1.23456E12" at
	            // width 8, E is at 8 and the cut starts at 5, giving "+1.23E12".
	            int indexToStartCut = (width) - (sb.length() - indexOfE);
	            if(indexToStartCut < 0) 
	                indexToStartCut = 0;
	                
	            String mantiss = sb.substring(indexToStartCut, indexOfE);
	            // If the cut would reach the decimal point, integer digits would be lost, so the
	            // first width characters of the original text are returned instead.
	            if(mantiss.indexOf('.') != -1) {
					Trace.log("TibConversions", 2, "Unable to fit value in TibConversions");
	                return original.substring(0, width);
	            }
	                
				// If the cut starts right after the point, the point is removed too, so no
				// dangling '.' remains.
				if(sb.charAt(indexToStartCut - 1) == '.')
					sb.delete(indexToStartCut - 1, indexOfE); 
	            else 
	                sb.delete(indexToStartCut,indexOfE);
	                
	        }
		
	    // return exponential repressentation as is
		return sb.toString();	
		}
	}
	/**
	 * Only text containing '.' is changed: "12.500" becomes "12.5" and "3.000" becomes "3", while
	 * "100" stays as is. The first character is never removed.
	 */
	protected static void stripTrailingZeros(StringBuffer sb){

		// if there's no '.' no sense stripping zeros.
		if( sb.indexOf(".") < 0 )
			return;
	
		int index = sb.length() - 1;
		while(index > 0 && sb.charAt(index) == '0')
			index--;
			
		if(sb.charAt(index) == '.')	
			index--;

		// truncate string
		sb.setLength(index+1);	
	}


    /**
     * Returns true if the given <code>TibMsg</code> has unpacked data.
     */
    public static boolean tibMsgHasData(TibMsg msg) {
        // A null message, null data and empty data all count as having no data.
        if (msg == null ) return false;
        byte[] data = msg.GetUnpackedData();
        if (data == null || data.length <= 0) return false;
        return true;
    }

	public static int transformInitialMsgType(int newRecAction, TibMsg msg){
		 
		 // 8 without data becomes 9. 4, 13, and 9 without data are kept. Everything else,
		 // including 8 or 9 with data, becomes 8.
		 if(newRecAction == 8 && !tibMsgHasData(msg)) 
			 newRecAction = 9;
		 else
			 if(newRecAction != 4 && (newRecAction != 9 || tibMsgHasData(msg)) &&
                                                     newRecAction != 13)
				 newRecAction = 8;

		 return newRecAction;
	}
	
    static MFParser parser = new MFParser();
}
