package com.selnono.sfc.inserts;

import com.selnono.sfc.Session;
import com.selnono.sfc.inserts.general.InsertService;
import com.selnono.sfc.inserts.general.InsertServicePool;
import com.selnono.sfc.inserts.general.InsertServicePoolClient;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class serves as the common foundation of root
 * InsertServicePoolProviderImpl and InsertServicePoolListenerImpl classes.
 * 
 * Following are the responsibilities of this class:
 * 
 * - Provide a common method for constructing implementation specific service
 * insert providers and listeners.
 * 
 * - Provide base InsertProviderPool interface implementation for client access
 * to specific publishing and listening service providers.
 * 
 * - Provide an interface for specialized service pools while protecting them
 * from interface complexities of the InsertProviderPool and component service
 * insert providers.
 * 
 * Services provided by this class include:
 * 
 * - an optimized singleton connection to a statically configured SFC remote
 * that may contain multiple InsertServiceProviders. InsertServicePool
 * subscription to multiple service providers results in aggregation of published
 * inserts by different insert service providers.
 * 
 * Having the capability to subscribe to multiple streams using a single
 * connection allows inserts republishing.
 */

public abstract class InsertServicePoolImpl implements InsertServicePool {
	protected String _name;
	protected Vector _services;
	protected ObjectId _instanceId;
	protected ConfigDb _configDb;
	protected Session _connection;
	protected ClientNotifier _notifier;
	protected InsertService _lastServiceAdded;
	protected InsertService _lastServiceDropped;
	protected InsertServicePoolCmd _serviceAddCmd;
	protected InsertServicePoolCmd _serviceDropCmd;

	/**
	 * The drop command indicator for the notifier
	 */
	public static final short DropCmd = 1;

	/**
	 * The add command indicator for the notifier
	 */
	public static final short AddCmd = 2;

	public InsertServicePoolImpl(Session session, ObjectId root,
			ConfigDb configDb, String name) throws IllegalArgumentException {
		_instanceId = new ObjectId(root, name);
		_configDb = configDb;
		_connection = session;
		// Keeps a separate String copy of the name.
		_name = new String(name);
		// Creates _services and _notifier, so every other method depends on this call.
		initializeCommands();
	}

	// *********************************************************************
	// InsertServicePool interface implementation
	// *********************************************************************

	/**
	 * Return the identifier name assigned to this InsertProviderPool
	 * 
	 * @return the name assigned to this InsertProviderPool
	 */
	public String name() {
		return _name;
	}

	/**
	 * Return the total number of service providers currently managed within
	 * this input pool.
	 * 
	 * @return the total number of InsertServices currently managed within this
	 *         input pool.
	 */
	public int count() {
		return _services.size();
	}

	/**
	 * Indicates whether this InsertServicePool has the specified
	 * InsertServicePoolClient registered with it..
	 * 
	 * @param client
	 *            The client to query.
	 * @return true/false
	 */
	public boolean hasClient(InsertServicePoolClient client) {
		return _notifier.hasClient(client);
	}

	/**
	 * Associates the specified InsertServicePoolClient with this class
	 * instance. Any changes to the state of InsertService items in the pool are
	 * indicated to associated clients.
	 * 
	 * @param client
	 *            The client to be associated to the pool.
	 */
	public void addClient(InsertServicePoolClient client) {
		_notifier.addClient(client);
	}

	/**
	 * Removes the specified InsertServicePoolClient from this class instance.
	 * The client will no longer receive notification of changes to the state of
	 * this pool.
	 * 
	 * @param client
	 *            The client to be dissociated from the pool.
	 */
	public void dropClient(InsertServicePoolClient client) {
		_notifier.dropClient(client);
	}

	/**
	 * Indicates whether this pool is active.
	 * 
	 * @return True if the pool is active
	 */
	public abstract boolean isActive();

	/**
	 * Instantiate a hierarchy of input stream services and inserts, as required
	 * by the specific implementation. Returns the top-level parent of the new
	 * instances.
	 * 
	 * @param name
	 *            Name of the desired service instance
	 * 
	 * @return The top level instance created
	 */
	public abstract InsertServiceImpl createServiceInstance(String name);

	/**
	 * Gets the active InsertService with the given name, or null if there is
	 * none
	 * 
	 * @param name
	 *            The given name.
	 * @return The requested service, or null if none is found.
	 */
	public synchronized InsertService service(String name) {
		// Linear scan that returns the first match and skips null entries. A null name never
		// matches.
		InsertService service;

		for (int i = 0; i < _services.size(); i++) {
			service = (InsertService) _services.elementAt(i);
			if (service != null && service.name().equals(name)) {
				return service;
			}
		}

		return null;
	}

	/**
	 * Fetches the active stream service instance latched to the supplied
	 * abstraction category. If a service instance is not currently available
	 * for the given category name, it will be created and a subscription
	 * attempt made to the remote service.
	 * 
	 * @param name
	 *            The desired abstraction category (e.g. fx)
	 * @return InsertService The newly created or fetched instance.
	 */
	public synchronized InsertService getInsertService(String name) {
		// The lookup and the create-and-put run under one lock on this pool. Concurrent callers
		// asking for the same name therefore get a single instance.
		InsertService service = service(name);
		if (service == null) {
			service = createServiceInstance(name);
			put(service);
		}
		return service;
	}

	/**
	 * Indicates if the pool contains the specified InsertService or not.
	 * 
	 * @param name
	 *            The InsertService name.
	 * @return true if the pool contains the named service (doesn't verify that
	 *         the service is still active), false otherwise
	 */
	public synchronized boolean has(String name) {
		return (service(name) != null);
	}

	/**
	 * Adds the given InsertService to the InsertServicePoolImpl instance, if it
	 * doesn't already exist.
	 * 
	 * @param service
	 *            the InsertService to be added.
	 */
	public synchronized void put(InsertService service) {
		// A name already present is ignored, so the first service with a name wins and no second
		// add event is queued.
		if (has(service.name()))
			return;
		_services.addElement(service);
		// Clients are not told inline. The session is handed an event that later records the
		// service and notifies, and _connection must not be null.
		_connection.addEvent(new ServicePoolEventCmd(AddCmd, service));
		return;
	}

	/**
	 * Removes the InsertService with the given name from the input pool.
	 * Removing a non-existent service is harmless.
	 * 
	 * @param name
	 *            The given name.
	 */
	public synchronized void remove(String name) {
		InsertService service = null;

		for (int i = 0; i < _services.size(); i++) {
			service = (InsertService) _services.elementAt(i);
			if (service != null && service.name().equals(name)) {
				_services.removeElementAt(i);
				_connection.addEvent(new ServicePoolEventCmd(DropCmd, service));
				service = null;
			}
		}
	}

	/**
	 * Release the references held by the pool.
	 */
	public void cleanup() {
		_instanceId = null;
		_configDb = null;
		_connection = null;
	}

	/**
	 * Returns an enumerator to the input pool contents.
	 * 
	 * @return A Vector enumerator for the services in the input pool.
	 */
	public Enumeration elements() {
		return _services.elements();
	}

	// *********************************************************************
	// Non-interface methods
	// *********************************************************************

	/**
	 * Return the service most recently added to the pool. Used in the
	 * InsertServicePoolClient processInsertServiceAdd() callback.
	 * 
	 * @return Reference to last InsertService added to the pool.
	 */
	protected InsertService lastServiceAdded() {
		return _lastServiceAdded;
	}

	/**
	 * Return the service most recently dropped from the pool. Used in the
	 * InsertServicePoolClient processInsertServiceDrop() callback.
	 * 
	 * @return Reference to last InsertService dropped from the pool.
	 */
	protected InsertService lastServiceDropped() {
		return _lastServiceDropped;
	}

	/**
	 * The field is set before notifying because the single shared add command reads
	 * lastServiceAdded when it executes.
	 */
	protected void processAddEvent(InsertService service) {
		_lastServiceAdded = service;
		_notifier.notifyClients(_serviceAddCmd);
	}

	/**
	 * Same ordering as processAddEvent, for the shared drop command.
	 */
	protected void processDropEvent(InsertService service) {
		_lastServiceDropped = service;
		_notifier.notifyClients(_serviceDropCmd);
	}

	protected void initializeCommands() {
		// Initial capacity 5. The Vector grows as services are added.
		_services = new Vector<>(5);

		_notifier = new ClientNotifier();
		_serviceAddCmd = new InsertServicePoolCmd(this, AddCmd);
		_serviceDropCmd = new InsertServicePoolCmd(this, DropCmd);
		_lastServiceAdded = null;
		_lastServiceDropped = null;
	}

	// *********************************************************************
	// ***** Protected inner class - event queue convenience commands
	// **********
	// *********************************************************************

	class ServicePoolEventCmd implements Runnable {
		protected int _type;
		protected InsertService _service;

		public ServicePoolEventCmd(int type, InsertService service) {
			_type = type;
			_service = service;
		}

		public void run() {
			if (_type == AddCmd) {
				processAddEvent(_service);
			} else {
				processDropEvent(_service);
			}
		}
	}

}
