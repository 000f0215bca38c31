/*
 * Carries one subscription message: a format (JSFC or SASS), a message type from the
 * ServiceUp..Relinquish codes, an action code, status text, raw bytes and the Request it concerns,
 * all read back through plain accessors. One constructor sets only the format; the other ties the
 * message to a request and its client. stale always returns true.
 */
package com.selnono.sfc.sub;

/**
 * class containing details for the subscription
 */
public class SubMsg {
	protected int _format;
	protected int _msgType;
	protected int _recStatus;
	protected int _action;
	protected String  _text;
	protected byte[]  _data;
	protected RequestClient _client;
	protected Request _request;

	public static final int JSFC = 0;
	public static final int SASS = 1;
	
	public static final int ServiceUp       = 1000;
	public static final int ServiceDown     = 1001;
	public static final int ServiceDenied   = 1002;
	public static final int ForceLogoff		= 1003;
	public static final int Info            = 1004;
	public static final int PermFailed      = 1005;			
	public static final int InvalidArg      = 1006;			
	public static final int Relinquish      = 1007;
	
	public static final int ActionImage    = 0;
	public static final int ActionUpdate   = 1;
	public static final int ActionStatus   = 2;
	public static final int ActionIgnore   = 3;
	public static final int ActionRename   = 4;
	public static final int ActionGroup    = 5;
	public static final int ActionUnknown  = 10;

	public static final String[] Types = { "Service Up", "Service Down", "Service Denied", "Force Logoff", "Info", "PermFailed", "InvalidArg", "Relinquish" };

	/**
	 * Any format other than JSFC (0) or SASS (1) falls back to JSFC, and the request stays unset.
	 */
	public SubMsg(int format ) {
		_action = ActionUnknown;
		if ( format>=0 && format <=1) {
			_format = format;
		}
		else {
			_format = JSFC;
		}
	}

	/**
	 * Create a message.
	 */
	public SubMsg(int type, Request request) {
		_format    = JSFC;
		_msgType   = type;
		_recStatus = 0;
		_action    = ActionUnknown;
		_request   = request;
		// The same object serves as both request and client, so a Request that is not also a
		// RequestClient makes this cast throw ClassCastException.
		_client    = (RequestClient)request;
	}
		
	public int action( ) {
		return( _action );
	}

	public RequestClient client() {
		return( _client );
	}

	public int count( )	{
		return( _data.length );
	}

	public byte[] data( )	{
		return( _data );
	}
	
	public int format( ) {
		return( _format );
	}

	public byte[] lock( ) {
		return( _request.lock() );
	}
	
	public static String MsgTypeString( int type) {
		String typeStr = "Unknown";

		// Maps the type to its label by its offset from ServiceUp: 1004 gives Types[4], "Info";
		// codes below 1000 or above 1007 give "Unknown".
		if ( type >= ServiceUp && type < Types.length+ServiceUp ) {
			typeStr = Types[type - ServiceUp];
		}
		
		return( typeStr );
	}

	public Request request() {
		return( _request );
	}

	public void setText( String text ) {
		_text = text;
	}

    public boolean stale() {
        return( true );
    }

    public int status() {
        return( _recStatus);
    }

	public String text() {
		return( _text );
	}

	public int type() {
		return( _msgType );
	}
}
