package com.selnono.sfc;

import com.selnono.sfc.historical.general.TimeSeriesService;
import com.selnono.sfc.historical.general.TimeSeriesServicePool;
import com.selnono.sfc.inserts.general.InsertService;
import com.selnono.sfc.inserts.general.InsertServicePool;
import com.selnono.sfc.page.general.PageService;
import com.selnono.sfc.page.general.PageServicePool;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServicePool;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

/**
 ***********************************************************************************************
 * This class has been built to extend a socket connection between an application and a
 * server.  An application obtains an instance of this Session object from a class
 * method.  An instance is created according to the serverType property value: (valid values:
 * "sass3", "ssl", "sapi").  Additional parameters must also be completed depending
 * on the value of the serverType selected.
 *
 * @see  com.selnono.utility.config.ConfigDb
 *
 ***********************************************************************************************
 */

public abstract class Session
{
  // Status Transition for SessionClient

  public static final int CONN_OK = 3;
  /**
   * CONN_* codes are passed to notifyEvent to pick the SessionClient callback that
   * SessionNotifierCmd invokes.
   */
  public static final int CONN_FAILED = 4;
  public static final int CONN_INFO = 5;

  // Status Transition for ServerClient

  public static final int SESS_ACCEPTED = 6;
  /**
   * SESS_* codes pick the ServerClient callback that ServerNotifierCmd invokes.
   */
  public static final int SESS_DISCONNECTED = 7;
  public static final int SESS_REJECTED = 8;

  // Retry timer state

  protected static final String DFLT_RECONNECT_INTERVAL = "10";

  /**
   * One manager is shared by all sessions. create() and release() both go through it.
   */
  protected static SessionManager manager = new SessionManager();
  protected ClientNotifier _clientNotifier;
  /**
   * Not assigned in this class. cleanup() only clears these.
   */
  protected ClientNotifier _serverNotifier;
  protected SessionNotifierCmd _notifierCmd;
  protected ServerNotifierCmd _serverNotifierCmd;
  /**
   * Must be set before addEvent, addEventAndWait, addEventFirst or release are used, since all of
   * them go through it.
   */
  protected EventQueue _eventQueue;

  protected boolean _error = false;
  protected String _errorText = "";
  protected int _reconnectInterval;
  protected boolean _accessDenied = false;
  protected boolean _recoverable = true; // indicate whether the Session is recoverable

  protected ConfigDb _configDb;
  protected ObjectId _instanceId;

/**
 ***********************************************************************************************
 * Protected Session constructor - used internally.
 *
 * @param  instanceId   the identifier associated with this object
 * @param  c            the global configuration object
 *
 ***********************************************************************************************
 */

  protected Session(ObjectId instanceId, ConfigDb c)
  {
    _configDb = c;
    _instanceId = instanceId;
    _clientNotifier = new ClientNotifier();
    _notifierCmd = new SessionNotifierCmd(this);

    // Trace.setSelector is called on the class, so the "traceSelector" value (default "info") is
    // not per session. The last Session constructed sets it.
    setTraceSelector();
  }

  private void setTraceSelector()
  {
    String s = _configDb.variable(_instanceId, "traceSelector", "info").toString();
    Trace.setSelector(s);
  }

/**
 ***********************************************************************************************
 * Initializes a Session with the default instance identifier "Session"
 * and a configuration object.
 *
 * @param  configuration the global configuration object
 *
 * @return the resulting Session object
 * @throws SessionException if the Session cannot be created
 *
 * @see com.selnono.utility.ObjectId
 * @see com.selnono.utility.config.ConfigDb
 *
 ***********************************************************************************************
 */

  public static Session create(ConfigDb configuration) throws SessionException
  {
    return manager.makeSession(new ObjectId("Session"), configuration);
  }

/**
 ***********************************************************************************************
 * Initialize a Session with a specific instance identifier
 * and configuration object.
 *
 * @param  instanceId   The identifier associated with this object.
 * @param  configuration the global configuration object
 *
 * @return the resulting Session object
 * @throws SessionException if the Session cannot be created
 *
 * @see com.selnono.utility.ObjectId
 * @see com.selnono.utility.config.ConfigDb
 *
 ***********************************************************************************************
 */

  public synchronized static Session create(ObjectId instanceId, ConfigDb configuration) throws SessionException
  {
    // Synchronized on the Session class, so creations through this overload run one at a time.
    return manager.makeSession(instanceId, configuration);
  }

/**
 ***********************************************************************************************
 * Release an resource depending on the Session type.
 *
 * @param  s            a valid Session object.
 *
 ***********************************************************************************************
 */

  public static void release(Session s)
  {
    // cleanup() nulls _clientNotifier, so once a session's cleanup has run, further release calls
    // return here.
    if (s == null || s._clientNotifier == null)
      return;
    manager.releaseSession(s);
  }

/**
 ***********************************************************************************************
 * Gets an insert service instance with a unique name used to reference the service items.
 *
 * @param  insertServiceName  the name of the insert service
 *
 * @return  null in this implementation
 *
 ***********************************************************************************************
 */

  public InsertService getInsertService(String insertServiceName)
  {
    return null;
  }

/**
 ***********************************************************************************************
 * Gets an insert service pool instance; global for this session.
 *
 * @return  null in this implementation
 *
 ***********************************************************************************************
 */

  public InsertServicePool getInsertServicePool()
  {
    return null;
  }

  public abstract PageService getPageService(String pageServiceName);

  public abstract PageServicePool getPageServicePool();

  public abstract RTRecordService getRecordService(String recordServiceName);

  /**
   * The base class returns null. Subclasses that provide this service override it.
   */
  public RTRecordServiceImpl getRecordServiceImpl(String recordServiceName)
  {
    return null;
  }

  public abstract RTRecordServicePool getRecordServicePool();

  public abstract RTRecordService getSnapRecordService(String recordServiceName);

  public abstract RTRecordServicePool getSnapRecordServicePool();

  public abstract TimeSeriesService getTimeSeriesService(String timeSeriesServiceName);

  public abstract TimeSeriesServicePool getTimeSeriesServicePool();

  public abstract boolean isConnected();

/**
 ***********************************************************************************************
 * Adds a client to receive notifications for the Session.
 *
 * @param  sc           the client to be added
 *
 * @see com.selnono.sfc.SessionClient
 *
 ***********************************************************************************************
 */

  public void addClient(SessionClient sc)
  {
    // A null client is ignored rather than added.
    if (sc != null) _clientNotifier.addClient(sc);
  }

/**
 ***********************************************************************************************
 * Returns a boolean value indicating whether a particular client is attached
 * to the Session.
 *
 * @param  sc           the client to check
 *
 * @return true if the client is attached to the Session; false otherwise
 *
 * @see com.selnono.sfc.SessionClient
 *
 ***********************************************************************************************
 */

  public boolean hasClient(SessionClient sc)
  {
    // Guarded because cleanup() sets the notifier to null.
    if (_clientNotifier != null) return _clientNotifier.hasClient(sc);
    return false;
  }

/**
 ***********************************************************************************************
 * Drops the client specified from the Session notifier list.
 *
 * @param  sc           the client to drop
 *
 * @see com.selnono.sfc.SessionClient
 *
 ***********************************************************************************************
 */

  public void dropClient(SessionClient sc)
  {
    if (sc != null && _clientNotifier != null) _clientNotifier.dropClient(sc);
  }

  public abstract void addServerClient(ServerClient sc);

  /**
   * Returns whether a particular server client is attached to the Session.
   *
   * @param  sc           the client to check
   *
   * @see com.selnono.sfc.ServerClient
   */
  
  public abstract boolean hasServerClient(ServerClient sc);

  /**
   * Drops the server client specified from the Session.
   *
   * @param  sc           the client to drop
   *
   * @see com.selnono.sfc.ServerClient
   */  
  
  public abstract void dropServerClient(ServerClient sc);

/**
 ***********************************************************************************************
 * Returns the instance identifier associated with this Session.
 *
 * @return the ObjectId for this Session
 *
 * @see com.selnono.utility.ObjectId
 *
 ***********************************************************************************************
 */

  public ObjectId getInstanceId() { return _instanceId; }

/**
 ***********************************************************************************************
 * Returns a boolean value indicating whether this Session is recoverable.
 *
 * @return true if the Session is recoverable; false otherwise.
 *
 ***********************************************************************************************
 */

  public boolean isRecoverable() { return _recoverable; }

/**
 ***********************************************************************************************
 * Returns the current interval between reconnect retries.
 *
 * @return the reconnect interval time value
 *
 ***********************************************************************************************
 */

  public int getReconnectInterval() { return _reconnectInterval; }

  protected boolean error() { return _error; }

/**
 ***********************************************************************************************
 * Adds an event to the end of the notification event queue, to be processed in the order
 * that it was added.
 *
 * @param  e            the runnable event to add
 *
 ***********************************************************************************************
 */

  public void addEvent(Runnable e)
  {
    _eventQueue.invokeLater(e);
  }

/**
 ***********************************************************************************************
 * Adds an event to the notification event queue, then waits for this event to be
 * processed (for synchronous callers).
 *
 * @param  e            the runnable event to add
 *
 ***********************************************************************************************
 */

  public void addEventAndWait(Runnable e)
  {
    _eventQueue.invokeAndWait(e);
  }

/**
 ***********************************************************************************************
 * Prepends the event specified to the notification event queue.
 *
 * @param  e            the runnable event to add
 *
 ***********************************************************************************************
 */

  public void addEventFirst(Runnable e)
  {
    _eventQueue.invokeNow(e);
  }

  protected void cleanupNow()
  {
    // Cleanup is queued at the front, so it runs on the event queue ahead of pending
    // notifications. Those notifications then reach notifyEvent with null fields and do nothing.
    addEventFirst(new CleanupEvent(this));
  }

/**
 ***********************************************************************************************
 * Gets the global configuration database object associated with this Session.
 *
 * @return the global configuration object for this Session
 *
 * @see com.selnono.utility.config.ConfigDb
 *
 ***********************************************************************************************
 */

  public ConfigDb getConfigDb()
  {
    return _configDb;
  }

/**
 ***********************************************************************************************
 * If the Session has had an error, this method will retrieve the information text
 * associated with that error.
 * 
 * @return session error text.
 *
 ***********************************************************************************************
 */

  public String getErrorText()
  {
    return _errorText;
  }

  protected void cleanup()
  {
    // After this, notifyEvent returns without notifying and release() returns early.
    _clientNotifier = null;
    _notifierCmd = null;
    _serverNotifier = null;
    _serverNotifierCmd = null;
  }

  protected void notifyEvent (String location, String text, int eventType)
  {
    // A single command object is reused and mutated for every notification. Calls must not
    // overlap, or one call's text and location could reach another's clients.
    if (_notifierCmd == null) return;
    if (_clientNotifier == null) return;

    _notifierCmd.setText(text);
    _notifierCmd.setLocation(location);
    _notifierCmd.setEventType(eventType);
    _clientNotifier.notifyClients(_notifierCmd);
  }

  /**
   * Dispatches one stored event to each ServerClient. _etype selects the callback; values other
   * than SESS_*, including the initial 0, are only logged.
   */
  public class ServerNotifierCmd extends ClientNotifierCmd
  {
    String  _text = "";
    String  _location = "";
    int     _etype = 0;
    protected Session _session = null;

    public ServerNotifierCmd(Session session)
    {
      _session = session;
    }

    @Override
    public void execute(Object c)
    {
      ServerClient sc = (ServerClient) c;
      switch (_etype)
      {
        case SESS_ACCEPTED:
          sc.processClientSessionAccepted(_session, _location);
          break;
        case SESS_DISCONNECTED:
          sc.processClientSessionDisconnected(_session, _location, _text);
          break;
        case SESS_REJECTED:
          sc.processClientSessionRejected(_session, _location, _text);
          break;
        default :
          Trace.log("", 3, "ServerNotifierCmd: Error - unrecognized command");
      }
    }

    public void setText (String text) { _text = text; }
    public void setLocation (String location) { _location = location; }
    public void setEventType (int etype) { _etype = etype; }
  }

  /**
   * Dispatches one stored event to each SessionClient. CONN_INFO passes only the text; values
   * other than CONN_* are only logged.
   */
  class SessionNotifierCmd extends ClientNotifierCmd
  {
    String  _text = "";
    String  _location = "";
    int     _etype = 0;
    protected Session _session = null;

    SessionNotifierCmd(Session session)
    {
      _session = session;
    }

    @Override
    public void execute(Object c)
    {
      SessionClient sc = (SessionClient) c;
      switch (_etype)
      {
        case CONN_OK:
          sc.processSessionUp(_session, _location);
          break;
        case CONN_FAILED:
          sc.processSessionDown(_session, _location, _text);
          break;
        case CONN_INFO:
          sc.processSessionInfo(_session, _text);
          break;
        default :
          Trace.log("", 3, "SessionNotifierCmd: Error - unrecognized command");
      }
    }

    public void setText (String text) { _text = text; }
    public void setLocation (String location) { _location = location; }
    public void setEventType (int etype) { _etype = etype; }
  }

  /**
   * Runs Session.cleanup() as a queued event, so it is ordered with notifications on the same
   * queue.
   */
  class CleanupEvent implements Runnable
  {
    Session _session;

    CleanupEvent (Session session)
    {
      _session = session;
    }

    @Override
    public void run()
    {
      _session.cleanup();
    }
  }
}
