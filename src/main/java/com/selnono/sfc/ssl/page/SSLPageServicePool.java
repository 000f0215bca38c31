/*
 * Keeps a pool of page services bound to one SSLClientConnection and passes that connection's
 * state on to them. The constructor registers the pool as a client of the connection's sapi client
 * connection and starts it connecting, which lets that connection call back into
 * processNewService, processCommsFault and processCommsRecovery. put and remove change the service
 * list at once but only hand a ServicePoolEventCmd to the connection, whose run later records the
 * service and notifies pool clients. cleanup detaches from the connection and nulls it, after
 * which isActive is false.
 */
package com.selnono.sfc.ssl.page;

import com.selnono.sfc.page.PageServicePoolImpl;
import com.selnono.sfc.page.general.PageService;
import com.selnono.sfc.ssl.SSLClientConnection;
import com.selnono.sfc.ssl.SapiClientConnection;
import com.selnono.sfc.ssl.SapiClientConnectionClient;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;

/**
* A specialized service pool for SSL page services.
*/
public class SSLPageServicePool extends PageServicePoolImpl implements SapiClientConnectionClient {
    /**
     * Set in the constructor and nulled by cleanup; put, remove and createServiceInstance use it
     * without a check, so they rely on cleanup not having run.
     */
    SSLClientConnection _connection;
    protected static final int EventComplete = 1;
    protected static final int EventError = 2;
    /**
     * Command codes carried by ServicePoolEventCmd; its run treats AddCmd as an add and any other
     * value as a drop.
     */
    public static final short DropCmd = 1;
    public static final short AddCmd = 2;

    /**
     * Identifies this pool in the Trace.log entries written on comms fault and recovery.
     */
    protected ObjectId _instanceId;


	/**
	 * A service pool to handle services set up through an SSLClientConnection.
	 */

	public SSLPageServicePool(ObjectId objectId, SSLClientConnection connection) {
		super();
		_instanceId = objectId;
		_connection = connection;
		// Registration comes before connect so the pool is already a client when the connection
		// starts reporting.
		_connection.sapiClientConnection().addClient(this);
        _connection.sapiClientConnection().connect();
	}

	/**
	 * Cleanup SSLPageServicePool resources and detach from the connection.
	 */

	public void cleanup() {
        // The null check makes a second cleanup call a no-op, so super.cleanup runs only on the
        // first call.
        if (_connection != null) {
	        if (_connection.sapiClientConnection().hasClient(this)) {
    	        _connection.sapiClientConnection().dropClient(this);
    	    }
    		_connection = null;
            super.cleanup();
       	}
	}

	/**
	 * Factory method to create a new service
	 */

	public PageService createServiceInstance(String serviceName) {
    	// Delegates creation to the connection; processNewService casts the result to
    	// SSLPageService, so the connection must return that type for page services.
    	return _connection.getPageService(serviceName);
	}

	/**
	 * Notifies clients that a service was added to the pool
	 */

	protected void processAddEvent(PageService service) {
		// Called from ServicePoolEventCmd.run; the service is stored before notifying so clients
		// handling the add command can read it from _lastServiceAdded.
		_lastServiceAdded = service;
	 	_notifier.notifyClients(_serviceAddCmd);
	}

	/**
	 * Notifies clients that a service was dropped from the pool
	 */

	protected void processDropEvent(PageService service) {
		_lastServiceDropped = service;
		_notifier.notifyClients(_serviceDropCmd);
	}

	/**
	 * Adds a new named service
	 */

	public synchronized void put(PageService service) {
        // A name already in the pool makes put a no-op, so there is no duplicate entry and no
        // second add event.
        if (has(service.name()))
            return;
        _services.addElement(service);
        // The add notification is deferred: the connection receives the command now, and pool
        // clients hear of the service only when it is run.
        _connection.addEvent(new ServicePoolEventCmd(
                                 SSLPageServicePool.AddCmd,
                                 service));
    }

	/**
	*Remove a named service from the pool if it exists
	*/
	public synchronized void remove(String serviceName) {
	    PageService service;
        for (int i = 0; i < _services.size(); i++) {
            service = (PageService) _services.elementAt(i);
            if (service != null) {
                // Matches by exact name; null entries are skipped.
                if (service.name().equals(serviceName)) {
                    _services.removeElementAt(i);
                    _connection.addEvent(new ServicePoolEventCmd(
                                             SSLPageServicePool.DropCmd,
                                             service));
                    service = null;
                }
            }
        }
	}

	/**
	*Handle a comms fault
	*/
	public void processCommsFault(SapiClientConnection sapi, String text) {
     	SSLProxyPageService p;
   	    Trace.log(
                _instanceId,
            	1,
            	"processing comms fault, location: " +
                sapi.location());
        // The connection is told of the failure first, then each service is checked.
        _connection.processConnectionFailure(sapi.location(), text);
        for (int i = 0; i < _services.size(); i++) {
            SSLPageService service = (SSLPageService) _services.elementAt(i);
            // A service qualifies only when the source table does not list its name as stale and
            // the pool still has a live connection; its proxy is told stale only when the service
            // itself also reports stale.
            boolean status = (!_connection.sapiClientConnection().getSourceTable().isStale(service.name()) && isActive());
            p = (SSLProxyPageService) service.service();
            if (p != null && status) {
                if (service.stale()) {
                    p.indicateStale("processing comms fault");
                }
            }
        }
	}
	/**
	* Handle a comms recovery - although this method is called we check the sourcetable
	* to see if individual services can be reinstated
	*/
	public void processCommsRecovery(SapiClientConnection sapi) {
     	SSLProxyPageService p;
	    Trace.log(
                _instanceId,
            	1,
	            "processing comms Recovery, location: " +
                sapi.location());
        _connection.processConnected(sapi.location());
        for (int i = 0; i < _services.size(); i++) {
            SSLPageService service = (SSLPageService) _services.elementAt(i);
            // Same test as for a fault, but a qualifying stale service's proxy is told to sync,
            // which can make it re-request its pages.
            boolean status = (!_connection.sapiClientConnection().getSourceTable().isStale(service.name()) && isActive());
            p = (SSLProxyPageService) service.service();
            if (p != null && status) {
                if (service.stale()) {
                    p.indicateSync("processing comms Recovery");
                }
            }
        }
	}

	public void processNewService(SapiClientConnection sapi, String serviceName)
	{
	 	// A service is created only when its name is new to the pool and the source table lists it
	 	// as a page service; other names are ignored.
	 	if (!has(serviceName)) {
		 	if (sapi.getSourceTable().isPageService(serviceName)) {
		        put((SSLPageService) createServiceInstance(serviceName));
	    	}
	    }
	}
	public boolean isActive() {
        // False after cleanup, when the connection is null, or while the connection reports it is
        // not connected.
        return (_connection != null && _connection.isConnected());
	}
	/**
	 * Runnable handed to the connection by put and remove; its run turns the stored type into a
	 * processAddEvent or processDropEvent call.
	 */
	class ServicePoolEventCmd implements Runnable {
        protected int _type;
        protected PageService _service;
        public ServicePoolEventCmd(int type, PageService service) {
            _type = type;
            _service = service;
        }
        //--------- Runnable implementation
        public void run() {
            if (_type==SSLPageServicePool.AddCmd) {
                processAddEvent(_service);
            }
            else {
                processDropEvent(_service);
            }
        }
    }

}
