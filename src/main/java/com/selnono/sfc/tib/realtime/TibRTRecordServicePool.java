package com.selnono.sfc.tib.realtime;

import com.selnono.sfc.Session;
import com.selnono.sfc.realtime.RTRecordServicePoolImpl;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.tib.TibSourceTable;
import com.selnono.sfc.tib.TibSourceTableClient;
import com.selnono.sfc.tib.util.TibFidDb;
import com.selnono.sfc.util.impl.FidDbClient;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;

public abstract class TibRTRecordServicePool extends RTRecordServicePoolImpl implements FidDbClient,
		TibSourceTableClient {
	protected ObjectId _instanceId;
	protected ConfigDb _configDb;
	protected Session _connection;
	protected TibSourceTable _srcTable;

	protected TibFidDb _sassFidDb = null;
	protected TibFidDb _mfeedFidDb = null;
	protected boolean _sassDictRequestPending = false;
	protected boolean _mfeedDictRequestPending = false;

	protected boolean _lazyDictionaryDownload;

	class ServicePoolEventCmd implements Runnable {

		protected int _type;
		protected RTRecordService _service;

		public ServicePoolEventCmd(int type, RTRecordService service) {
			_type = type;
			_service = service;
		}

		@Override
		public void run() {
			// type 2 is an add event, anything else a drop event
			if (_type == 2)
				processAddEvent(_service);
			else
				processDropEvent(_service);
		}
	}

	public TibRTRecordServicePool(Session session, ObjectId id, ConfigDb db, String name)
			throws IllegalArgumentException {
		super(name);

		_instanceId = new ObjectId(id, name);
		_configDb = db;
		_connection = session;

		// This runs from the constructor, so a subclass override executes before the subclass's
		// own fields are initialised.
		readConfiguration();
	}

	/**
	 * After this call put and remove dereference a null _connection, so the pool must not be used
	 * again.
	 */
	public void cleanup() {
		_instanceId = null;
		_configDb = null;
		_connection = null;
		_srcTable = null;
		_mfeedFidDb = null;
		_sassFidDb = null;
	}

	public abstract TibProxyRTRecordService createServiceInstance(String serviceName);

	public void dumpServices() {
		for (int i = 0; i < _services.size(); i++) {
			RTRecordService service = (RTRecordService) _services.elementAt(i);

			if (service != null)
				System.out.println(service.name());
		}
	}

	public synchronized RTRecordService getRecordService(String serviceName) {
		TibProxyRTRecordService service = (TibProxyRTRecordService) service(serviceName);

		if (service == null) {
			service = createServiceInstance(serviceName);
			put(service);

			TibFidDb fidDb = null;

			// source type 2 is MFEED, the rest use the SASS dictionary
			if (service.getSourceType() == 2)
				fidDb = _mfeedFidDb;
			else
				fidDb = _sassFidDb;

			// Lazy download needs the source table first, so nothing is requested before
			// processSourceTable has run.
			if (service.active() && _lazyDictionaryDownload && fidDb == null && (_srcTable != null)) {
				requestDictionary((service.getSourceType() == 2) ? FidDbType.MFEED
						: FidDbType.QFORM);
			}
		}

		return service;
	}

	public int getSourceType(String serviceName) {
		return (_srcTable != null) ? _srcTable.getSrcType(serviceName) : 0;
	}

	public abstract boolean isActive();

	@Override
	public synchronized void processFidDbComplete(FidDb fidDb) {
		if (fidDb.getType() == FidDbType.MFEED) {
			_mfeedFidDb = (TibFidDb) fidDb;
			_mfeedDictRequestPending = false;
		} else {
			_sassFidDb = (TibFidDb) fidDb;
			_sassDictRequestPending = false;
		}

		// set the fid db reference for all of the services...
		for (int i = 0; i < _services.size(); i++) {
			TibProxyRTRecordService service = (TibProxyRTRecordService) _services.elementAt(i);

			if (service != null) {
				// Only source type 2 receives the MFEED dictionary here; every other type,
				// including 0, is given the SASS one.
				if (service.getSourceType() == 2)
					service.setFidDb(_mfeedFidDb);
				else
					service.setFidDb(_sassFidDb);
			}
		}

		checkServiceStates("Dictionary received");
	}

	@Override
	public void processFidDbError(FidDb fidDb) {
		Trace.log(_instanceId, 3, "Error requesting dictionary: "
				+ fidDb.errorText());
	}

	@Override
	public synchronized void processSourceTable(TibSourceTable srcTable) {
		// Only the first table is stored, and later calls rescan that stored table rather than the
		// argument.
		if (_srcTable == null)
			_srcTable = srcTable;

		boolean needMfeed = false;
		boolean needSass = false;

		Enumeration list = _srcTable.getServiceList();

		while (list.hasMoreElements()) {
			String serviceName = (String) list.nextElement();
			int srcType = _srcTable.getSrcType(serviceName);

			TibProxyRTRecordService service = (TibProxyRTRecordService) service(serviceName);

			// check for existing service in the pool
			if (service == null) {
				service = createServiceInstance(serviceName);
				put(service);
			}

			// validate access; this may change the active flag
			service.validateAccess();

			// no need to check the dictionary, service is not active...
			if (!service.active())
				continue;

			service.setSourceType(srcType);

			if (srcType == 2)
				service.setFidDb(_mfeedFidDb);
			else
				service.setFidDb(_sassFidDb);

			// In lazy mode nothing is requested here; getRecordService asks for the dictionary
			// when an active service is first looked up.
			if (!_lazyDictionaryDownload) {
				if (srcType == 2)
					needMfeed = true;
				else
					needSass = true;
			}
		}

		// when session initialising on first source table the fid db will be initially be unset
		// when we get subsequent source table the fid db will be non-null and scanning of services will
		// occur to set the fid db...
		if (needSass && (_sassFidDb == null))
			requestDictionary(FidDbType.QFORM);

		if (needMfeed && (_mfeedFidDb == null))
			requestDictionary(FidDbType.MFEED);

		checkServiceStates("Source table received");
	}

	/**
	 * Put a specified Record Service into the Record Service Pool.
	 * 
	 * @param service
	 *            Record Service to add to the pool.
	 */
	@Override
	public synchronized void put(RTRecordService service) {
		// a service with the same name is not added twice
		if (has(service.name())) {
			return;
		}

		_services.addElement(service);

		// The add notification is queued on the session as a type 2 command instead of being sent
		// while the pool lock is held.
		_connection.addEvent(new ServicePoolEventCmd(2, service));
	}

	@Override
	public synchronized void remove(String serviceName) {
		for (int i = 0; i < _services.size(); i++) {
			RTRecordService service = (RTRecordService) _services.elementAt(i);

			if (service != null && service.name().equals(serviceName)) {
				// Because put keeps names unique, at most one element should match.
				_services.removeElementAt(i);

				// The drop notification is queued as a type 1 command, as in put.
				_connection.addEvent(new ServicePoolEventCmd(1, service));

				service = null;
			}
		}
	}

	protected void processAddEvent(RTRecordService service) {
		_lastServiceAdded = service;
		_notifier.notifyClients(_serviceAddCmd);
	}

	protected void processDropEvent(RTRecordService service) {
		_lastServiceDropped = service;
		_notifier.notifyClients(_serviceDropCmd);
	}

	protected synchronized void checkServiceState(TibProxyRTRecordService service, String reason) {
		boolean ok = true;

		if (_srcTable.getSrcType(service.name()) == 2)
			ok = (_mfeedFidDb != null);
		else
			ok = (_sassFidDb != null);

		// A service is up only when its dictionary is present, the pool is active and its source
		// is not stale.
		ok = ok && isActive() && !_srcTable.isStale(service.name());

		// Only a change of state is signalled, so repeated checks do not send duplicate sync or
		// stale indications.
		if (ok && service.stale()) {
			service.indicateSync("Service available");
			Trace.log(_instanceId, 1, service.name() + " UP");
		} else if (!ok && !service.stale()) {
			service.indicateStale("Service down: " + reason);
		}
	}

	protected synchronized void checkServiceStates(String reason) {
		// checkServiceState reads _srcTable without a check, so this guard must come first.
		if (_srcTable == null)
			return;

		for (int i = 0; i < _services.size(); i++) {
			TibProxyRTRecordService service = (TibProxyRTRecordService) _services.elementAt(i);

			if (service == null || !service.active())
				continue;

			checkServiceState(service, reason);
		}
	}

	protected void readConfiguration() throws IllegalArgumentException {
		// Lazy download is off unless configured.
		_lazyDictionaryDownload = _configDb.variable(_instanceId, "lazyDictionaryDownload", "False")
				.toBoolean();
	}

	protected abstract void requestDictionary(FidDbType type);
}
