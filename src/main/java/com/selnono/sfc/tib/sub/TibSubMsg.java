package com.selnono.sfc.tib.sub;

import com.selnono.sfc.sub.SubMsg;
import com.selnono.sfc.tib.TibConversions;
import com.selnono.tibmsg.TibException;
import com.selnono.tibmsg.TibMsg;

/**
 * Subscription message from the TIB transport.  This class extends 
 * the generic SubMsg to allow for retention of some transport-specific information.
 */
public abstract class TibSubMsg extends SubMsg
{

	protected TibSubMsg()
	{
		super(1);
	}

	// a function which maps the message type to action, etc. for JSFC
	public void mapAction()
	{
		// Every type maps to one action: 0 sync, 1 update, 2 state, 3 ignored, 4 rename. Unknown
		// types count as ignored.
		switch (_msgType)
		{
			case 0:
			case 8:
				_action = 0;
				break;
			case 1:
			case 2:
			case 3:
			case 5:
				_action = 1;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
			case 12:
				_action = 2;
				break;
			case 7:
			case 10:
			case 14:
			case 15:
			case 16:
			case 17:
			case 21:
			case 23:
			case 26:
				_action = 3;
				break;
			case 13:
			case 18:
				_action = 4;
				break;
			default:
				_action = 3;
				break;
		}
		// This runs after the mapping so the workaround sees the final action.
		processTIBWorkarounds();
	}

	/**
	 * Turns an image or update message that carries data for a client without data into a sync message.
	 */
	private void processTIBWorkarounds()
	{
		// _client must be non-null here. A client that already has data keeps its updates
		// unchanged.
		if (_client.hasData() == false && (_action == 1 || _action == 2) && _data != null && _data.length > 0)
		{
			// OK:  There is data that we can use to make this a valid sync message...
			// set the message type and action to SYNC directly, without recursing.
			_msgType = 8;
			_action = 0;

		} // end if()
	}

	/**
	 * Extracts the "rename" subject for a directory update message.
	 */
	public abstract String renamedSubject();

	/**
	 * Changing the type always remaps the action.
	 */
	public void setMsgType(int type)
	{
		_msgType = type;
		mapAction();
	}

	public boolean stale()
	{
		// Any non-zero record status counts as stale.
		return _recStatus != 0;
	}

	public String text()
	{
		// Without explicit text, the record status string stands in.
		if (_text == null)
			return TibConversions.getRecStatusStr(_recStatus);
		else
			return _text;
	}

	public TibMsg tibmsg()
	{
		// The unpack is done lazily and at most once when it succeeds. A failed unpack leaves
		// null, so the next call tries again. Null data yields null.
		if (_tibmsg == null)
		{
			try
			{
				if (_data != null)
				{
					_tibmsg = new TibMsg();
					_tibmsg.UnPack(_data);
				}
			}
			catch (TibException ignored)
			{
				_tibmsg = null;
			}
		}
		return _tibmsg;
	}

	protected TibMsg _tibmsg;
}
