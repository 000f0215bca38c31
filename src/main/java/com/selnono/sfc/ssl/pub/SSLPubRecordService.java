package com.selnono.sfc.ssl.pub;

import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplClientEQAdapter;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplInteractiveClientEQAdapter;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;
import com.selnono.sfc.realtime.general.RTRecordServiceImplInteractiveClient;
import com.selnono.sfc.ssl.SSLServerConnection;
import com.selnono.sfc.util.impl.MessageStatHandler;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * Implementation of the RTRecordService for the data provider side.
 * This class also manages interactive channel requests and responses.
 * <P>
 * <B>Note: </B>Data/message tracing can be enabled with the
 * <I>traceItemMessages</I> variable of the service instance object. If the <I>dumpMessages</I> variable is enabled then, in addition
 * to tracing messages, the messages are also dumped in hex format.
 * The default values for both variables is disabled.
 * Messages are also rate traced with the default rate being
 * 0 which disables rate tracing. The <I>traceMessageRate</I>
 * variable is used to enable message rate tracing.
 */
public class SSLPubRecordService
    extends RTRecordServiceImplEx
{
    /**
     * Constructs this class.
     *
     * @param id the parent object Id
     * @param name the service name
     * @param connection the SSLServerConnection for this service
     * @param configDb the Configuration Database
     */
    public SSLPubRecordService(ObjectId id, String name, SSLServerConnection connection, ConfigDb configDb)
    {
        super(name);
        _connection = connection;
        _instanceId = new ObjectId(id,name);
        _configDb = configDb;
        _ImplEQAdapter = new Hashtable();
        _InteractiveEQAdapter = new Hashtable();

        // The configuration must be read before the rate check below, because _traceMessageRate
        // comes from it. When the rate is 0, _cacheMessageStats stays null, so callers test
        // traceMessageRate() > 0 before using cacheMessageStats().
        readConfiguration();

        if (_traceMessageRate > 0) {
            // The label order must match TRACE_MESSAGE_IMAGE..TRACE_MESSAGE_CLOSE (0..4), because
            // those constants are used as indices into these stats.
            String [] msgLabels =  {"cache_image","cache_update","cache_status","cache_open","cache_close"};
            _cacheMessageStats = new MessageStatHandler(_instanceId,msgLabels.length,msgLabels,
                _aggregateTraceMessageRateOutput,_traceMessageRate);

        }

        // The service starts out stale. While it is stale, the indicateGroup* methods return
        // without doing anything.
        indicateStale("Service not initialized. Wait...");

        // This formatter uses a US-locale decimal point and exactly one fraction digit, e.g. 12
        // gives "12.0" and 3.14159 gives "3.1".
        _nf = NumberFormat.getInstance(Locale.US);
        _nf.setMinimumFractionDigits(1);
        _nf.setMaximumFractionDigits(1);
        setPartialRecordSupported(false);
        // Access validation is the last step, so it sees a fully configured service.
        _connection.getPubValidator().validateAccess(this);
    }

    /**
     * Cleans up this class.
     */
    protected void cleanup()
    {
        // After cleanup the field database is null, so a client added later gets no initialized
        // callback.
        _configDb = null;
        _fidDb = null;
    }

    /**
     * Reads the configuration for this class.
     */
    protected void readConfiguration()
    {
        // tracing flags
        _traceItemMessages = _configDb.variable(_instanceId,"traceItemMessages","False").toBoolean();
        _dumpMessages = _configDb.variable(_instanceId,"dumpMessages","False").toBoolean();
        _traceMessageRate = _configDb.variable(_instanceId,"traceMessageRate","0").toInteger();
        _aggregateTraceMessageRateOutput = _configDb.variable(_instanceId,"aggregateTraceMessageRateOutput","True").toBoolean();

        // The defaults are an open limit of 500 and a group id of 1.
        _serviceOpenLimit = _configDb.variable(_instanceId,"serviceOpenLimit","500").toInteger();
        _groupId = _configDb.variable(_instanceId,"groupId","1").toInteger();
    }
    //overrides from RTRecordServiceImplEx
    /**
     * Supports adding unique clients to the underlying notifier.
     * Unless the connection is pending, an indicateServiceInactive() callback
     * is notified to the client if the service is not active, otherwise an
     * indicateServiceInitialized() callback if the Field Database has been set.
     *
     * @param recordServiceImplClient  the client to be added
     */
    public synchronized void addClient(RTRecordServiceImplClient recordServiceImplClient)
    {
        // Each client is wrapped so its callbacks are delivered on the connection's event queue.
        // The map from the caller's client to its wrapper lets hasClient and dropClient find it.
        // Adding the same client again replaces the map entry with a new wrapper.
        RTRecordServiceImplClientEQAdapter eqAdapter = new RTRecordServiceImplClientEQAdapter(recordServiceImplClient,_connection.getEventQueue());
        super.addClient(eqAdapter);
        _ImplEQAdapter.put(recordServiceImplClient,eqAdapter);

        // While the connection is pending, no initial callback is sent. Otherwise an inactive
        // service reports inactive with its text, and an active one reports initialized only once
        // a field database is set. An active service without one sends nothing.
        if ( !_connection.isPending() ) {
            if ( !active() ) {
                eqAdapter.processServiceInactive(this,text());
            } else if ( (_fidDb != null) ) {
                eqAdapter.processServiceInitialized(this);
            }
        }

    }
    /**
     * Retrieves the status of client.
     *
     * @param recordServiceImplClient the client to be checked
     * @return true if the client exists
     */
    public synchronized boolean hasClient(RTRecordServiceImplClient recordServiceImplClient)
    {
        // The lookup uses the caller's client. A client that was never added passes null to the
        // base class.
        return super.hasClient((RTRecordServiceImplClientEQAdapter)_ImplEQAdapter.get(recordServiceImplClient));
    }

    /**
     * Drops the client.
     *
     * @param recordServiceImplClient the client to be dropped
     */
    public synchronized void dropClient(RTRecordServiceImplClient recordServiceImplClient)
    {
        // The map entry is removed along with the drop.
        super.dropClient((RTRecordServiceImplClientEQAdapter)_ImplEQAdapter.remove(recordServiceImplClient));
    }

    /**
     * Supports adding unique interactive clients to the underlying notifier.
     *
     * @param interactiveClient the client to be added
     */
    public synchronized void addClient(RTRecordServiceImplInteractiveClient
        interactiveClient)
    {
        // Unlike record-service clients, interactive clients get no initial status callback.
        RTRecordServiceImplInteractiveClientEQAdapter
            eqAdapter = new RTRecordServiceImplInteractiveClientEQAdapter(
                interactiveClient,_connection.getEventQueue());
        super.addClient(eqAdapter);
        _InteractiveEQAdapter.put(interactiveClient,eqAdapter);
    }

    /**
     * Retrieves the status of a client.
     *
     * @param interactiveClient the client to be checked
     * @return true if the interactive client exists
     */
    public synchronized boolean hasClient(RTRecordServiceImplInteractiveClient
        interactiveClient)
    {
        return super.hasClient((RTRecordServiceImplInteractiveClientEQAdapter)_InteractiveEQAdapter.get(interactiveClient));
    }

    /**
     * Drops an interactive client.
     *
     * @param interactiveClient the client to be dropped
     */
    public synchronized void dropClient(RTRecordServiceImplInteractiveClient
        interactiveClient)
    {
        super.dropClient((RTRecordServiceImplInteractiveClientEQAdapter)_InteractiveEQAdapter.remove(interactiveClient));
    }

    /**
     * Creates the SSLPubServiceRecord.
     *
     * @param service the service involved
     * @param symbol the item symbol
     * @return the new SSLPubServiceRecord
     */
    protected RTRecordImplEx createRecordInstance(RTRecordServiceImplEx service, String symbol)
    {
        // Each new record is offered to every mounted session whose service of this name is
        // non-interactive. Interactive sessions are not told here.
        SSLPubServiceRecord pubServiceRecord =
            new SSLPubServiceRecord(service,symbol);
        Enumeration enuSessions = _connection.sourceMount().sessions();
        while ( enuSessions != null && enuSessions.hasMoreElements() ) {
            SSLSourceSession sourceSession=null;
            try {
                sourceSession = (SSLSourceSession) enuSessions.nextElement();
            } catch (NoSuchElementException nse) {
                // A session that vanished during enumeration is skipped, and the loop condition is
                // checked again.
                continue;
            }
            SSLSourceSessionService sourceSessionService = sourceSession.service(name());
            if ( sourceSessionService != null && sourceSessionService.isNonInteractive() )
                sourceSessionService.processRecordAdded(pubServiceRecord);
        }

        return pubServiceRecord;

    }

    /**
     * Indicates the service is inactive.
     *
     * @param text explanatory text
     */
    public synchronized void indicateInactive(String text)
    {
        // The base state is changed first, then every record is told. Every element must be an
        // SSLPubServiceRecord, or the cast throws.
        super.indicateInactive(text);

        Enumeration enuRecords = elements();
        while (enuRecords != null && enuRecords.hasMoreElements())
            ((SSLPubServiceRecord)enuRecords.nextElement()).pubNotifyInactive(text);

    }

    /**
     * Indicates group information is available.
     *
     * @param groupInfo the group information that is available
     */
    public synchronized void indicateGroupInfo(String groupInfo)
    {
        // Group indications are dropped while the service is stale, including the initial stale
        // state set in the constructor.
        if ( super.stale() ) {
           return;
        }

        // The base class records the group info first. It is then fanned out to every session
        // carrying this service, interactive or not.
        super.indicateGroupInfo(groupInfo);
        Enumeration enuSessions = _connection.sourceMount().sessions();
        while ( enuSessions != null && enuSessions.hasMoreElements() ) {
            SSLSourceSession sourceSession=null;
            try {
                sourceSession = (SSLSourceSession) enuSessions.nextElement();
            } catch (NoSuchElementException nse) {
                continue;
            }

            SSLSourceSessionService sourceSessionService =
                sourceSession.service(name());
            if (sourceSessionService != null)
                sourceSessionService.processGroupInfo(this,groupInfo);
        }
    }

    /**
     * Indicates that group information is not stale.
     *
     * @param groupInfo the group information that is not stale
     */
    public synchronized void indicateGroupNotStale(String groupInfo)
    {
        // The same stale guard applies as in indicateGroupInfo.
        if ( super.stale() )
           return;

        super.indicateGroupNotStale(groupInfo);
        Enumeration enuSessions = _connection.sourceMount().sessions();
        while ( enuSessions != null && enuSessions.hasMoreElements() ) {
            SSLSourceSession sourceSession=null;
            try { sourceSession = (SSLSourceSession) enuSessions.nextElement(); }
            catch (NoSuchElementException nse) { continue; }

            SSLSourceSessionService sourceSessionService =
                sourceSession.service(name());
            if ( sourceSessionService != null )
                sourceSessionService.processGroupNotStale(this,groupInfo);
        }
    }

    /**
     * Indicates that group information is stale.
     *
     * @param groupInfo the group information that is stale
     */
    public synchronized void indicateGroupStale(String groupInfo)
    {
        // The same stale guard applies as in indicateGroupInfo.
        if ( super.stale() )
           return;

        super.indicateGroupStale(groupInfo);
        Enumeration enuSessions = _connection.sourceMount().sessions();
        while ( enuSessions != null && enuSessions.hasMoreElements() ) {
            SSLSourceSession sourceSession=null;
            try { sourceSession = (SSLSourceSession) enuSessions.nextElement();
            } catch (NoSuchElementException nse) { continue; }

            SSLSourceSessionService sourceSessionService =
                sourceSession.service(name());
            if ( sourceSessionService != null )
                sourceSessionService.processGroupStale(this,groupInfo);
        }
    }

    /**
     * Indicates that group information is stale but now recovered.
     *
     * @param groupInfo the group information that is stale but now recovered
     */
    public synchronized void indicateGroupInactiveRecover(String groupInfo)
    {
        // The same stale guard applies as in indicateGroupInfo.
        if ( super.stale() )
           return;

        super.indicateGroupInactiveRecover(groupInfo);
        Enumeration enuSessions = _connection.sourceMount().sessions();
        while ( enuSessions != null && enuSessions.hasMoreElements() ) {
            SSLSourceSession sourceSession=null;
            try { sourceSession = (SSLSourceSession) enuSessions.nextElement();
            } catch (NoSuchElementException nse) { continue; }

            SSLSourceSessionService sourceSessionService =
                sourceSession.service(name());
            if ( sourceSessionService != null )
                sourceSessionService.processGroupInactiveRecover(this,groupInfo);
        }
    }

    /**
     * Passes the insert request to the interactive clients, or fails it if there are none.
     *
     * @param request the insert request received
     */
    public synchronized void notifyInsertRequest(SSLPubInsertRequest request)
    {
        if (_traceItemMessages) {
            // Hex data is added to the trace only when dumpMessages is also enabled.
            String logMsg = "Insert received.\n" + request.dump(_dumpMessages);
            Trace.log(_instanceId,1,logMsg);
        }
        // A single command object is reused for every request, so it is loaded just before each
        // notification. With no interactive clients, the request is failed at once with text
        // naming the service.
        if ( _interactivePubNotifier.count() > 0 ) {
            _interactivePubInsertRequestCmd.setInsertRequest(request);
            _interactivePubNotifier.notifyClients(_interactivePubInsertRequestCmd);
        } else {
            request.indicateFailed("JSFC service " + name() + " does not support inserts");
        }

    }

    //
    // setters and getters
    //
    /**
     * Sets the Field Database for this class.
     *
     * @param fDb the Field Database to set
     */
    public void setFidDb(FidDb fDb)
    {
        _fidDb = fDb;
    }

    /**
     * Returns the Field Database for this class.
     *
     * @return the Field Database
     */
    public FidDb fidDb()
    {
        return _fidDb;
    }

    /**
     * Returns the configured service open limit.
     *
     * @return the service open limit
     */
    public int serviceOpenLimit()
    {
        return _serviceOpenLimit;
    }

    /**
     * Gets the Group Id for this class.
     *
     * @return the Group Id
     */
    public int groupId()
    {
        return _groupId;
    }

    /**
     * Returns the message rate at which the message rate should be traced.
     *
     * @return the message rate at which the message rate should be traced
     */
    public int traceMessageRate()
    {
        return _traceMessageRate;
    }

    /**
     * Returns the message stats for the cache.
     *
     * @return the message stats for the cache
     */
    public MessageStatHandler cacheMessageStats()
    {
        return _cacheMessageStats;
    }

    //
    // instance data
    //
    protected NumberFormat _nf = null;

    protected Hashtable _ImplEQAdapter;
    protected Hashtable _InteractiveEQAdapter;

    protected ConfigDb  _configDb;
    protected boolean _traceItemMessages;
    protected boolean _aggregateTraceMessageRateOutput;
    protected boolean _dumpMessages;

    protected ObjectId _instanceId;
    protected SSLServerConnection _connection;
    protected int _traceMessageRate;
    protected int _serviceOpenLimit;
    protected int _groupId;
    protected FidDb _fidDb;
    protected MessageStatHandler _cacheMessageStats;

    //Cache message tracing
    public static final int TRACE_MESSAGE_IMAGE=0;
    public static final int TRACE_MESSAGE_UPDATE=1;
    public static final int TRACE_MESSAGE_STATUS=2;
    public static final int TRACE_MESSAGE_OPEN=3;
    public static final int TRACE_MESSAGE_CLOSE=4;

}
