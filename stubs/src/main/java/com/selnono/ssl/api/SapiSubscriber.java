package com.selnono.ssl.api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in (see Frame): a sink mount. sinkMount returns at once; a thread of its own connects to
 * the first host of the server list that answers, and connects again every connection retry
 * interval after a loss, until cleanup. Link changes and messages reach the transport client
 * (without JNI) or the SapiClient (with JNI), never an exception.
 */
public class SapiSubscriber implements TransportClient
{
  boolean _useJni;
  SapiClient _client;
  TransportClient _transport;
  SinkMountOptions _options = new SinkMountOptions();
  volatile Socket _socket;
  volatile DataOutputStream _out;
  volatile boolean _connected;
  volatile boolean _cleanedUp;
  String _host;

  SapiSubscriber(boolean useJni)
  {
    _useJni = useJni;
  }

  public void setSapiSubscriberClient(SapiClient client) throws SapiException
  {
    _client = client;
  }

  public void setTransportClient(TransportClient client) throws SapiException
  {
    _transport = client;
  }

  public SinkMountOptions getSinkMountOptions()
  {
    return _options;
  }

  public void sinkMount(SinkMountOptions options) throws SapiException
  {
    _options = options;
    Thread t = new Thread(this::run, "SSL sink mount");
    t.setDaemon(true);
    t.start();
  }

  void run()
  {
    boolean reported = false;
    String reason = "No server of " + _options.get(13, "localhost") + " answers";
    while (!_cleanedUp)
    {
      int port = ((Integer)_options.get(12, Integer.valueOf(8101))).intValue();
      int timeout = ((Integer)_options.get(15, Integer.valueOf(10))).intValue();
      for (String host : ((String)_options.get(13, "localhost")).split(","))
      {
        try (Socket s = new Socket())
        {
          s.connect(new InetSocketAddress(host.trim(), port), timeout * 1000);
          DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
          _out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
          new Frame(Frame.HELLO, 0, 0, _options._userName, _options._position, null).write(_out);
          _socket = s;
          _host = host.trim();
          _connected = true;
          reported = false;
          if (_useJni)
            _client.processConnected();
          else
            _transport.processTransportConnected();
          while (!_cleanedUp)
          {
            byte[] frame = Frame.read(in);
            if (_useJni)
              _client.processDataReceived(Frame.decode(frame).msg);
            else
            {
              TransportData td = _transport.transportData();
              td.setData(frame);
              _transport.processTransportData(td);
            }
          }
        }
        catch (IOException e)
        {
          reason = (_connected ? "Lost server " : "Cannot reach server ") + host.trim() + ":" + port + ": " + e.getMessage();
        }
        if (_connected)
          _connected = false;
        else if (reported)
          continue;
        if (_cleanedUp)
          return;
        reported = true;
        if (_useJni)
          _client.processDisconnected(reason);
        else
          _transport.processTransportDisconnected(reason);
      }
      try
      {
        Thread.sleep(((Integer)_options.get(17, Integer.valueOf(5))).intValue() * 1000L);
      }
      catch (InterruptedException e)
      {
      }
    }
  }

  /**
   * Sends a copy of the message.
   */
  public void postMsg(SSLMsg msg) throws SapiException
  {
    DataOutputStream out = _out;
    if (!_connected || out == null)
      throw new SapiException("Not connected to a server");
    try
    {
      new Frame(Frame.MSG, 0, 0, null, null, msg).write(out);
    }
    catch (IOException e)
    {
      throw new SapiException("Cannot send to " + _host + ": " + e.getMessage());
    }
  }

  public SSLMsg getSSLMsg()
  {
    return new SSLMsg();
  }

  public String getHostName()
  {
    return _host;
  }

  public boolean isDictionaryDownloadSupported()
  {
    return true;
  }

  public boolean isConnected()
  {
    return _connected;
  }

  public void cleanup()
  {
    _cleanedUp = true;
    try
    {
      if (_socket != null)
        _socket.close();
    }
    catch (IOException e)
    {
    }
  }

  /**
   * A frame that the transport client queued: its message goes to the SapiClient.
   */
  public void processTransportData(TransportData data)
  {
    try
    {
      _client.processDataReceived(Frame.decode(data.getData()).msg);
    }
    catch (IOException e)
    {
      _client.processDisconnected("Bad frame: " + e.getMessage());
    }
  }

  public void processTransportConnected()
  {
    _client.processConnected();
  }

  public void processTransportDisconnected(String diagMessage)
  {
    _client.processDisconnected(diagMessage);
  }

  public TransportData transportData()
  {
    return new TransportData(1);
  }
}
