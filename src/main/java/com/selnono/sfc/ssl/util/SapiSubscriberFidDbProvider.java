/*
 * Supplies the MFEED field database over a client connection and builds it on the first request.
 * getFidDb posts config requests of types 1 and 2 and then blocks on this object's monitor.
 * processConfigData routes each reply by request type to the matching parser, whose flag marks
 * that part done, and whichever part arrives later marks the db complete. A parse failure or a
 * call to processConfigDataRequestFailed ends the wait with an exception, and once the db is
 * complete it is returned without new requests.
 */
package com.selnono.sfc.ssl.util;

import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.ssl.SapiClientConnection;
import com.selnono.sfc.util.impl.FidDbException;
import com.selnono.sfc.util.impl.FidDbProvider;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.utility.Trace;

public class SapiSubscriberFidDbProvider implements FidDbProvider
{
	/**
	 * Reset by each new request in getFidDb, and set together with its message by
	 * processConfigDataRequestFailed.
	 */
	private boolean	configRequestFailed;
  private String	configRequestFailedMessage;
  
  protected SapiClientConnection _connection;
  protected SSLFidDb _fidDb;

  public SapiSubscriberFidDbProvider(SapiClientConnection connection)
  {
    _connection = connection;
    _fidDb = new SSLFidDb(5000, FidDbType.MFEED);
  }
 
  public FidDb getFidDb (FidDbType type) throws FidDbException
  {
    if (type != FidDbType.MFEED)
    {
      _fidDb.setErrorText("MFEED FidDb type required for requesting FidDb");
      throw new FidDbException ("MFEED FidDb type required for requesting FidDb");
    }

    if (!_connection.isConnected()) 
    {
      _fidDb.setErrorText("MFEED FidDb request failed, connection terminated");
      throw new FidDbException ("MFEED FidDb request failed, connection terminated");
    }

    if (_fidDb.complete())
    {
      return _fidDb;
    }

    // Cleared before posting, so a failure left over from an earlier request does not end this
    // wait, while a failure from these requests still does.
    configRequestFailed = false;
    
    SSLMsg sslmsg = new SSLMsg ();
    // Request types 1 and 2 match the routing in processConfigData: 1 is the definition list and 2
    // is the enum tables.
    sslmsg.eventType = 50;
    sslmsg.requestType = 1;
    _connection.postSSLMsg (sslmsg);
    
    sslmsg = new SSLMsg ();
    sslmsg.eventType = 50;
    sslmsg.requestType = 2;
    _connection.postSSLMsg (sslmsg);
    
    // Woken by processAppendixA or processEnum once both parts are done, or by
    // processConfigDataRequestFailed, which may also have run before the wait. An interrupt ends
    // the wait and fails the request.
    synchronized (this)
    {
      try
      {
        while (!_fidDb.complete() && !configRequestFailed)
        {
          wait ();
        }
      }
      catch (InterruptedException e)
      {
        // Restores the interrupt flag that catching the exception cleared.
        Thread.currentThread().interrupt();
        _fidDb.setErrorText("MFEED FidDb request interrupted");
        throw new FidDbException ("MFEED FidDb request interrupted");
      }
    }
    if (configRequestFailed)
    {
      _fidDb.setErrorText(configRequestFailedMessage);
      throw new FidDbException (configRequestFailedMessage);
    }
    return _fidDb;
  }

  /**
   * Records the failure before taking the monitor; notify wakes one thread waiting in getFidDb.
   */
  public void processConfigDataRequestFailed (String errorText)
  {
    configRequestFailed = true;
    configRequestFailedMessage = errorText;
    synchronized (this)
    {
      notify ();
    }
  }

  protected void processAppendixA (SSLMsg msg)
  {
    try
    {
      _fidDb.processAppendixA (msg);
      appendix = true;
      // Whichever part arrives last marks the db complete and wakes the waiter. A parse failure is
      // logged and fails the request.
      if(appendix && enumtype)
      {
        _fidDb.setComplete();
        synchronized (this)
        {
          notify ();
        }
      }
    }
    catch(FidDbException e)
    {
      Trace.log ("SSLFidDb", 3, e.getMessage ());
      processConfigDataRequestFailed (e.getMessage ());
    }
  }

  /**
   * Replies with any other request type are ignored.
   */
  public void processConfigData (SSLMsg msg)
  {
    if (msg.requestType == 1)
    {
      processAppendixA (msg);
    }
    else if(msg.requestType == 2)
    {
      processEnum (msg);
    }
  }

  protected void processEnum (SSLMsg msg)
  {
    try
    {
      _fidDb.processEnum (msg);
      enumtype = true;
      if(appendix && enumtype)
      {
        _fidDb.setComplete();
        synchronized (this)
        {
          notify ();
        }
      }
    }
    catch(FidDbException e)
    {
      Trace.log ("SSLFidDb", 3, e.getMessage ());
      processConfigDataRequestFailed (e.getMessage ());
    }
  }
  
  /**
   * Set after a successful parse of the matching part; both must be true before the db is marked
   * complete.
   */
  protected boolean	appendix = false;
  protected boolean	enumtype = false;
}
