/*
 * Subscription message built from one connection event for one subscriber, which serves as both
 * the request and the client. mapAction turns the event type into the action that the layers
 * switch on, and setMsgType remaps the action after the type changes.
 */
package com.selnono.sfc.ssl.sub;

import com.selnono.sfc.sub.Request;
import com.selnono.sfc.sub.RequestClient;
import com.selnono.sfc.sub.SubMsg;
import com.selnono.ssl.api.SSL;

public class SSLSubMsg extends SubMsg
{

protected String _subject;
protected String _usubject;

protected
SSLSubMsg()
{
   super(1);
}

protected
SSLSubMsg(int msgType, int recStatus, String symbol, String usymbol,
   String errorText, byte[] data, Object subscriber)
{
   super(1);
   _msgType = msgType;
   _recStatus = recStatus;
   _subject = symbol;
   _usubject = usymbol;
   _client = (RequestClient)subscriber;
   _request = (Request)subscriber;
   // copy update  data which could have been modified by layers above
   if(data != null && data.length > 0){
      _data = new byte[data.length];
      System.arraycopy(data, 0, _data, 0, data.length);
    }
    // When no error text is given, the text comes from the state string for the status code.
    if(errorText != null && !errorText.equals(""))
       _text = errorText;
    else
       _text = SSL.stateString((byte)recStatus);
}


/**
 * Types 0 and 2 map to action 0 (sync), types 1 and 25 to action 1 (update), types 8 to 12 to
 * action 2 (item state) and type 42 to action 4 (rename); the default action is 3.
 */
public void
mapAction()
{
 	switch(_msgType){

		case 0 :
		case 2 :
		{
            _action = 0;
            break;
		}
		case 1 :
		case 25 :
		{
            _action = 1;
            break;
		}
		case 3 :
		case 4 :
		case 5 :
		case 6 :
		case 7 :
		case 34 :
		{
			 _action = 5;
		}
		default :
		{
 			_action = 3;
            break;
		}
		case 8 :
		case 9 :
		case 10 :
		case 11 :
		case 12 :
		{
			 _action = 2;
             break;
		}
		case 42 :
		{
			 _action = 4;
             break;
		}

	}
}


/**
 * Special handling for first update before snapshot.
 * Forces the message to look like a snapshot
 */
public void
setMsgType(int type)
{
   _msgType = type;
   mapAction();
}

public boolean
stale()
{
   // Any nonzero status counts as stale.
   return(_recStatus != 0);
}

public String
text()
{
   if(_text == null)
      return(SSL.infoCodeString((byte)_recStatus));
   else
      return(_text);
}

public String renamedSubject(){
   return _usubject;
}

}
