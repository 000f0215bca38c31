/*
 * Client-side session that lazily creates and caches one pool per service kind (real-time,
 * snapshot, page, insert, time series). It hands out named services by get-or-create: a missing
 * service is built, put in its pool and enabled, and later calls with the same name return the
 * pooled instance. The constructor builds the event queue from configuration and passes it to the
 * SapiClientConnection. Time series classes are loaded by reflection, are switched off through the
 * ts1 variable, and are built on the snapshot record pool. cleanup tears down the pools, then the
 * connection, then the base session.
 */
package com.selnono.sfc.ssl;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.ServerClient;
import com.selnono.sfc.Session;
import com.selnono.sfc.historical.TimeSeriesServicePoolImpl;
import com.selnono.sfc.historical.general.TimeSeriesService;
import com.selnono.sfc.historical.general.TimeSeriesServicePool;
import com.selnono.sfc.inserts.general.InsertService;
import com.selnono.sfc.inserts.general.InsertServicePool;
import com.selnono.sfc.page.general.PageService;
import com.selnono.sfc.page.general.PageServicePool;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServicePool;
import com.selnono.sfc.ssl.inserts.SSLInsertService;
import com.selnono.sfc.ssl.inserts.SSLInsertServicePool;
import com.selnono.sfc.ssl.page.SSLPageService;
import com.selnono.sfc.ssl.page.SSLPageServicePool;
import com.selnono.sfc.ssl.realtime.SSLRTRecordService;
import com.selnono.sfc.ssl.realtime.SSLRTRecordServicePool;
import com.selnono.sfc.ssl.realtime.SSLSnapRecordService;
import com.selnono.sfc.ssl.realtime.SSLSnapRecordServicePool;
import com.selnono.sfc.ssl.sub.SSLLayer;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;

import java.lang.reflect.Constructor;

public class SSLClientConnection extends Session {
    SSLRTRecordServicePool _pool;
    SSLPageServicePool _pSvcPool;
    SSLInsertServicePool _iSvcPool;
    protected SSLSnapRecordServicePool _snapRecSvcPool;
    SapiClientConnection _connection;
    protected TimeSeriesServicePoolImpl _tsSvcPool;
    protected static final String DFLT_EVENT_QUEUE_SLEEP_TIME = "1";

    public SSLClientConnection(ObjectId id, ConfigDb configDb) {
        super(id, configDb);
        // Defaults to "poll" when not configured; the queue must exist before the connection,
        // which is given it.
        String eventMechanism = _configDb.variable(_instanceId, "eventMechanism", "poll").toString();
        _eventQueue = new EventQueue(eventMechanism);
        _connection = new SapiClientConnection(id, _eventQueue, configDb);
    }

    /**
     * Creates the snapshot pool on first use; getTimeSeriesServicePool passes this pool to the
     * time series pool constructor.
     */
    public RTRecordServicePool getSnapRecordServicePool() {
        if (_snapRecSvcPool == null) {
            _snapRecSvcPool = new SSLSnapRecordServicePool(_instanceId, _configDb, this);
        }
        return _snapRecSvcPool;
    }

    public synchronized RTRecordService getSnapRecordService(String name) {
        SSLSnapRecordServicePool pool = (SSLSnapRecordServicePool)this.getSnapRecordServicePool();
        // The lookup uses the field directly, which the previous call has just ensured is set.
        SSLSnapRecordService snapRecSvc = (SSLSnapRecordService) _snapRecSvcPool.service(name);
        if (snapRecSvc == null) {
            snapRecSvc = new SSLSnapRecordService(_instanceId, _configDb, name,this);
            pool.put(snapRecSvc);
            snapRecSvc.enable();
        }
        return snapRecSvc;
    }

    public synchronized PageService getPageService(String name) {
        PageServicePool pool = this.getPageServicePool();
        SSLPageService pageSvc = (SSLPageService)pool.getPageService(name);
        if (pageSvc == null) {
            // Each new page service gets its own SSLLayer bound to this session.
            SSLLayer layer = new SSLLayer(this);
            pageSvc = new SSLPageService(this, layer, name);
            pool.put(pageSvc);
            pageSvc.enable();
        }
        return pageSvc;
    }

    public synchronized PageServicePool getPageServicePool() {
        if (_pSvcPool == null) {
            _pSvcPool = new SSLPageServicePool(_instanceId, this);
        }
        return _pSvcPool;
    }

    public RTRecordService getRecordService(String name) {
        SSLRTRecordService svc;
        RTRecordServicePool pool = this.getRecordServicePool();
        // Locks the pool rather than this object, so the get-or-create is atomic only against
        // other callers that lock the same pool.
        synchronized (pool) {
            svc = (SSLRTRecordService) pool.service(name);
            if (svc == null) {
                svc = new SSLRTRecordService(_instanceId, _configDb, name, this);
                pool.put(svc);
                svc.enable();
            }
        }
        return svc;
    }

    public synchronized RTRecordServicePool getRecordServicePool() {
        if (_pool == null) {
            _pool = new SSLRTRecordServicePool(_instanceId, _configDb, this);
        }
        return _pool;
    }

    public synchronized TimeSeriesService getTimeSeriesService(String name) {
        TimeSeriesServicePool pool = this.getTimeSeriesServicePool();

        // Returns null when the ts1 setting is false or the pool could not be built; ts1 counts as
        // on when unset.
        if (pool == null || !_configDb.variable(_instanceId, "ts1", "True").toBoolean()) {
            return null;
        }
        if (pool.has(name)) {
            return pool.service(name);
        } else {
            // Creating the snapshot service may add a time series service as a side effect, which
            // the next check picks up.
            RTRecordService rService = getSnapRecordService(name);

            // A new snap service is announced to the time series pool, which then already holds
            // a time series service of this name.
            if (pool.has(name)) {
                return pool.service(name);
            }
            if (rService == null) {
                return null;
            } else {
                try {
                    // Builds TS1TimeSeriesService(RTRecordService, String) by reflection; any
                    // failure to load or construct it makes the method return null.
                    Class<?> svcClass = Class.forName("com.selnono.sfc.historical.ts1.TS1TimeSeriesService");
                    Class<?> c = Class.forName("com.selnono.sfc.realtime.general.RTRecordService");
                    Constructor<?> cons = svcClass.getConstructor(c, Class.forName("java.lang.String"));
                    TimeSeriesService svc = (TimeSeriesService) cons.newInstance(rService, name);

                    // Adds without notifying, then passes a TSAddEvent to addEvent, whose run
                    // calls notifyAdded on the pool.
                    _tsSvcPool.putNoNotify(svc);
                    addEvent(new TSAddEvent(svc));
                    return svc;
                } catch (Exception e) {
                    return null;
                }
            }
        }
    }

    public synchronized TimeSeriesServicePool getTimeSeriesServicePool() {
        if (!_configDb.variable(_instanceId, "ts1", "True").toBoolean()) {
            return null;
        }
        // If construction fails, _tsSvcPool stays null, so every later call attempts it again.
        try {
            if (_tsSvcPool == null) {
                Class<?> cl2 = Class.forName("com.selnono.sfc.historical.ts1.TS1TimeSeriesServicePool");
                Class<?> cl1 = Class.forName("com.selnono.sfc.realtime.general.RTRecordServicePool");
                Constructor<?> cons = cl2.getConstructor(cl1);
                _tsSvcPool = (TimeSeriesServicePoolImpl) cons.newInstance(getSnapRecordServicePool());
            }
            return _tsSvcPool;
        } catch (Exception e) {
            return null;
        }
    }

    public void processConnected(String peer) {
        // Peer and text go to notifyEvent with a fixed code per kind; a connect carries empty
        // text.
        notifyEvent(peer, "", 3);
    }

    public void processConnectionFailure(String peer, String text) {
        notifyEvent(peer, text, 4);
    }

    public void processConnectionInfo(String peer, String text) {
        notifyEvent(peer, text, 5);
    }

    /**
     * This session does not support the server-client operations; all three throw
     * UnsupportedOperationException.
     */
    public void addServerClient(ServerClient client) {
        throw new UnsupportedOperationException("Specified for SSL Publisher only");
    }

    public void dropServerClient(ServerClient client) {
        throw new UnsupportedOperationException("Specified for SSL Publisher only");
    }

    public boolean hasServerClient(ServerClient client) {
        throw new UnsupportedOperationException("Specified for SSL Publisher only");
    }

    @Override
    public boolean isConnected() {
        return _connection.isConnected();
    }

    public EventQueue getEventQueue() {
        return _eventQueue;
    }

    public void cleanup() {

        // The time series pool is built on the snapshot pool, so it is cleaned first; the record
        // pools are disabled before their cleanup.
        if (_tsSvcPool != null) {
            _tsSvcPool.cleanup();
            _tsSvcPool = null;
        }

        if (_pool != null) {
            _pool.disable();
            _pool.cleanup();
            _pool = null;
        }
        if (_snapRecSvcPool != null) {
            _snapRecSvcPool.disable();
            _snapRecSvcPool.cleanup();
            _snapRecSvcPool = null;
        }
        if (_iSvcPool != null) {
            _iSvcPool.cleanup();
            _iSvcPool = null;
        }
        if (_pSvcPool != null) {
            _pSvcPool.cleanup();
            _pSvcPool = null;
        }
        // Config and instance id are cleared before the connection and base session are cleaned
        // up.
        _configDb = null;
        _instanceId = null;
        _connection.cleanup();
        _connection = null;
        super.cleanup();
    }

    public SapiClientConnection sapiClientConnection() {
        return _connection;
    }

    public synchronized InsertService getInsertService(String name) {
        InsertServicePool pool = this.getInsertServicePool();
        SSLInsertService iSvc = (SSLInsertService) pool.service(name);
        if (iSvc == null) {
            iSvc = new SSLInsertService(_instanceId, name, _configDb, this);
            pool.put(iSvc);
            iSvc.enable();
        }
        return iSvc;
    }

    public synchronized InsertServicePool getInsertServicePool() {
        if (_iSvcPool == null) {
            _iSvcPool = new SSLInsertServicePool(this, _instanceId, _configDb, "sslsvcpool");
        }
        return _iSvcPool;
    }

    /**
     * Runs notifyAdded on whatever _tsSvcPool holds when run executes, not when the event was
     * created.
     */
    class TSAddEvent implements Runnable {
        TimeSeriesService _service;

        TSAddEvent(TimeSeriesService service) {
            _service = service;
        }

        public void run() {
            _tsSvcPool.notifyAdded(_service);
        }
    }
}
