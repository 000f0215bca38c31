package com.selnono.sfc.sass3.sub;

import com.selnono.bus.BusMessage;
import com.selnono.sfc.sub.Request;
import com.selnono.sfc.sub.RequestClient;
import com.selnono.sfc.tib.sub.TibSubMsg;

/**
 * A bus message of a subscribed page.
 */
public class Sass3SubMsg extends TibSubMsg
{
  public Sass3SubMsg(BusMessage msg, Request request)
  {
    _msgType = msg.msgType;
    _recStatus = msg.recStatus;
    _text = msg.errorText;
    _data = msg.data;
    _request = request;
    _client = (RequestClient)request;
    mapAction();
  }

  /**
   * @return the new subject of a renamed page, which comes as the text of the message
   */
  public String renamedSubject()
  {
    return _text;
  }
}
