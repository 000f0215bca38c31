package com.selnono.sfc.inserts;

import com.selnono.sfc.inserts.general.Insert;
import com.selnono.sfc.inserts.general.InsertClient;
import com.selnono.sfc.inserts.general.InsertService;
import com.selnono.sfc.inserts.general.InsertServiceClient;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

/**
 * This abstract class serves as the foundation for services that originate
 * inserts intended for distribution on one or more streams provided by the
 * router. An InsertServiceImpl provides functionality common to services
 * (contrast with StreamCommand or StreamListener).
 * 
 * Typically, a single InsertServiceImpl is provided for each service that
 * originates inserts intended for distribution on a router provided stream
 * (contrast with a single instance of an *InsertProviderImpl* pool providing
 * service instances).
 */

public abstract class InsertServiceImpl extends InsertService {
	protected String _strName;
	protected String _strText;
	/**
	 * A service starts active and not stale. Nothing in this class sets _active back to true.
	 */
	protected boolean _active = true;
	protected boolean _stale;
	protected int _timeOutSeconds;
	protected ObjectId _instanceId;
	protected ConfigDb _configDb;
	protected ClientNotifier _notifier;
	protected ClientNotifierCmd _serviceInfoCmd;
	protected ClientNotifierCmd _serviceSyncCmd;
	protected ClientNotifierCmd _serviceStaleCmd;
	protected ClientNotifierCmd _serviceInactiveCmd;
	protected ClientNotifierCmd _fidDbCmd;

	// The following commands and constants are used to indicate state change to
	// prerequisite operations (like fidDb retrieval) completing once the service
	// is active.

	protected final static String _timeoutText = "Timeout: No response from service.";
	protected final static String _deniedText = "ENTITLEMENT_DENIED";
	protected final static String _deniedMsg = "Subject based entitlement failed.";
	protected final static String waitingText = "Waiting for insert service...";
	/**
	 * These codes are the switch cases in InsertServiceImplCmd.execute, so each must stay
	 * distinct. A code with no matching case is silently ignored.
	 */
	public final static short SyncCmd = 1;
	public final static short StaleCmd = 2;
	public final static short InfoCmd = 3;
	public final static short InactiveCmd = 4;
	public final static short FidDbCmd = 5;

	// *********************************************************************
	// Non-interface methods
	// *********************************************************************

	/**
	 * Create a service with the given name.
	 * 
	 * @param id
	 *            The owning ObjectId
	 * @param name
	 *            The desired name to assign
	 */
	public InsertServiceImpl(ObjectId id, String name, ConfigDb configDb) {
		_strName = name;
		_instanceId = new ObjectId(id, name + "<insert>");
		_configDb = configDb;
		// Multiplies the configured value by 1000. The default "30" gives 30000.
		_timeOutSeconds = 1000
				* _configDb.variable(_instanceId, "insertTimeout", "30")
						.toInteger();
		// Clients see the waiting text until the first indicateSync, indicateStale or
		// indicateInactive replaces it.
		setText(waitingText);
		// Creates _notifier, so addClient, dropClient and every indicate method depend on this
		// call. The commands capture this instance, which means they must be built after the
		// fields above are set.
		initializeCommands();
	}

	public synchronized void setText(String text) {
		_strText = text;
	}

	public synchronized void setInactive() {
		_active = false;
	}

	public synchronized void setNotStale() {
		_stale = false;
	}

	public synchronized void setStale() {
		_stale = true;
	}

	// *********************************************************************
	// InsertService interface implementation...
	// *********************************************************************

	/**
	 * Return the name of the service instance.
	 * 
	 * @return java.lang.String name of the service instance.
	 */
	public String name() {
		return _strName;
	}

	/**
	 * Retrieve the current status message from the publisher.
	 * 
	 * @return java.lang.String status message text.
	 */
	public String text() {
		return _strText;
	}

	/**
	 * Return the current state of the service.
	 * 
	 * @return synchronized boolean true if the service is not ready to provide
	 *         services.
	 */
	public synchronized boolean stale() {
		return _stale;
	}

	/**
	 * Returns the active/inactive state of this stream.
	 * 
	 * @return true stream is active
	 */
	public synchronized boolean active() {
		return _active;
	}

	/**
	 * Associate the specified InsertServiceClient with this class. This
	 * ensures that any status events that occur are propagated to the client.
	 * Additional services may require additional InsertServiceClient methods.
	 * 
	 * @param client
	 *            The client to be associated to the provider.
	 */
	public void addClient(InsertServiceClient client) {
		_notifier.addClient(client);
	}

	/**
	 * Remove the specified InsertServiceClient from this class. The client
	 * will no longer receive service status events.
	 * 
	 * @param client
	 *            The client to be dissociated from the provider.
	 */
	public void dropClient(InsertServiceClient client) {
		_notifier.dropClient(client);
	}

	public boolean hasClient(InsertServiceClient client) {
		return _notifier.hasClient(client);
	}

	// *********************************************************************
	// Non-interface methods
	// *********************************************************************

	public int getInsertTimeOutSeconds() {
		return _timeOutSeconds;
	}

	/**
	 * Each indicate method calls notifyClients while holding this object's lock.
	 */
	public synchronized void indicateInfo() {
		_notifier.notifyClients(_serviceInfoCmd);
	}

	public synchronized void indicateStale() {
		_notifier.notifyClients(_serviceStaleCmd);
	}

	public synchronized void indicateSync() {
		_notifier.notifyClients(_serviceSyncCmd);
	}

	public synchronized void indicateInactive() {
		_notifier.notifyClients(_serviceInactiveCmd);
	}

	// *********************************************************************
	// Abstract methods
	// *********************************************************************

	public String waitingStatusString() {
		return "Remote connection down. Waiting for recovery...";
	}

	public abstract Insert newInsert(InsertClient client);

	public abstract void write(InsertImpl insert, byte[] data);

	/**
	 * Called by the pool upon destruction
	 */
	protected void cleanup() {
		_configDb = null;
	}

	/**
	 * Sync goes out only on a stale to not-stale change. If the service is already not stale,
	 * clients get only Info for the new text. The text is set first so that either notification
	 * carries it.
	 */
	public synchronized void indicateSync(String text) {
		Trace.log(_instanceId, 0, "service.indicateSync(), text = "
				+ text);
		setText(text);
		if (stale() == false)
			indicateInfo();
		else {
			setNotStale();
			indicateSync();
		}
	}

	/**
	 * The mirror of indicateSync. Stale goes out only on the first change to stale, and repeated
	 * calls send Info with the new text.
	 */
	public synchronized void indicateStale(String text) {
		Trace.log(_instanceId, 0, "service.indicateStale(), text = "
				+ text);
		setText(text);
		if (stale())
			indicateInfo();
		else {
			setStale();
			indicateStale();
		}
	}

	/**
	 * Always notifies, even if already inactive, and sets the inactive state before clients are
	 * told.
	 */
	public synchronized void indicateInactive(String text) {
		Trace.log(_instanceId, 0, "service.indicateInactive(), text = "
				+ text);
		setText(text);
		setInactive();
		indicateInactive();
	}

	// *********************************************************************
	// Non-interface methods
	// *********************************************************************

	public synchronized void indicateFidDb(FidDb fidDb) {
		_fidDbCmd = new InsertServiceImplCmd(this, FidDbCmd, fidDb);
		_notifier.notifyClients(_fidDbCmd);
	}

	protected void initializeCommands() {
		_notifier = new ClientNotifier();
		_serviceInfoCmd = new InsertServiceImplCmd(this, InfoCmd);
		_serviceSyncCmd = new InsertServiceImplCmd(this, SyncCmd);
		_serviceStaleCmd = new InsertServiceImplCmd(this, StaleCmd);
		_serviceInactiveCmd = new InsertServiceImplCmd(this, InactiveCmd);
		// FidDb notifications are dynamically created so...
	}
}
