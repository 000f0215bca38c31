package com.selnono.sfc.sass3.sub;

import com.selnono.bus.BusListener;
import com.selnono.bus.BusMessage;
import com.selnono.sfc.sass3.Sass3Connection;
import com.selnono.sfc.sub.Layer;
import com.selnono.sfc.sub.Request;
import com.selnono.sfc.sub.SubCmd;
import com.selnono.utility.Trace;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The bottom layer of a page service of a bus session: an open subscribes the subject of the
 * request, a close ends it, and the messages of the subject go up on the session's event queue.
 */
public class Sass3Layer extends Layer implements BusListener
{
  protected Sass3Connection _connection;
  /** open requests, by subject */
  protected Hashtable _requests = new Hashtable();

  public Sass3Layer(Sass3Connection connection)
  {
    _connection = connection;
  }

  public synchronized void open(Request request)
  {
    try
    {
      request.setSubscriptionHandle(_connection.bus().subscribe(request.subject(), this));
      _requests.put(request.subject(), request);
    }
    catch (IOException e)
    {
      Trace.log("Sass3Layer", 3, "Cannot subscribe " + request.subject() + ": " + e.getMessage());
    }
  }

  public synchronized void close(Request request)
  {
    Object handle = request.subscriptionHandle();
    request.setSubscriptionHandle(null);
    if (request.subject() != null)
      _requests.remove(request.subject());
    try
    {
      if (handle != null)
        _connection.bus().unsubscribe(handle);
    }
    catch (IOException e)
    {
      Trace.log("Sass3Layer", 3, "Cannot unsubscribe " + request.subject() + ": " + e.getMessage());
    }
  }

  public void closeRecover(Request request)
  {
    close(request);
  }

  public synchronized void processBusMessage(BusMessage msg)
  {
    Request request = (Request)_requests.get(msg.subject);
    if (request == null)
      return;
    // A snapshot request ends its subscription with its first image, which still goes up.
    if (request.snapshot() && msg.msgType == 8)
    {
      _requests.remove(msg.subject);
      try
      {
        _connection.bus().unsubscribe(request.subscriptionHandle());
      }
      catch (IOException e)
      {
        Trace.log("Sass3Layer", 3, "Cannot unsubscribe " + msg.subject + ": " + e.getMessage());
      }
      request.setSubscriptionHandle(null);
    }
    _connection.addEvent(new SubCmd(_processor, new Sass3SubMsg(msg, request)));
  }

  public void processBusDisconnected(String text)
  {
  }
}
