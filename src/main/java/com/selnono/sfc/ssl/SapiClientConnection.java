/*
 * Manages one subscriber connection to an SSL server for several registered clients and many
 * services, and routes inbound messages to them. Configuration is read at construction. connect()
 * builds the subscriber, fills the mount options and queues the mount. All subscriber work
 * (mounting, posting messages, teardown) runs as SapiSubscriberCmd objects on the shared
 * EventQueue. Server callbacks arrive through processConnected, processDisconnected and
 * processDataReceived, which load the field dictionary, keep the SSLSourceTable of announced
 * services current and fan messages out to proxy and insert services held in per-name vectors.
 * Item interest is tracked per service and item so that sinkClose posts a close only when the last
 * interested client leaves, and cleanup() releases everything before disconnecting.
 */
package com.selnono.sfc.ssl;

import com.selnono.dacs.jDacsException;
import com.selnono.dacs.jDacsLock;
import com.selnono.sfc.EventQueue;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.ssl.inserts.SSLInsertService;
import com.selnono.sfc.ssl.inserts.SSLInsertServicePool;
import com.selnono.sfc.ssl.page.SSLPageServicePool;
import com.selnono.sfc.ssl.realtime.SSLRTRecordServicePool;
import com.selnono.sfc.ssl.util.SapiSubscriberFidDbProvider;
import com.selnono.sfc.tib.util.TibMsgFileFidDbProvider;
import com.selnono.sfc.util.impl.FidDbFactory;
import com.selnono.ssl.api.SSL;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.ssl.api.SapiClient;
import com.selnono.ssl.api.SapiException;
import com.selnono.ssl.api.SapiSubscriber;
import com.selnono.ssl.api.SinkMountOptions;
import com.selnono.ssl.api.TransportClient;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The SapiClientConnection provides the connection to the SSL server.
 * It instantiates a SapiSubscriber and hooks itself into it.
 * <p/>
 * Incoming messages are routed to the registered proxy and insert services.
 * <p/>
 * SSLSourceTable keeps track of the services which have been announced.
 * More than one SapiClientConnectionClient can use this
 * SapiClientConnection.
 */
public class SapiClientConnection implements SapiClient {

    /**
     * Read once from the useJni setting. connect() uses it to pick the JNI path, where callbacks
     * go through a SapiClientCmdQueue, or the other path, which uses a shared SSLMsg and a
     * TransportClientCmdQueue.
     */
    boolean _useJni;
    int _ipcTraceFlags;

    boolean _mountTrace;

    /**
     * The four timing values below come from configuration and are passed unchanged to the mount
     * options; readConfiguration raises the maximum retry delay to at least the retry interval.
     */
    int _connectionTimeout;
    int _pingInterval;
    int _connectionRetryInterval;
    int _connectMaxRetryDelay;

    /**
     * The Sapi connection.
     */
    protected SapiSubscriber _sapiSubscriber;

    /**
     * Set only on the non-JNI path of connect(), and cleaned up and dropped by the SS_CLEANUP
     * command.
     */
    protected TransportClient _transportQueue;

    /**
     * Set only on the JNI path, where it wraps this object so that subscriber callbacks run on the
     * event queue.
     */
    protected SapiClient _sapiQueue;

    /**
     * Indicates whether we are connected.
     */
    protected boolean _isConnected;

    /**
     * Requested items: service name to item name to interested client ids
     */
    protected HashMap _requestedClient;

    /**
     * Registered services, by service name.
     */
    protected Hashtable _services;

    /**
     * Insert services are kept here as well as in the per-name vectors of _services. The duplicate
     * check in addInsertService and the matching of insert responses both use this list.
     */
    protected Vector _insertServices;

    /**
     * The user name used for the mount request.
     */
    protected String _mountUserName;

    /**
     * The user's position used for the mount request.
     */
    protected String _mountPosition;

    /**
     * The application key used for the mount request.
     */
    protected String _mountApplKey;

    /**
     * The application id used for the mount request.
     */
    protected String _mountInstanceId;

    /**
     * Instance id of this class for tracing and configuration
     */
    ObjectId _instanceId;

    /**
     * Configuration db
     */
    ConfigDb _configDb;

    /**
     * Connection stuff - used by the mount request
     */
    int _mountVersion;

    String _transportProtocol;

    /**
     * Passed to the mount options, and returned by location() whenever no connected host is known.
     */
    String _serverList;

    /**
     * Host name reported by the subscriber once connected; processDisconnected resets it to null.
     */
    String _connectedServer;

    int _portNumber;

    /**
     * Message object used when not running over JNI.
     */
    SSLMsg _sslMsg;

    String _masterFidFile;

    String _enumTypeFile;

    /**
     * Clients to this connection
     */
    protected ClientNotifier _clientNotifier;

    /**
     * new service command object
     */
    protected SSLConnectionNewServiceCmd _newServiceCmd;

    /**
     * The queue for methods to run synchronized
     */
    protected EventQueue _eventQueue;

    /**
     * The dictionary used for this connection.
     */
    protected SapiSubscriberFidDbProvider _sslFidDbProvider;

    /**
     * All services announced by the server.
     */
    SSLSourceTable _sourceTable;

    /**
     * When true, the dictionary is loaded from files even if the server supports downloading it.
     */
    protected boolean _dictFromFile;

    /**
     * Constructor. Reads the configuration for this instance.
     */
    protected SapiClientConnection(ObjectId instanceId,
                                   EventQueue eventQueue, ConfigDb configDb) {
        // Any exception while building the collections or reading configuration is only printed,
        // so the object is still returned with whatever fields were set up to that point.
        try {
            _instanceId = instanceId;
            _configDb = configDb;
            _eventQueue = eventQueue;

            _services = new Hashtable();
            _insertServices = new Vector();
            _sourceTable = new SSLSourceTable();

            _clientNotifier = new ClientNotifier();

            // One command object is created here and reused for every new-service notification;
            // its service name is overwritten each time.
            _newServiceCmd = new SSLConnectionNewServiceCmd(this);

            readConfiguration();
            // Set after readConfiguration, so the instance id starts empty rather than coming from
            // configuration; setAttributes can replace it.
            _mountInstanceId = "";
            _isConnected = false;
        }

        catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    /**
     * Cleanup
     */
    protected void cleanup() {
        // Each collection is emptied and then released, and the null checks let cleanup run more
        // than once.
        if (_sourceTable != null) {
            _sourceTable.clear();
            _sourceTable = null;
        }
        if (_sslFidDbProvider != null) {
            // Removes this connection's dictionary provider from the factory, so later dictionary
            // lookups no longer reach it.
            FidDbFactory.removeFidDbProvider(_sslFidDbProvider);
            _sslFidDbProvider = null;
        }
        if (_services != null) {
            _services.clear();
            _services = null;
        }
        if (_insertServices != null) {
            _insertServices.clear();
            _insertServices = null;
        }

        if (_sslMsg != null) {
            _sslMsg.cleanup();
            _sslMsg = null;
        }
        if (_newServiceCmd != null) {
            _newServiceCmd.cleanup();
            _newServiceCmd = null;
        }

        // requested items
        if (_requestedClient != null) {
            _requestedClient.clear();
            _requestedClient = null;
        }

        // detach
        _clientNotifier = null;
        // Runs last, after the notifier was cleared above, because the cleanup command releases
        // the event queue only when it finds no notifier.
        disconnect();
    }

    /**
     * A null argument leaves the current value in place, so a caller can change one mount
     * attribute at a time. The values only take effect at the next connect().
     */
    public void setAttributes(String mountUserName, String mountInstanceId, String mountApplKey, String mountPosition) {
        if (null != mountUserName) _mountUserName = mountUserName;
        if (null != mountInstanceId) _mountInstanceId = mountInstanceId;
        if (null != mountApplKey) _mountApplKey = mountApplKey;
        if (null != mountPosition) _mountPosition = mountPosition;
    }


    /**
     * Connected.
     */
    public boolean isConnected() {
        return _isConnected;
    }

    /**
     * Connect, if not connected or connecting already.
     */
    public void connect() {

        // Checking the subscriber as well as the flag stops a second call from building another
        // subscriber while a mount is still in progress. After SS_CLEANUP the subscriber is null
        // again, so connect() can retry.
        if (!_isConnected && _sapiSubscriber == null) {

            _sapiSubscriber = SSL.createSapiSubscriber(_useJni);

            try {
                // On the JNI path the subscriber calls back through a command queue so that
                // callbacks run on the event queue. Otherwise the transport side is queued
                // instead, and this object receives subscriber callbacks directly.
                if (_useJni) {

                    _sapiQueue = new SapiClientCmdQueue(_eventQueue, this);
                    _sapiSubscriber.setSapiSubscriberClient(_sapiQueue);
                } else {

                    // Only this path creates the shared message object, which getSSLMsg then hands
                    // out and SSLConnectionEventCmd inspects on failure.
                    _sslMsg = new SSLMsg();

                    TransportClientCmdQueue transportQueue = new TransportClientCmdQueue(
                            _eventQueue, (TransportClient) _sapiSubscriber);
                    _transportQueue = transportQueue;

                    // set Transport client queue
                    _sapiSubscriber.setTransportClient(transportQueue);

                    // set Sapi subscriber client (don't need a queue)
                    _sapiSubscriber.setSapiSubscriberClient(this);
                }

                // bring up the mount connection
                SinkMountOptions sinkMountOptions = _sapiSubscriber.getSinkMountOptions();

                // install props into sinkMountOptions
                // set/ update mount options here
                sinkMountOptions.setUserName(_mountUserName);
                sinkMountOptions.setApplicationKey(_mountApplKey);
                sinkMountOptions.setPosition(_mountPosition);

                // Each helper sets one numeric mount option and only logs if the subscriber
                // rejects it, so a bad value leaves that option at its default and the mount still
                // goes ahead.
                setInt(sinkMountOptions, (byte) 12, _portNumber);
                setString(sinkMountOptions, (byte) 13, _serverList);
                setInt(sinkMountOptions, (byte) 11, _mountVersion);
                setString(sinkMountOptions, (byte) 6, _mountInstanceId);

                setInt(sinkMountOptions, (byte) 20, _pingInterval);
                setBoolean(sinkMountOptions, (byte) 14, _mountTrace);
                setInt(sinkMountOptions, (byte) 28, _ipcTraceFlags);
                setInt(sinkMountOptions, (byte) 15, _connectionTimeout);
                setInt(sinkMountOptions, (byte) 17, _connectionRetryInterval);
                setInt(sinkMountOptions, (byte) 16, _connectMaxRetryDelay);

                // The mount itself is queued with invokeLater and runs in SapiSubscriberCmd.run; a
                // failure there also ends in disconnect().
                _eventQueue.invokeLater(new SapiSubscriberCmd(SS_SINKMOUNT,
                        sinkMountOptions));

            } catch (SapiException ce) {
                // A failure while wiring the subscriber tears it down again, which leaves the
                // connection free for a later connect().
                disconnect();

                if (Trace.errorEnabled()) {
                    Trace.log(_instanceId, 3, ce.toString());
                }
            }
        }
    }

    /**
     * Wraps the option setter so that one rejected option is logged and does not abort connect();
     * setString and setBoolean below follow the same rule.
     */
    private void setInt(SinkMountOptions sinkMountOptions, byte option, int value) {
        try {
            sinkMountOptions.setInt(option, value);
        } catch (SapiException sapiException) {
            Trace.log("SinkMountOptions", 2, sapiException.getMessage() + "\nThe default value will be used.");
        }
    }

    private void setString(SinkMountOptions sinkMountOptions, byte option, String s) {
        try {
            sinkMountOptions.setString(option, s);
        } catch (SapiException sapiException) {
            Trace.log("SinkMountOptions", 2, sapiException.getMessage() + "\nThe default value will be used.");
        }
    }

    private void setBoolean(SinkMountOptions sinkMountOptions, byte option, boolean value) {
        try {
            sinkMountOptions.setBoolean(option, value);
        } catch (SapiException sapiException) {
            Trace.log("SinkMountOptions", 2, sapiException.getMessage() + "\nThe default value will be used.");
        }
    }

    /**
     * Unconnect from the provider.
     */
    protected void disconnect() {
        // The cleanup command runs through invokeNow rather than invokeLater. The flag is cleared
        // either way, even when nothing was connecting.
        if (_sapiSubscriber != null) { // "connected" or trying to connect
            _eventQueue.invokeNow(new SapiSubscriberCmd(SS_CLEANUP));
        }
        _isConnected = false;
    }

    /**
     * Add a client to the list.
     */
    public void addClient(SapiClientConnectionClient client) {
        _clientNotifier.addClient(client);
    }

    /**
     * Drop a client from the list.
     */
    public void dropClient(SapiClientConnectionClient client) {
        _clientNotifier.dropClient(client);
    }

    /**
     * Does the client exist.
     */
    public boolean hasClient(SapiClientConnectionClient client) {
        return _clientNotifier.hasClient(client);
    }

    /**
     * Add a new proxy client, check to see if it already exists.
     */
    public void addService(SSLProxyService service) {
        // Services are grouped by name. Several proxy services may share one name, and each of
        // them receives the messages for it.
        String name = service.name();

        // A newly added service is told at once whether its name is currently up or stale in the
        // source table, so it does not have to wait for the next service info message.
        if (!hasService(name)) { // ** new service **
            Vector vector = new Vector(5);
            vector.addElement(service);
            _services.put(name, vector);

            // report the known state of the service
            if (!_sourceTable.isStale(name)) // synchronised
            {
                service.indicateSync("Service is up");
            } else {
                service.indicateStale("Service is stale");
            }
        } else {
            Vector vector = service(name);
            // Adding the same object twice is ignored, and that object is not told the state
            // again.
            if (!vector.contains(service)) {
                vector.addElement(service);

                Object o = null;

                // report the known state of the service
                if (!_sourceTable.isStale(name)) // synchronised
                {
                    service.indicateSync("Service is up");
                } else {
                    service.indicateStale("Service is stale");
                }
            }
        }
    }

    /**
     * Drop a service from the list.
     */
    public void dropService(SSLProxyService service) {
        // Removes one object. The name entry disappears only when its last service leaves, and
        // that also ends routing of messages for the name.
        String name = service.name();
        Vector vector = service(name);
        vector.removeElement(service);

        if (vector.isEmpty()) {
            _services.remove(name);
        }

        Object o = null;
    }

    /**
     * Add a new insert service, check to see if it already exists.
     */
    public void addInsertService(SSLInsertService service) {
        String name = service.name();

        // The duplicate check uses the insert list. The same object is also placed in the name
        // vector shared with proxy services, so processDataReceived and processServiceInfo reach
        // it too.
        if (!_insertServices.contains(service)) {
            if (!hasService(name)) // new service
            {
                Vector vector = new Vector(5);
                vector.addElement(service);
                _services.put(name, vector);
            } else {
                service(name).addElement(service);
            }

            _insertServices.addElement(service);
            // report the known state of the service
            if (_sourceTable.isStale(name)) {
                // Same state report as addService, with the branches in the opposite order.
                service.indicateStale("Service is stale");
            } else {
                service.indicateSync("Service is up");
            }
        }
    }

    /**
     * Drop a service from the list.
     */
    public void dropInsertService(SSLInsertService service) {
        // dropService accepts an SSLInsertService, so insert services are proxy services. Removing
        // the service from both places keeps the name vector and the insert list consistent.
        dropService(service);
        _insertServices.removeElement(service);
    }

    /**
     * Does the service exist.
     */
    public boolean hasService(String name) {
        return _services.containsKey(name);
    }

    /**
     * Insert service by name, or null if there is none.
     */
    protected SSLInsertService insertService(String name) {
        // Linear scan that returns the first insert service with a matching name. If several share
        // a name, the later ones are never returned here.
        for (int i = 0; i < _insertServices.size(); i++) {
            SSLInsertService service = ((SSLInsertService) _insertServices.elementAt(i));
            if (service.name().equals(name))
                return service;
        }

        return null;
    }

    /**
     * Services registered under the given name, or null.
     */
    protected Vector service(String name) {
        // The vector is the live one held in the table, so callers that add to it or remove from
        // it change the registration directly.
        return (Vector) _services.get(name);
    }

    /* ==========================================================================
     * Synchronising services for the Pools.
     * ========================================================================== */

    public void addServicesForPool(SSLRTRecordServicePool servicepool) {
        // add known record services
        Enumeration names = _sourceTable.getServiceList();

        // Offers each announced record service to the pool, so a pool created after the services
        // were announced still learns of them.
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();

            if (_sourceTable.isRecordService(name)) {
                servicepool.processNewService(this, name);
            }
        }

    }

    /**
     * Same as the record variant, but only for announced page services.
     */
    public void addServicesForPool(SSLPageServicePool servicepool) {
        // add known page services
        Enumeration names = _sourceTable.getServiceList();

        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();

            if (_sourceTable.isPageService(name)) {
                servicepool.processNewService(this, name);
            }
        }
    }

    /**
     * Unlike the record and page variants, this passes on every announced service name with no
     * type filter.
     */
    public void addServicesForPool(SSLInsertServicePool servicepool) {
        // add known insert services
        Enumeration names = _sourceTable.getServiceList();

        while (names.hasMoreElements()) {
            servicepool.processNewService(this, (String) names.nextElement());
        }
    }

    /* ==========================================================================
     * Process callbacks from our connection object
     * ========================================================================== */

    /**
     * Tell the clients the connection is lost.
     */
    public void processDisconnected(String text) {
        // The flag drops before clients are notified, so a client that checks isConnected() during
        // its fault handling already sees false.
        _isConnected = false;
        _clientNotifier.notifyClients(new SSLConnectionEventCmd(this,
                CONN_FAILED,
                text));
        _connectedServer = null;
    }

    /**
     * The dictionary is loaded before the flag is set and clients are told, so clients that react
     * to recovery can use it. If loading throws, clients get a failure event carrying the
     * exception message instead.
     */
    public void processConnected() {
        try {
            loadDictionary();
            _isConnected = true;
            _connectedServer = _sapiSubscriber.getHostName();
            _clientNotifier.notifyClients(new SSLConnectionEventCmd(this,
                    CONN_OK,
                    ""));

        } catch (Exception e) {
            _isConnected = false;
            System.err.println(e.toString());
            _clientNotifier.notifyClients(new SSLConnectionEventCmd(this,
                    CONN_FAILED,
                    e.getMessage()));
        }
    }

    private void loadDictionary() throws SapiException {
        // There are three cases. A dictionary already present in the factory is left alone. A
        // server that can send one gets a SapiSubscriberFidDbProvider, unless dictFromFile forces
        // files. Otherwise a file-based provider built from this instance's configuration is
        // added.
        if (FidDbFactory.hasFidDb(FidDbType.MFEED)) {
            // FidDb was set externally, not loading
        } else {
            if (_sapiSubscriber.isDictionaryDownloadSupported() && !_dictFromFile) {
                // On the first connection the provider is created and registered. On later
                // reconnects the existing one is woken with notify, which needs its monitor, hence
                // the synchronized block.
                if (_sslFidDbProvider == null) {
                    _sslFidDbProvider = new SapiSubscriberFidDbProvider(this);
                    FidDbFactory.addFidDbProvider(_sslFidDbProvider);
                } else {
                    synchronized (_sslFidDbProvider) {
                        _sslFidDbProvider.notify();
                    }
                }
            } else {
                FidDbFactory.addFidDbProvider(
                        new TibMsgFileFidDbProvider(_instanceId, _configDb));
            }
        }
    }

    /**
     * Process a received message: dictionary data goes to the dictionary
     * provider, service info updates the source table, insert responses go to
     * the insert services and everything else goes to the services registered
     * under the message's service name.
     */
    public void processDataReceived(SSLMsg msg) {
        // The order of the tests matters: the two event type checks win over the event class
        // check, and only messages that match none of them go to the services by name.
        if (msg.eventType == 51) {
            if (_sslFidDbProvider != null)
                _sslFidDbProvider.processConfigData(msg);
        } else if (msg.eventType == 45) {
            processServiceInfo(msg);
        } else if (msg.eventClass == 2) {
            processInsertResponse(msg);
        }
        // processes the data here
        else {
            // convert permission list into lock
            if (msg.eventType == 39) {
                // The conversion rewrites the message's data and event type in place before
                // routing, so services receive the lock form rather than the raw permission list.
                convertPermissionStructureToAccessLock(msg);
            }

            // Messages for a name with no registered service are dropped, and null entries in the
            // vector are skipped.
            if (hasService(msg.serviceName)) {
                Vector vector = service(msg.serviceName);

                for (int i = 0; i < vector.size(); i++) {
                    SSLProxyService service =
                            (SSLProxyService) vector.elementAt(i);

                    if (service != null)
                        service.processConnectionMessage(msg);
                }

                Object o = null;
            }
        }
    }

    /**
     * Now distribute the InsertEvent msg to each service...
     */
    private void processInsertResponse(SSLMsg msg) {
        // Every insert service whose name equals the message's service name receives the response,
        // so several services with one name all see it.
        for (int i = 0; i < _insertServices.size(); i++) {
            String serviceName = msg.serviceName;

            SSLInsertService service =
                    (SSLInsertService) _insertServices.elementAt(i);

            if (service.name().equals(serviceName)) {
                service.processConnectionMessage(msg);
            }
        }
    }

    /**
     * Parses the permission bytes described below into a jDacsLock and replaces the message data
     * with the lock's bytes. Worked example: the bytes 'A','B',0,'|',0,2 followed by 0,0,1,2 and
     * 0,0,0,5 (14 bytes in all) give the name "AB", lock type '|' mapped to 1, a count of 2, and
     * the values 258 and 5.
     */
    private void convertPermissionStructureToAccessLock(SSLMsg msg) {
        int i;

        // The byte array holds a null terminated service name, the lock
        // type, a two byte count and that many four byte big endian values.
        byte b[] = msg.data;
        int s;
        int e;
        int pos;
        byte t;
        int n;
        String serviceName = null;

        if (b == null) {
            Trace.log(_instanceId, 3, "permission data is missing");
            return;
        }

        // read the servicename
        s = 0;
        e = 0;

        // Finds the first zero byte; setting i to the length ends the loop there.
        for (i = 0; i < b.length; i++) {
            // null terminated string
            if (b[i] == '\0') {
                e = i;
                i = b.length;
            }
        }
        pos = e + 1;
        // At least the type byte and the two count bytes must follow the name. In the example, pos
        // is 3 and 11 bytes remain.
        if (b.length - pos < 3) {
            Trace.log(_instanceId, 3, "permission data is too short");
            return;
        }
        // This String constructor takes a high byte (0 here), an offset s and a count e, so the
        // name is made from bytes 0 to e-1.
        serviceName = new String(b, s, 0, e);
        t = b[pos++];

        // next read the size of the array
        int size = ((b[pos++] & 0xff) * 256) + (b[pos++] & 0xff);

        // Each value needs four bytes. In the example, 2 values need 8 of the 8 bytes left after
        // pos 6; a shorter array is rejected here, before the reading loop.
        if (size * 4 > b.length - pos) {
            Trace.log(_instanceId, 3, "permission data is too short");
            return;
        }

        byte accessLockType = t;

        try {
            // The characters '|' and '&' map to lock types 1 and 2; any other byte is handed to
            // jDacsLock unchanged.
            if (accessLockType == '|') {
                accessLockType = 1;
            } else if (accessLockType == '&') {
                accessLockType = 2;
            }

            jDacsLock acl = new jDacsLock(accessLockType);

            acl.SetServiceName(serviceName);
            acl.SetServiceID(1); // always 1

            for (i = 0; i < size; i++) {
                // Assembles one value from four bytes, most significant first. Masking with 0xff
                // stops negative bytes from sign-extending; for example, 0,0,1,2 gives 256+2 =
                // 258.
                n = ((b[pos++] & 0xff) << 24) +
                        ((b[pos++] & 0xff) << 16) +
                        ((b[pos++] & 0xff) << 8) +
                        ((b[pos++] & 0xff) << 0);
                acl.append(n);
            }

            // Data and event type are replaced only on success. On a jDacsException the message
            // keeps its original bytes and type and is still routed.
            msg.setData(acl.toByteArray());
            msg.eventType = 24;
        }

        catch (jDacsException je) {
            Trace.log(_instanceId, 3, "jDacsException");
        }
    }

    /**
     * Service info callback: updates the source table and the registered
     * services.
     */
    private void processServiceInfo(SSLMsg msg) {
        Object o = null;

        String name;

        // The item name, when present, names the service; otherwise the message's own service name
        // is used.
        if (msg.itemName != null) {
            name = msg.itemName;
        } else {
            // service name is used instead
            name = msg.serviceName;
        }

        // A default text is filled in only for states 1 and 0 when none was sent. Any other state
        // keeps a null text, and that null still reaches indicateStale.
        if (msg.text == null) {
            // set the msg with the correct status state
            if (msg.statusState == 1) {
                msg.text = "Service Up";
            } else if (msg.statusState == 0) {
                msg.text = "Service Down";
            }
        }

        // update source table
        if (!_sourceTable.hasService(name)) {
            // The first sight of a name adds it to the source table and notifies every client
            // through the shared new-service command, whose name field is set just before.
            _sourceTable.addService(name, msg.statusState, msg.dataTypeFormat);
            _newServiceCmd._serviceName = name;
            _clientNotifier.notifyClients(_newServiceCmd);
        } else {
            _sourceTable.updateService(name, msg.statusState);
        }

        // update actual dependants
        if (hasService(name)) {
            Vector vector = service(name);

            for (int i = 0; i < vector.size(); i++) {
                SSLProxyService service =
                        (SSLProxyService) vector.elementAt(i);

                // State 1 marks each service under the name as synchronised; every other state
                // marks it stale.
                if (msg.statusState == 1) {
                    service.indicateSync(msg.text);
                } else {
                    service.indicateStale(msg.text);
                }
            }
        }
    }


    /**
     * Register a client as interested in a specific item.
     */
    public void addInterestedClient(String serviceName, String itemName, Byte clientId) {
        // The outer map is created lazily, and sinkClose sets it back to null once it is empty, so
        // it is null whenever no interest is held.
        if (_requestedClient == null) {
            _requestedClient = new HashMap();
        }
        ArrayList clients = null;
        HashMap requestedItems = null;
        if (_requestedClient.containsKey(serviceName)) {
            requestedItems = (HashMap) _requestedClient.get(serviceName);
            if ((clients = (ArrayList) requestedItems.get(itemName)) != null)//already someone register for that item
            {
                // A client that registers twice for one item is kept only once.
                if (!clients.contains(clientId)) clients.add(clientId);
            } else {
                // item not found, add new one
                ArrayList newClient = new ArrayList(3);
                newClient.add(clientId);
                requestedItems.put(itemName, newClient);
            }
        } else {
            // case: service not found
            requestedItems = new HashMap();
            clients = new ArrayList(3);
            clients.add(clientId);
            requestedItems.put(itemName, clients);
            _requestedClient.put(serviceName, requestedItems);
        }
    }

    /**
     * Posts an item request for the given service and item.
     */
    public synchronized void sinkOpen(String serviceName, String itemName, boolean isStreaming) {
        // The request methods are synchronized on this connection, so concurrent callers fill and
        // post their messages one at a time. Null names are logged and rejected before any message
        // is taken.
        if (serviceName == null) {
            Trace.log(_instanceId, 3, "service name is invalid");
            return;
        }
        if (itemName == null) {
            Trace.log(_instanceId, 3, "item name is invalid");
            return;
        }

        // A streaming request gets request type 0 and request id 2; a non-streaming request gets
        // type 2 and id 1.
        int requestType = isStreaming ? 0 : 2;

        SSLMsg sslMsg = _sapiSubscriber.getSSLMsg();
        sslMsg.eventType = 35;
        sslMsg.serviceName = serviceName;
        sslMsg.itemName = itemName;
        sslMsg.requestType = requestType;
        sslMsg.requestId = (requestType == 2) ? 1 : 2;
        sslMsg.priorityClass = 1;
        sslMsg.priorityCount = 1;

        // This only queues the request. Interest must be recorded separately through
        // addInterestedClient, because sinkClose closes only items found there.
        postSSLMsg(sslMsg);

    }

    /**
     * Drops the client's interest in an item and closes the item once no
     * client is left.
     */
    public synchronized void sinkClose(String serviceName, String itemName, Byte clientId) {
        if (serviceName == null) {
            Trace.log(_instanceId, 3, "service name is invalid");
            return;
        }
        if (itemName == null) {
            Trace.log(_instanceId, 3, "item name is invalid");
            return;
        }

        ArrayList clientList = null;
        HashMap requestedItems = null;
        if (_requestedClient != null)
            if (_requestedClient.containsKey(serviceName)) {
                requestedItems = (HashMap) _requestedClient.get(serviceName);
                if ((clientList = (ArrayList) requestedItems.get(itemName)) != null)//someone register for that item
                {
                    // Example: clients 1 and 2 on one item. Closing for 1 leaves [2] and posts
                    // nothing. Closing for 2 empties the list, posts the close message and removes
                    // the item, then removes the service entry and finally the whole map if they
                    // become empty.
                    if (clientList.contains(clientId)) {
                        // clientId is a Byte object, so this call is remove(Object), which removes
                        // by equality, not remove(int), which removes by index.
                        clientList.remove(clientId);
                        if (clientList.size() == 0) {
                            SSLMsg sslMsg = _sapiSubscriber.getSSLMsg();
                            sslMsg.serviceName = serviceName;
                            sslMsg.itemName = itemName;
                            sslMsg.eventType = 26;
                            postSSLMsg(sslMsg);
                            // clean up
                            requestedItems.remove(itemName);
                            if (requestedItems.isEmpty()) {
                                _requestedClient.remove(serviceName);
                                if (_requestedClient.isEmpty())
                                    _requestedClient = null;
                            }
                        }

                    }
                }
            }

    }

    /**
     * Insert calls.
     */
    public synchronized void insert(String serviceName, String itemName,
                                    int immediateTaskId, byte[] buffer) {
        if (serviceName == null) {
            Trace.log(_instanceId, 3, "service name is invalid");
            return;
        }
        if (itemName == null) {
            Trace.log(_instanceId, 3, "item name is invalid");
            return;
        }
        SSLMsg sslMsg = _sapiSubscriber.getSSLMsg();

        sslMsg.eventType = 36;
        sslMsg.serviceName = serviceName;
        sslMsg.itemName = itemName;
        sslMsg.requestId = immediateTaskId;
        sslMsg.data = buffer;
        // The length is taken from the buffer, so the whole array is sent as the insert data.
        sslMsg.dataLength = buffer.length;
        postSSLMsg(sslMsg);
    }

    /**
     * Returns null before connect() and after the cleanup command has run.
     */
    public SapiSubscriber sapi() {
        return _sapiSubscriber;
    }

    /* ==========================================================================
     * Configuration
     * ========================================================================== */

    public void addURL(int version, String transportProtocol,
                       String serverList, int portNumber) {
        // Overrides the configured connection values; like setAttributes, these only affect the
        // next connect().
        _mountVersion = version;
        _transportProtocol = transportProtocol;
        _serverList = serverList;
        _portNumber = portNumber;
    }

    /**
     * Read the configuration.
     */
    protected void readConfiguration() {
        // Every setting has a default, so a missing key never leaves a field unset; the instance
        // id scopes each lookup.
        _transportProtocol = _configDb.variable(_instanceId, "transportProtocol", "tcp").toString();
        _serverList = _configDb.variable(_instanceId, "serverList", "localhost").toString();
        _portNumber = _configDb.variable(_instanceId, "portNumber", "8101").toInteger();

        _mountUserName = _configDb.variable(_instanceId, "username", "").toString();
        _mountApplKey = _configDb.variable(_instanceId, "application", "").toString();
        _mountPosition = _configDb.variable(_instanceId, "position", "").toString();

        _useJni = _configDb.variable(_instanceId, "useJni", "false").toBoolean();
        _dictFromFile = _configDb.variable(_instanceId, "dictFromFile", "false").toBoolean();

        _mountTrace = _configDb.variable(_instanceId, "mountTrace", "false").toBoolean();
        _ipcTraceFlags = _configDb.variable(_instanceId, "ipcTraceFlags", "0").toInteger();
        _connectionTimeout = _configDb.variable(_instanceId, "connectionTimeout", "10").toInteger();
        _pingInterval = _configDb.variable(_instanceId, "pingInterval", "20").toInteger();
        _connectionRetryInterval = _configDb.variable(_instanceId, "connectionRetryInterval", "5").toInteger();
        _connectMaxRetryDelay = _configDb.variable(_instanceId, "connectMaxRetryDelay", "10").toInteger();
        // Example: a retry interval of 5 and a maximum of 3 give a maximum of 5, so the maximum
        // never falls below the interval.
        if (_connectMaxRetryDelay < _connectionRetryInterval)
            _connectMaxRetryDelay = _connectionRetryInterval;

        String temp = _configDb.variable(_instanceId, "mountVersion", "MOUNT_VERSION_AUTO").toString();

        // The setting names a public constant of the SSL class, which is found by reflection. An
        // empty value, or a name that cannot be found, gives 4.
        if (temp.equals("")) {
            _mountVersion = 4;
        } else {
            try {
                // look up the mount version constant of SSL by its name
                Class sslClass = Class.forName("com.selnono.ssl.api.SSL");
                Field sslField = sslClass.getField(temp);

                // For a static field the object argument is ignored, so the value comes straight
                // from the class constant.
                int val = sslField.getInt(sslField.getClass());
                _mountVersion = val;
            }

            catch (IllegalAccessException e) {
                _mountVersion = 4;
            }

            catch (ClassNotFoundException e) {
                _mountVersion = 4;
            }

            catch (NoSuchFieldException e) {
                _mountVersion = 4;
            }
        }

        // The two file paths are read with fixed defaults.
        _masterFidFile =
                _configDb.variable(_instanceId, "masterFidFile",
                        "/var/triarch/appendix_a").toString();
        _enumTypeFile =
                _configDb.variable(_instanceId, "enumTypeFile",
                        "/var/triarch/enumtype.def").toString();
    }

    public SSLMsg getSSLMsg() {
        // Returns the shared message when not on the JNI path, and a new message per call
        // otherwise.
        return (_sslMsg == null) ? new SSLMsg() : _sslMsg;
    }

    public void postSSLMsg(SSLMsg sslMsg) {
        // Queued with invokeLater; post errors are handled in SapiSubscriberCmd.run and are not
        // returned to the caller.
        _eventQueue.invokeLater(new SapiSubscriberCmd(SS_POSTMSG, sslMsg));
    }

    public SSLSourceTable getSourceTable() {
        return _sourceTable;
    }

    public String location() {
        // Reports the connected host when it is known, and the configured server list otherwise.
        return _connectedServer != null ? _connectedServer : _serverList;
    }

    /**
     * Client notification for connection state. It is executed once per client with that client
     * passed in; it maps CONN_OK to recovery and CONN_FAILED to a fault, and ignores CONN_INFO and
     * any other type.
     */
    class SSLConnectionEventCmd extends ClientNotifierCmd {

        protected SapiClientConnection _connection;

        int _type;

        String _text;

        SSLConnectionEventCmd(SapiClientConnection connection, int type,
                              String text) {
            _connection = connection;
            _type = type;
            _text = text;
        }

        public void execute(Object object) {
            SapiClientConnectionClient client =
                    (SapiClientConnectionClient) object;

            switch (_type) {
                case CONN_INFO:
                    break;

                case CONN_OK:
                    client.processCommsRecovery(_connection);
                    break;

                case CONN_FAILED:
                    // Reads the outer connection's shared message, which exists only on the
                    // non-JNI path. When its event type is 21, its text is logged before each
                    // client hears of the fault.
                    if (_sslMsg != null && _sslMsg.eventType == 21) { //Log all connection failed event
                        Trace.log(_instanceId, 2, _sslMsg.text);
                    }
                    client.processCommsFault(_connection, _text);
                    break;

                default:
                    break;
            }
        }
    }

    /* ==========================================================================
     * Commands run on the event queue
     * ========================================================================== */

    class SapiSubscriberCmd implements Runnable {
        /**
         * One of the SS_ codes below, which picks the branch in run().
         */
        private int _type;
        /**
         * Holds the mount options for SS_SINKMOUNT or the message for SS_POSTMSG; SS_CLEANUP does
         * not use it.
         */
        private Object _subscribeObject;


        public SapiSubscriberCmd(int cmd) {
            _type = cmd;
        }

        public SapiSubscriberCmd(int cmd, Object o) {
            _subscribeObject = o;
            _type = cmd;
        }


        public void run() {
            // Commands still queued after teardown find no subscriber and do nothing.
            if (_sapiSubscriber == null) {
                return;
            }
            switch (_type) {
                case SS_SINKMOUNT:
                    try {
                        _sapiSubscriber.sinkMount((SinkMountOptions) _subscribeObject);
                    } catch (SapiException se) {
                        // A failed mount tears the subscriber down through disconnect(), which
                        // issues a further cleanup command.
                        disconnect();

                        if (Trace.errorEnabled()) {
                            Trace.log(_instanceId, 3, se.toString());
                        }
                    }
                    break;

                case SS_POSTMSG:
                    try {
                        _sapiSubscriber.postMsg((SSLMsg) _subscribeObject);
                    } catch (SapiException e) {
                        // A post failure for event type 50 is passed to the dictionary provider;
                        // all other failures are only logged.
                        if (((SSLMsg) _subscribeObject).eventType == 50) {
                            _sslFidDbProvider.processConfigDataRequestFailed(e.getMessage());
                        } else if (Trace.errorEnabled()) {
                            Trace.log(_instanceId, 3, e.toString());
                        }
                    }
                    break;

                case SS_CLEANUP:
                    // Tears down the event queue (only once cleanup() has detached the clients,
                    // so that a later connect() can retry), then the subscriber, then the
                    // transport queue. After this, connect() finds no subscriber.
                    if (_clientNotifier == null) {
                        _eventQueue.cleanup();
                        _eventQueue = null;
                    }
                    _sapiSubscriber.cleanup();
                    _sapiSubscriber = null;
                    if (_transportQueue != null) {
                        ((TransportClientCmdQueue) _transportQueue).cleanup();
                    }
                    _transportQueue = null;
                    break;
            }

        }
    }

    /**
     * Codes for SapiSubscriberCmd. They are a separate set from the CONN_ codes, so SS_CLEANUP and
     * CONN_OK sharing the value 3 does not clash.
     */
    public static final int SS_SINKMOUNT = 1;
    public static final int SS_POSTMSG = 2;
    public static final int SS_CLEANUP = 3;

    /**
     * Event types for SSLConnectionEventCmd; only CONN_OK and CONN_FAILED lead to a client call.
     */
    public static final int CONN_OK = 3;
    public static final int CONN_FAILED = 4;
    public static final int CONN_INFO = 5;

    public static final Byte RT_RECORD = new Byte((byte) 1);
    public static final Byte SNAP_RECORD = new Byte((byte) 2);
    public static final Byte PAGE_RECORD = new Byte((byte) 3);
}
