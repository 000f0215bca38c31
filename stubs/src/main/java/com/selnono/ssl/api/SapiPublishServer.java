package com.selnono.ssl.api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Stand-in (see Frame): a source mount at the server's source port; each client session the
 * server asks for reaches the client as a SapiPublisher.
 */
public class SapiPublishServer
{
  SapiPublishServerClient _client;
  SourceMountOptions _options = new SourceMountOptions();
  Socket _socket;
  DataOutputStream _out;
  Hashtable _publishers = new Hashtable();

  SapiPublishServer()
  {
  }

  public void initialize(SapiPublishServerClient client) throws SapiException
  {
    _client = client;
  }

  public SourceMountOptions getSourceMountOptions()
  {
    return _options;
  }

  /**
   * Connects to the IPC server name, host:port or a port of this machine.
   */
  public void sourceMount(SourceMountOptions options) throws SapiException
  {
    String name = options._ipcServerName;
    int colon = name.lastIndexOf(':');
    try
    {
      _socket = new Socket(colon < 0 ? "localhost" : name.substring(0, colon),
        Integer.parseInt(name.substring(colon + 1)));
      _socket.setTcpNoDelay(options._tcpNoDelay);
      _out = new DataOutputStream(new BufferedOutputStream(_socket.getOutputStream()));
      new Frame(Frame.HELLO, 0, 0, "", null, null).write(_out);
    }
    catch (IOException | NumberFormatException e)
    {
      throw new SapiException("Cannot mount at " + name + ": " + e.getMessage());
    }
    Thread t = new Thread(this::run, "SSL source mount");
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
        Integer id = Integer.valueOf(f.session);
        if (f.kind == Frame.REQUEST)
        {
          SapiPublisher p = new SapiPublisher(this, f.session, f.text, f.text2);
          _publishers.put(id, p);
          _client.processSessionRequest(p);
        }
        else if (f.kind == Frame.MSG && _publishers.get(id) != null)
          ((SapiPublisher)_publishers.get(id)).deliver(f.msg, null);
        else if (f.kind == Frame.LOST && _publishers.get(id) != null)
          ((SapiPublisher)_publishers.remove(id)).deliver(null, f.text);
      }
    }
    catch (IOException e)
    {
      Object[] all = _publishers.values().toArray();
      _publishers.clear();
      for (int i = 0; i < all.length; i++)
        ((SapiPublisher)all[i]).deliver(null, "Lost the server: " + e.getMessage());
    }
  }

  void send(Frame f) throws SapiException
  {
    try
    {
      f.write(_out);
    }
    catch (IOException e)
    {
      throw new SapiException("Cannot send to the server: " + e.getMessage());
    }
  }

  public void cleanup()
  {
    try
    {
      if (_socket != null)
        _socket.close();
    }
    catch (IOException e)
    {
    }
  }
}
