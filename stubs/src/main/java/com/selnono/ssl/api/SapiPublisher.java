package com.selnono.ssl.api;

import java.util.Vector;

/**
 * Stand-in (see Frame): one client session of a source mount. What arrives before setClient is
 * held until then.
 */
public class SapiPublisher
{
  SapiPublishServer _server;
  int _session;
  String _host;
  String _user;
  SapiClient _client;
  Vector _held = new Vector();

  SapiPublisher(SapiPublishServer server, int session, String host, String user)
  {
    _server = server;
    _session = session;
    _host = host;
    _user = user;
  }

  public String getRemoteHost()
  {
    return _host;
  }

  public String getRemoteUser()
  {
    return _user;
  }

  public Object getSessionOptions()
  {
    return "session " + _session;
  }

  public void acceptSession(int openLimit, Object sessionOptions) throws SapiException
  {
    _server.send(new Frame(Frame.ACCEPT, _session, openLimit, null, null, null));
  }

  public void rejectSession(int reason, String text) throws SapiException
  {
    _server._publishers.remove(Integer.valueOf(_session));
    _server.send(new Frame(Frame.REJECT, _session, reason, text, null, null));
  }

  public void dismountSession(String text) throws SapiException
  {
    _server._publishers.remove(Integer.valueOf(_session));
    _server.send(new Frame(Frame.DISMOUNT, _session, 0, text, null, null));
  }

  /**
   * Sends a copy of the message.
   */
  public void postMsg(SSLMsg msg) throws SapiException
  {
    _server.send(new Frame(Frame.MSG, _session, 0, null, null, msg));
  }

  public SSLMsg getSSLMsg()
  {
    return new SSLMsg();
  }

  public synchronized void setClient(SapiClient client)
  {
    _client = client;
    for (int i = 0; i < _held.size(); i++)
    {
      Object[] h = (Object[])_held.elementAt(i);
      deliver((SSLMsg)h[0], (String)h[1]);
    }
    _held.clear();
  }

  /**
   * Hands a message, or the end of the session with its reason, to the client.
   */
  synchronized void deliver(SSLMsg msg, String lost)
  {
    if (_client == null)
      _held.addElement(new Object[] { msg, lost });
    else if (msg != null)
      _client.processDataReceived(msg);
    else
      _client.processDisconnected(lost);
  }
}
