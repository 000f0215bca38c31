package com.selnono.bus;

import com.selnono.ssl.api.Frame;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * STAND-IN for the client of the subject-based message bus, which can't be had here. It talks to
 * the bus port of the stand-in server com.selnono.distribution.DistributionServer, in the wire
 * form written at the top of com.selnono.ssl.api.Frame: subscribe a subject with a listener and
 * get a handle, unsubscribe the handle, close. Listeners are called on the client's own thread.
 */
public class BusClient
{
  Socket _socket;
  DataOutputStream _out;
  Hashtable _listeners = new Hashtable();
  int _lastHandle;

  /**
   * Connects to the bus.
   */
  public BusClient(String host, int port, String user) throws IOException
  {
    _socket = new Socket(host, port);
    _out = new DataOutputStream(new BufferedOutputStream(_socket.getOutputStream()));
    new Frame(Frame.HELLO, 0, 0, user, null, null).write(_out);
    Thread t = new Thread(this::run, "Bus client");
    t.setDaemon(true);
    t.start();
  }

  void run()
  {
    try
    {
      DataInputStream in = new DataInputStream(new BufferedInputStream(_socket.getInputStream()));
      while (true)
      {
        Frame f = Frame.decode(Frame.read(in));
        BusListener l = (BusListener)_listeners.get(Integer.valueOf(f.session));
        if (l == null || f.msg == null)
          continue;
        BusMessage m = new BusMessage();
        m.subject = f.msg.itemName;
        m.msgType = f.msg.eventType;
        m.recStatus = f.msg.statusState;
        m.errorText = f.msg.text;
        m.data = f.msg.data;
        l.processBusMessage(m);
      }
    }
    catch (IOException e)
    {
      Object[] all = _listeners.values().toArray();
      _listeners.clear();
      for (int i = 0; i < all.length; i++)
        ((BusListener)all[i]).processBusDisconnected("Lost the bus: " + e.getMessage());
    }
  }

  /**
   * @return the handle of the subscription
   */
  public synchronized Object subscribe(String subject, BusListener listener) throws IOException
  {
    Integer handle = Integer.valueOf(++_lastHandle);
    _listeners.put(handle, listener);
    new Frame(Frame.SUBSCRIBE, handle.intValue(), 0, subject, null, null).write(_out);
    return handle;
  }

  public synchronized void unsubscribe(Object handle) throws IOException
  {
    if (_listeners.remove(handle) != null)
      new Frame(Frame.UNSUBSCRIBE, ((Integer)handle).intValue(), 0, null, null, null).write(_out);
  }

  public void close()
  {
    try
    {
      _socket.close();
    }
    catch (IOException e)
    {
    }
  }
}
