/*
 * Runs an SSL publishing session: the constructor reads its settings, starts the event queue,
 * creates the publish server, the DACS access manager and the publish permission validator, and
 * then starts a connection thread. That thread logs in to DACS, mounts the source on the publish
 * server and subscribes to the MFEED field dictionary, retrying while the login fails. Each result
 * is posted to the event queue as a command that notifies session clients. When the dictionary
 * arrives, it is pushed into every publishing record service in the pool, and their access is
 * validated. The thread writes _isConnected, _isPending, _sourceMount and the error fields, and
 * queued commands and public callers read them.
 */
package com.selnono.sfc.ssl;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.ServerClient;
import com.selnono.sfc.Session;
import com.selnono.sfc.historical.general.TimeSeriesService;
import com.selnono.sfc.historical.general.TimeSeriesServicePool;
import com.selnono.sfc.page.general.PageService;
import com.selnono.sfc.page.general.PageServicePool;
import com.selnono.sfc.pub.PubPermValidator;
import com.selnono.sfc.realtime.RTRecordServicePoolImpl;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServicePool;
import com.selnono.sfc.ssl.pub.SSLPubRecordService;
import com.selnono.sfc.ssl.pub.SSLSourceMount;
import com.selnono.sfc.tib.util.TibMsgFileFidDbProvider;
import com.selnono.sfc.util.impl.FidDbClient;
import com.selnono.sfc.util.impl.FidDbFactory;
import com.selnono.ssl.api.SSL;
import com.selnono.ssl.api.SapiPublishServer;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.net.ConnectException;
import java.util.Enumeration;

public class SSLServerConnection
        extends Session
        implements FidDbClient {
    /**
     * Retries the DACS login and source mount until the connection is up or a failure is marked
     * unrecoverable.
     */
    class SSLConnectionThread
            extends Thread {
        SSLServerConnection _connection;

        SSLConnectionThread(SSLServerConnection connection) {
            super("SSL Connection Thread");
            _connection = connection;
        }

        /**
         * On success this sets _isConnected and starts the dictionary request; on a failed mount
         * it only records the error, and run() then gives up.
         */
        void listenForConnections() {
            // accept connections on the current server

            _sourceMount = new SSLSourceMount(getInstanceId(), getConfigDb(), _server, _connection);

            if (_sourceMount.error()) {
                setError("Source mount failed. Cannot listen for connections.");
                return;
            }

            // Set only after the mount succeeded; run() reads this flag to choose between the
            // connected event and the unrecoverable failure.
            _isConnected = true;

            // The handle is kept so that processFidDbError can unsubscribe, and this connection is
            // passed as the FidDbClient that gets the dictionary result.
            _fidDbSubHandle = FidDbFactory.subscribe(getEventQueue(),
                                                     FidDbType.MFEED,
                                                     _connection);
        }

        public void run() {
            // The loop ends when connected, or through a break once a failure is marked
            // unrecoverable; only ConnectException leads to another pass.
            while (!isConnected()) {
                try {
                    // login to DACS
                    _permManager.login();

                    // listen for connections

                    listenForConnections();

                    if (!_isConnected) {
                        setUnrecoverable();
                        // Code 4 makes the queued command report the failure and, since the
                        // connection is now unrecoverable, deactivate it.
                        addEvent(new SSLConnectionEventCmd(4));
                        break;
                    }

                    addEvent(new SSLConnectionEventCmd(3));

                }
                catch (ConnectException ex) {
                    setError(ex.getMessage());
                    // Code 5 reports the failed login as information only, because the loop
                    // retries it.
                    addEvent(new SSLConnectionEventCmd(5));

                    if (Trace.debugEnabled()) {
                        Trace.log(getInstanceId(),
                                  0,
                                  "Retrying DACS Login in " + getReconnectInterval() +
                                  " seconds ");
                    }
                    try {
                        // The interval is in seconds; with the default of "10" this sleeps 10000
                        // ms before the next login. An interrupt just cuts the wait short.
                        sleep(getReconnectInterval() * 1000);
                    }
                    catch (InterruptedException ie) {
                    }
                }
                catch (IllegalAccessException ex) {
                    // A refused login is final: access is marked denied and the loop stops without
                    // retrying.
                    setAccessDenied(true);
                    setError(ex.getMessage());
                    setUnrecoverable();
                    addEvent(new SSLConnectionEventCmd(4));

                    break;
                }

            }

            // Cleared once the loop ends, whether the connection came up or failed for good.
            _isPending = false;
        }
    }

    /**
     * Runs on the event queue and maps a code from the connection thread to a notification: 3
     * connected, 4 failure, 5 information.
     */
    class SSLConnectionEventCmd
            implements Runnable {
        int _type;

        SSLConnectionEventCmd(int type) {
            _type = type;
        }

        public void run() {
            switch (_type) {
                case 3:
                    processConnected(location());
                    break;
                case 4:
                    // When the connection cannot recover, the failure is followed by deactivation,
                    // which marks every publishing service inactive and drops the source mount.
                    processConnectionFailure(location(), getErrorText());
                    if (!isRecoverable()) {
                        deactivateConnection(getErrorText());
                    }
                    break;
                case 5:
                    processConnectionInfo(location(), getErrorText());
                    break;
            }
        }

    }

    /**
     * Creates an SSL server connection and starts connecting it
     * on its event queue.
     */
    public SSLServerConnection(ObjectId instanceId,
                               ConfigDb configDb) {

        super(instanceId, configDb);

        // The notifier and its reusable command are made first, so that server events raised later
        // find them in place.
        _serverNotifier = new ClientNotifier();
        _serverNotifierCmd = new ServerNotifierCmd(this);

        _isConnected = false;

        // Reads reconnectInterval, which the connection thread needs before its first retry.
        readConfiguration();

        // create the event queue for asynchronous event processing

        String mechanism = _configDb.variable(_instanceId,
                                              "eventMechanism",
                                              "poll").
                                toString();

        // The sleep time comes from the configuration as a string default of "1" and is turned
        // into an int.
        int loopTime = _configDb.variable(_instanceId,
                                          "eventQueueSleepTime",
                                          DFLT_EVENT_QUEUE_SLEEP_TIME).toInteger();

        _eventQueue = new EventQueue(mechanism, loopTime);
        _eventQueue.run();

        _rImplSvcPool = new RTRecordServicePoolImpl("SSL RecordServiceImpl pool");

        _server = SSL.createSapiPublishServer(true);

        try {
            // create the DACS access manager and validator
            _permManager = new SSLDacsAccessManager(this, instanceId, configDb);
            // The validator checks publishing rights through the same DACS manager that the thread
            // logs in with.
            _pubValidator = new PubPermValidator(_permManager);

            FidDbFactory.addFidDbProvider(new TibMsgFileFidDbProvider(instanceId,
                    configDb));

            _sslConnectionThread = new SSLConnectionThread(this);
            // On InstantiationException this is never reached, so no login is tried and _isPending
            // stays true. The thread runs on its own, so the event queue delivers the events of
            // each login retry while it waits.
            _sslConnectionThread.start();
        }
        catch (InstantiationException e) {
            // The error is only recorded here; no connection thread is started.
            _error = true;
            _errorText = e.getMessage();
        }
    }

    /**
     * Marks access denied, keeps any earlier error text, and tells every publishing service that
     * it is inactive before it releases the source mount. For example, after a login failure the
     * first message stays in _errorText, and that message is what the services receive.
     */
    public void deactivateConnection(String text) {
        _accessDenied = true;
        if (!_error) {
            _error = true;
            _errorText = new String(text);
        }

        // The casts in this loop and in the other pool loops rely on the pool holding only
        // SSLPubRecordService entries, which is all that getRecordServiceImpl puts into it.
        if (_rImplSvcPool != null) {
            Enumeration sources = _rImplSvcPool.elements();
            while (sources.hasMoreElements()) {
                SSLPubRecordService source = (SSLPubRecordService) sources.
                        nextElement();

                source.indicateInactive(_errorText);

                source.pubNotifyInactive(_errorText);
            }
        }

        disconnectTransport();
    }

    /**
     * Cleanup the resources which are allocated by this server connection.
     */
    protected synchronized void disconnectTransport() {
        // Nulling the mount makes a second call do nothing and makes location() return "<not
        // connected>" again.
        if (_sourceMount != null) {
            _sourceMount.cleanup();
            _sourceMount = null;
        }

        // Only the reference is dropped; the thread is not interrupted here.
        _sslConnectionThread = null;
    }

    /**
     * Releases the transport and the permission manager before the event queue, then clears the
     * fields and lets Session clean up last.
     */
    protected void cleanup() {
        if (_instanceId != null) {
        }

        disconnectTransport();
        // Stops the permission polling, whose events would reach this connection after cleanup.
        if (_permManager != null)
            _permManager.cleanup();

        _tsSvcPool = null;

        _eventQueue.cleanup();
        _eventQueue = null;

        _configDb = null;
        _instanceId = null;
        _rImplSvcPool = null;
        super.cleanup();
    }

    protected void setAccessDenied(boolean state) {
        _accessDenied = state;
    }

    public boolean isAccessDenied() {
        return _accessDenied;
    }

    /**
     * Query if this SessionImpl instance is currently connected.
     * @return true only if this SessionImpl instance is connected.
     */
    public boolean isConnected() {
        return _isConnected;
    }

    /**
     * Query if this connection is (still) pending
     */
    public boolean isPending() {
        return _isPending;
    }

    public EventQueue getEventQueue() {
        return _eventQueue;
    }

    protected FidDb _fidDb = null;
    protected Object _fidDbSubHandle = null;

    /**
     * Notify this SessionImpl that erroneous behavior has taken place.
     * @param text A descriptive error message.
     */
    public void setError(String text) {
        _error = true;
        _errorText = text;
    }

    public void setUnrecoverable() {
        _recoverable = false;
    }

    /**
     * Gives the IPC server name of the mount once it exists, and "<not connected>" otherwise, for
     * example before the thread has mounted or after disconnectTransport.
     */
    public String location() {
        String text = "<not connected>";

        if (_sourceMount != null) {
            text = _sourceMount.ipcServerName();
        }

        return text;
    }


    /**
     * Codes 3, 4 and 5 go to session clients through notifyEvent; codes 6, 7 and 8 below go to
     * server clients through the notifier.
     */
    public void processConnected(String text) {
        notifyEvent(text, "", 3);
    }

    public void processConnectionFailure(String location, String text) {
        notifyEvent(location, text, 4);
    }

    public void processConnectionInfo(String location, String text) {
        notifyEvent(location, text, 5);
    }


    public void processSessionAccepted(String location) {
        notifyServerEvent(location, "", 6);
    }

    public void processSessionDisconnected(String location, String text) {
        notifyServerEvent(location, text, 7);
    }


    public void processSessionRejected(String location, String text) {
        notifyServerEvent(location, text, 8);
    }

    /**
     * One shared command object is refilled for each event, so its text, location and type reflect
     * only the latest call. Nothing is sent when no server client is registered.
     */
    private void notifyServerEvent(String location, String text, int eventType) {
        if (_serverNotifierCmd != null && _serverNotifier != null) {
            if (!_serverNotifier.isEmpty()) { // some clients are registered
                _serverNotifierCmd.setText(text);
                _serverNotifierCmd.setLocation(location);
                _serverNotifierCmd.setEventType(eventType);
                _serverNotifier.notifyClients(_serverNotifierCmd);
            }
        }
    }

    /**
     * Add a ServerClient to this instance of the Session.
     * @param client A ServerClient instance.
     */
    public void addServerClient(ServerClient client) {
        if (client != null) {
            _serverNotifier.addClient(client);
        }
    }

    /**
     * Drop a ServerClient from this instance of the Session.
     * @param client A ServerClient instance.
     */
    public void dropServerClient(ServerClient client) {
        if (client != null) {
            _serverNotifier.dropClient(client);
        }
    }

    /**
     * Query if a ServerClient is registered with this instance
     * of the Session.
     * @param client A ServerClient instance.
     * @return true only if this ServerClient is registered with this
     * instance of the Session.
     */
    public boolean hasServerClient(ServerClient client) {
        // Returns false rather than failing when the notifier is not there.
        return (_serverNotifier != null) ? _serverNotifier.hasClient(client) : false;
    }

    /**
     * Stops the dictionary subscription and puts every publishing service out of use. The services
     * get the current _fidDb, which stays null unless processFidDbComplete stored one before.
     */
    public void processFidDbError(FidDb fidDb) {
        _errorText = new String("Error requesting Mfeed dictionary: " +
                                fidDb.errorText());
        Trace.log(_instanceId, 3, _errorText);

        FidDbFactory.unsubscribe(_fidDbSubHandle);

        // signal each record service that we have an error
        Enumeration rtservices = _rImplSvcPool.elements();
        while (rtservices.hasMoreElements()) {
            SSLPubRecordService pubSvc = (SSLPubRecordService) rtservices.
                                         nextElement();

            // push the fidDB into to each service ...

            pubSvc.setFidDb(_fidDb);

            // ... and tell each service that it cannot be used.
            // Directly set the Publisher inactive and notify them as well

            pubSvc.indicateInactive(_errorText);

            pubSvc.pubNotifyInactive(_errorText);
        }
    }

    /**
     * Stores the dictionary, hands it to each service, and validates access for the active ones. A
     * service is marked initialized only if it is still active after validation and the session is
     * connected.
     */
    public void processFidDbComplete(FidDb fidDb) {
        _fidDb = fidDb;

        Enumeration rtservices = _rImplSvcPool.elements();

        while (rtservices.hasMoreElements()) {
            SSLPubRecordService pubSvc = (SSLPubRecordService) rtservices.
                                         nextElement();
            pubSvc.setFidDb(_fidDb);

            if (pubSvc.active()) {
                _pubValidator.validateAccess(pubSvc);
            }

            // indicate the initialization is complete and
            // let the service know it can change it's " init " status
            if (pubSvc.active() && isConnected() && _fidDb != null) {
                pubSvc.pubNotifyInitialized();
            }
        }
    }

    public SSLDacsAccessManager getDacsManager() {
        return _permManager;
    }

    public PageService getPageService(String serviceName) {
        return null;
    }

    public PageServicePool getPageServicePool() {
        return null;
    }

    public synchronized RTRecordServicePool getRecordImplServicePool() {
        return _rImplSvcPool;
    }

    public synchronized RTRecordService getRecordService(String serviceName) {
        return null;
    }

    /**
     * Find or instantiate a publishing record service for the specified
     * service name.
     * @param serviceName The name of the service.
     * @return An RTRecordServiceImpl.
     */
    public RTRecordServiceImpl getRecordServiceImpl(String serviceName) {
        // A service created here is marked initialized at once if the dictionary has already
        // arrived on a live connection; otherwise processFidDbComplete does that later.
        SSLPubRecordService service = (SSLPubRecordService) _rImplSvcPool.
                                      service(serviceName);

        if (service == null) {

            service = new SSLPubRecordService(_instanceId, serviceName, this,
                                              _configDb);

            service.setFidDb(_fidDb);

            if (isConnected() && _fidDb != null) {
                service.pubNotifyInitialized();
            }

            _rImplSvcPool.put(service);
        }

        return service;
    }

    public synchronized RTRecordServicePool getRecordServicePool() {
        return null;
    }

    public RTRecordService getSnapRecordService(String serviceId) {
        return null;
    }

    public RTRecordServicePool getSnapRecordServicePool() {
        return null;
    }

    /**
     * The pool accessor is called first, and the lookup is made only when _tsSvcPool is set, so
     * this otherwise returns null.
     */
    public synchronized TimeSeriesService getTimeSeriesService(String serviceId) {
        getTimeSeriesServicePool();
        return (_tsSvcPool != null) ? _tsSvcPool.service(serviceId) : null;
    }

    public synchronized TimeSeriesServicePool getTimeSeriesServicePool() {
        return null;
    }

    public SSLSourceMount sourceMount() {
        return _sourceMount;
    }

    public PubPermValidator getPubValidator() {
        return _pubValidator;
    }

    /**
     * The interval is in seconds, with a default of "10"; the connection thread multiplies it by
     * 1000 for its sleep.
     */
    protected void readConfiguration() {
        _reconnectInterval = _configDb.variable(_instanceId,
            "reconnectInterval",
            "10").toInteger();
    }

    /**
     * Runs the publish permission check again for every service in the pool without changing
     * connection state.
     */
    public void revalidateConnection() {
        if (_rImplSvcPool != null) {
            Enumeration sources = _rImplSvcPool.elements();
            while (sources.hasMoreElements()) {
                SSLPubRecordService source = (SSLPubRecordService) sources.
                                             nextElement();
                _pubValidator.validateAccess(source);
            }
        }
    }


    protected boolean _isConnected;

    protected RTRecordServicePoolImpl _rImplSvcPool;
    protected TimeSeriesServicePool _tsSvcPool;

    protected SSLSourceMount _sourceMount;
    protected SSLDacsAccessManager _permManager;
    protected SSLConnectionThread _sslConnectionThread;

    /**
     * Starts true and is cleared only when the connection thread's loop ends, so it stays true if
     * that thread was never started.
     */
    protected boolean _isPending = true;

    protected PubPermValidator _pubValidator;

    SapiPublishServer _server;

    boolean _jniInitialized = false;

    protected static final String DFLT_EVENT_QUEUE_SLEEP_TIME = "1";

}
