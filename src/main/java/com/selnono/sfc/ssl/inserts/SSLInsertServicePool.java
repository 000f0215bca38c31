/*
 * Keeps the insert services reachable over one SSL client session and reacts to connection
 * callbacks. It registers itself as a client of the session's client connection. On a comms fault
 * it marks services stale, on recovery it informs the connection, and it creates a service for
 * each newly announced service name. cleanup detaches it and cleans up every service it holds.
 */
package com.selnono.sfc.ssl.inserts;

import com.selnono.sfc.Session;
import com.selnono.sfc.inserts.InsertServiceImpl;
import com.selnono.sfc.inserts.InsertServicePoolImpl;
import com.selnono.sfc.ssl.SSLClientConnection;
import com.selnono.sfc.ssl.SapiClientConnection;
import com.selnono.sfc.ssl.SapiClientConnectionClient;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

public class SSLInsertServicePool extends InsertServicePoolImpl implements SapiClientConnectionClient {

    protected SSLClientConnection _connection;
    protected boolean _enabled;

    protected ConfigDb _configDb;
    protected ObjectId _instanceId;

    /**
     * The session must be an SSLClientConnection; any other Session type fails the cast with
     * ClassCastException.
     */
    public SSLInsertServicePool(Session session, ObjectId instanceId, ConfigDb configDb, String name) throws IllegalArgumentException {
        super(session, instanceId, configDb, name);
        _instanceId = instanceId;
        _configDb = configDb;
        _connection = (SSLClientConnection) session;

        _connection.sapiClientConnection().addClient(this);
    }

    public boolean isActive() {
        return (_connection != null) && _connection.isConnected();
    }

    public void cleanup() {
        super.cleanup();

        // The pool is detached from the client connection before its services are cleaned up, so
        // no further callbacks reach services that are being torn down.
        _connection.sapiClientConnection().dropClient(this);

        if (_services != null) {
            for (int i = 0; i < _services.size(); i++) {
                SSLInsertService service = (SSLInsertService) _services.elementAt(i);
                if (service != null)
                    service.cleanup();
            }
            _services = null;
        }
    }

    public InsertServiceImpl createServiceInstance(String name) {
        SSLClientConnection session = _connection;
        // New services share this session's instance id and config database and register
        // themselves with the connection in their own constructor.
        return new SSLInsertService(session.getInstanceId(), name, session.getConfigDb(), session);
    }

    /**
     * Callback from the SapiClientConnection
     * <p/>
     * <br/> - update the connection status
     * <br/> - update each service dependant on each source status
     */
    public void processCommsFault(SapiClientConnection scc, String text) {
        _connection.processConnectionFailure(scc.location(), text);
        Trace.log(_instanceId, 1, "processing comms fault, location: " + scc.location());

        // update each service dependent on each source status and update based status
        SSLInsertService service;
        // A service counts as up only if its source is not stale and the pool is still connected;
        // each service that is down and not already stale is marked stale, so a repeated fault
        // does not re-signal it.
        boolean statusUp = false;
        for (int i = 0; i < _services.size(); i++) {
            service = (SSLInsertService) _services.elementAt(i);
            statusUp = (!_connection.sapiClientConnection().getSourceTable().isStale(service.name()))
                    && isActive();
            if ((service != null) && (statusUp == false)) {
                if (service.stale() == false)
                    service.indicateStale("processing comms fault");
            }

        }

    }

    /**
     * Callback from the SapiClientConnection
     * <p/>
     * <br> Notify the connection of comms recovery
     */
    public void processCommsRecovery(SapiClientConnection scc) {
        _connection.processConnected(scc.location());
        Trace.log(_instanceId, 1, "processing comms Recovery, location: " + scc.location());
    }

    /**
     * Duplicate announcements for a name already in the pool are ignored, so each name maps to a
     * single service.
     */
    public void processNewService(SapiClientConnection scc, String serviceName) {
        if (!has(serviceName)) {
            put((SSLInsertService) createServiceInstance(serviceName));
        }
    }
} // SSLInsertServicePool
