/*
 * Abstract base for a real-time record service that feeds client records from subscriptions made
 * through a Tib subject handler. The constructor reads every option from the ConfigDb. Each record
 * or view a client opens becomes a TibRecord and goes onto a TibRecordRequestQueue. When a request
 * completes, it moves into a cache keyed by symbol, or into the alias list for headline rics.
 * Stale, inactive and sync transitions mark the records, then drop subscriptions or queue them
 * again for recovery. Subclasses supply sendRequest, sendVectorRequest, unsubscribeRecord and
 * unsubscribeRecords. setSourceType should run before any request is queued, because it fills the
 * sector list and the headline settings.
 */
package com.selnono.sfc.tib.realtime;

import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.RecordImpl;
import com.selnono.sfc.realtime.RecordViewImpl;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.tib.TibSubjectHandler;
import com.selnono.sfc.util.TibCustomizer;
import com.selnono.sfc.util.impl.MFParser;
import com.selnono.sfc.util.impl.MessageStatHandler;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shared state such as the cache, the queue and the alias list is mostly touched from synchronized
 * methods, and per-record changes lock on the record itself.
 */
public abstract class TibProxyRTRecordService extends RTRecordServiceImplEx {
	/**
	 * ConfigDb proxy to access config variables.
	 * 
	 * @serial Identifies configuration data for this service.
	 */
	protected ConfigDb _configDb;
	/**
	 * Passed to the subject handler in the constructor; it is "NaE" when the defaultExchange
	 * variable is unset.
	 */
	protected String _defaultExchange;
	protected String _newsSector;
	/**
	 * Parsed from the comma-separated sectorList variable. It is reset to null when empty, so
	 * setSourceType can tell that nothing was configured and install its defaults.
	 */
	protected Vector _sectorList = null;
	protected TibSubjectHandler _tsh = null;

	protected final static String DFLT_PENDING_TIMEOUT = "20";
	/*
	 * Used for filtered headlines
	 */
	protected final static String DFLT_HDLN_RIC = "N2_UBMS";
	/**
	 * Used only when aliasHeadlineRics is empty. Each entry becomes a key of _aliasHdlnRics, and
	 * so gets its own request for every headline record.
	 */
	protected final static String[] DFLT_ALIAS_HDLN_RICS =
		{
			"NEWS2K_ALERT",
			"NEWS2K_HL",
			"NEWS2K_SUB_HL",
			"NEWS2K_CORRECT",
			"NEWS2K_CORECTD",
			"NEWS2K_DELETE",
			"NEWS2K_EXPIRE" };

	// Configuration variables
	protected boolean _allowStateTransitionOnUpdate = true;
	protected boolean _applyHint = true;
	protected boolean _disableFieldRipple = false;
	protected boolean _dumpMessages = false;
	protected int _imageCount = 0;
	protected ObjectId _instanceId;
	/** Default value of true. Set to false if sys. vbl "recoveryEnabled" is set false. */
	protected boolean _recoveryEnabled = true;
	/**
	 * Owns pending, waiting and recovering requests, and calls back into this service. cleanup
	 * sets it to null.
	 */
	protected TibRecordRequestQueue _requestQueue;
	protected int _statusCount = 0;
	protected boolean _traceItemMessages;
	protected int _totalMessages = 0;
	/**
	 * A value above zero creates _cacheMessageStats; at zero that handler stays null, which is why
	 * every use first checks this rate.
	 */
	protected int _traceMessageRate = 0;
	protected int _updateCount = 0;
	protected FidDb _fidDb;
	/**
	 * Set only by setSourceType. Value 1 turns on headline handling, and value 2 gives the single
	 * ANY sector default.
	 */
	protected int _srcType;
	/** Name of fid containing permission data */
	protected String _permFidName = "";
	protected boolean _enableLockGeneration = true;
	/** Customizer object for customizations of 4 part subjects, RIC guessing, decoding. */
	protected TibCustomizer _customizer = null;
	protected boolean _enableTibMsgParsing = false;
	protected MFParser _mfParser = new MFParser();
	/**
	 * Whether enumerated fields are expanded.
	 */
	protected boolean _enumExpansion;
	/** Enable translation of RMTES fields. */
	protected boolean _enableRMTESConversion;

	protected MessageStatHandler _cacheMessageStats;
	protected boolean _aggregateTraceMessageRateOutput;
	/** True if snapshot behavior is requested */
	protected boolean _snapshot = false;
	/*
	 * Headline handling: the headline ric and the alias rics are read from
	 * configuration data.
	 */
	protected String _hdlnRic;
	/**
	 * Used as a set: the keys are alias headline rics, and each value is the same empty
	 * placeholder string.
	 */
	protected Hashtable _aliasHdlnRics = new Hashtable(10);
	/**
	 * Completed TibRecords for alias rics, with one per subject, because moveFromQueueToCache
	 * replaces any earlier entry that has the same subject.
	 */
	protected Vector _aliasTibRecords = new Vector();
	/** Subscribed tibRecords, keyed by symbol. */
	protected Hashtable _tibRecords = new Hashtable(50);

	/**
	 * Each option is read under this instance id with a string default, then converted by
	 * toBoolean, toInteger or list. For example, traceMessageRate defaults to "0", which leaves
	 * message statistics off.
	 */
	public TibProxyRTRecordService(
		ObjectId id,
		String name,
		ConfigDb db) {
		super(name);
		_instanceId = new ObjectId(id, name);
		_configDb = db;
		_requestQueue = new TibRecordRequestQueue(_instanceId, _configDb, this);
		_disableFieldRipple =
			_configDb
			.variable(_instanceId, "disableFieldRipple", "False")
			.toBoolean();
		_dumpMessages =
			_configDb
			.variable(_instanceId, "dumpMessages", "False")
			.toBoolean();
		// Either dumpMessages or dumpTibMessages turns dumping on. dumpTibMessages can only set
		// the flag to true, never clear it.
		if (_configDb.variable(this._instanceId,"dumpTibMessages","False").toBoolean())
			_dumpMessages = true; // same thing
		_applyHint =
			_configDb
			.variable(_instanceId, "applyHint", "True")
			.toBoolean();
		
		_recoveryEnabled =
			_configDb
			.variable(_instanceId, "recoveryEnabled", "True")
			.toBoolean();
		
		_allowStateTransitionOnUpdate =
				_configDb
				.variable(_instanceId, "allowStateTransitionOnUpdate", "True")
				.toBoolean();
				
		_defaultExchange =
			db.variable(_instanceId, "defaultExchange", "NaE").toString();
		// Default sector list should be null if value
		// class is unset.
		_sectorList = _configDb.variable(_instanceId, "sectorList").list(",");
		_newsSector =
			db.variable(_instanceId, "newsSector", "BRCAST").toString();
		_traceItemMessages =
			_configDb
			.variable(_instanceId, "traceItemMessages", "False")
			.toBoolean();
		_traceMessageRate =
			_configDb
			.variable(_instanceId, "traceMessageRate", "0")
			.toInteger();
		_permFidName =
			_configDb.variable(_instanceId, "permFidName", "").toString();
		_enableLockGeneration =
			_configDb
			.variable(_instanceId, "enableLockGeneration", "True")
			.toBoolean();
		if (!_enableLockGeneration) {
			Trace.log(
				_instanceId,
				2,
				"Lock generation disabled for service " + name());
		}
		// sector list should be NULL (not empty Vector) in order to
		// send request
		// With "ANY" in terms of sources.
		if (_sectorList.size() == 0)
			_sectorList = null;

		// The handler gets the exchange and news sector here; it gets its sector list later, in
		// setSourceType.
		_tsh = new TibSubjectHandler();
		_tsh.setDefaultExchange(_defaultExchange);
		_tsh.setNewsSector(_newsSector);
		// Customizer setting for RIC guessing and generating 4 part subjects.
		String customizerName =
			_configDb
			.variable(_instanceId, "tibCustomizer")
			.toString();
		// The customizer class is created by name through its no-argument constructor. If loading
		// fails or the class does not implement TibCustomizer, a message is logged and _customizer
		// stays null.
		if (customizerName != null) {
			try {
				Object o = Class.forName(customizerName).newInstance();
				if (o instanceof com.selnono.sfc.util.TibCustomizer)
					_customizer = (TibCustomizer) o;
				else {
					Trace.log(
						_instanceId,
						2,
						"Class " + customizerName +
						" is not a valid implementation of TibCustomizer. " +
						" Default implementation will be used for guessing Tib 4-part subjects");
				}
			} catch (Exception e) {
				Trace.log(
					_instanceId,
					2,
					"Class " + customizerName +
					" could not be loaded. " +
					" Default implementation will be used for guessing Tib 4-part subjects");
			}
		}
		_enableTibMsgParsing =
			_configDb
			.variable(_instanceId, "useTibMsgParsing", "false")
			.toBoolean();
		_enumExpansion =
			_configDb
			.variable(_instanceId, "enumExpansion", "True")
			.toBoolean();
		_enableRMTESConversion =
			db
			.variable(_instanceId, "enableRMTESConversion", "false")
			.toBoolean();
		_aggregateTraceMessageRateOutput =
			_configDb
			.variable(
				_instanceId,
				"aggregateTraceMessageRateOutput",
				"True")
				.toBoolean();
		// The counter names follow the TRACE_MESSAGE_* indices 0 to 4, so
		// processMessage(TRACE_MESSAGE_OPEN) counts under "cache_open".
		if (_traceMessageRate > 0) {
			final String[] CACHE_COUNTERS =
				{
					"cache_image",
					"cache_update",
					"cache_status",
					"cache_open",
					"cache_close" };
			_cacheMessageStats =
				new MessageStatHandler(
					_instanceId,
					CACHE_COUNTERS.length,
					CACHE_COUNTERS,
					_aggregateTraceMessageRateOutput,
					_traceMessageRate);
		}
	}
	/**
	 * closeAllRecords runs first because removeRTRecordImpl reads _requestQueue and
	 * _aliasTibRecords; those references are set to null only after every record is gone.
	 */
	protected void cleanup() {
		closeAllRecords();
		if (_requestQueue != null)
			_requestQueue.removeAndCloseAllRequests();
		_requestQueue = null;
		_tsh = null;
		_configDb = null;
		_aliasHdlnRics = null;
		_aliasTibRecords = null;
		_fidDb = null;
	}
	/**
	 * Removes every record in the inherited collection through removeRTRecordImpl, with the reason
	 * "service cleaned up". The queue is left as it is.
	 */
	protected synchronized void closeAllRecords() {
		for (Enumeration e = elements(); e.hasMoreElements();) {
			RTRecordImplEx rec = (RTRecordImplEx) e.nextElement();
			removeRTRecordImpl(rec, "service cleaned up");
		}
	}
	/**
	 * Every call raises the total, and image, update and status calls also raise their own
	 * counter, each logged at level 1. OPEN and CLOSE indices raise only the total.
	 */
	protected void countMessage(int msgNdx) {
		_totalMessages++;
		Trace.log(
			_instanceId,
			1,
			_totalMessages + " messages received for " + name());
		switch (msgNdx) {
		case TRACE_MESSAGE_IMAGE :
			_imageCount++;
			Trace.log(
				_instanceId,
				1,
				_imageCount + " images received for " + name());
			break;
		case TRACE_MESSAGE_UPDATE :
			_updateCount++;
			Trace.log(
				_instanceId,
				1,
				_updateCount + " updates received for " + name());
			break;
		case TRACE_MESSAGE_STATUS :
			_statusCount++;
			Trace.log(
				_instanceId,
				1,
				_statusCount + " status messages received for " + name());
			break;
		}
	}
	public String defaultExchange() {
		return _defaultExchange;
	}
	public FidDb fidDb() {
		return _fidDb;
	}
	public TibCustomizer getCustomizer() {
		return _customizer;
	}
	public String getPermFidName() {
		return _permFidName;
	}
	public String getServiceName() {
		return name();
	}
	public int getSourceType() {
		return this._srcType;
	}
	/**
	 * Under each record's lock, a record is marked stale while the service is still active, or
	 * inactive otherwise. All queued requests are then dropped, and every cached TibRecord is
	 * unsubscribed and taken out of the symbol cache.
	 */
	protected void handleWatchedItems(String state) {
		for (Enumeration e = elements(); e.hasMoreElements();) {
			RTRecordImplEx rec = (RTRecordImplEx) e.nextElement();
			// Synchronize on rec, since this is how data events change data
			// inside the record.
			synchronized (rec) {
				if (active()) {
					rec.indicateStale(state);
				} else {
					rec.indicateInactive(state);
				}
			}
		}
		_requestQueue.removeAndCloseAllRequests();
		// Closing all requests also closes all outstanding tibRecords.
		for (Enumeration e = _tibRecords.elements(); e.hasMoreElements();) {
			TibRecord tibRec = (TibRecord) e.nextElement();
			// Unsubscribe from tibRec before removing it
			unsubscribeRecord(tibRec);
			_tibRecords.remove(tibRec.symbol());
		}

	}
	/**
	 * Marks the service inactive before handleWatchedItems, so its active() check sends records
	 * down the inactive path.
	 */
	public synchronized void indicateInactive(String text) {
		Trace.log(_instanceId, 0, "service.indicateInactive(), text = " + text);
		super.indicateInactive(text);
		handleWatchedItems(text);
	}
	/**
	 * A repeated stale signal only posts info, so the records are not marked again and
	 * subscriptions are not torn down twice.
	 */
	public synchronized void indicateStale(String text) {
		Trace.log(_instanceId, 0, "service.indicateStale(), text = " + text);
		if (stale()) {
			super.indicateInfo(text);
		} else {
			super.indicateStale(text);
			handleWatchedItems(text);
		}
	}
	public boolean expandEnums() {
		return _enumExpansion;
	}
	/**
	 * Sync matters only after stale: it restores the state and re-queues every record; otherwise
	 * the text is posted as info.
	 */
	public synchronized void indicateSync(String text) {
		Trace.log(_instanceId, 0, "service.indicateSync(), text = " + text);
		if (stale()) {
			super.indicateSync(text);
			initiateRecovery();
		} else {
			indicateInfo(text);
		}
	}
	/**
	 * A record with a full-record client is re-queued whole. Otherwise only its requested view is
	 * re-queued, and the record takes the view's text.
	 */
	protected synchronized void initiateRecovery() {
		// Queue a new request for each record so that it is recovered.
		for (Enumeration e = elements(); e.hasMoreElements();) {
			RTRecordImplEx rec = (RTRecordImplEx) e.nextElement();
			if (rec.hasFullRecordClient()) {
				queueRequest(rec);
				rec.indicateInfo();
			} else {
				RecordViewImpl view = rec.updateRequestedView();
				queueRequest(view);
				rec.setText(view.text());
				view.indicateInfo();
			}
		}
	}
	protected boolean isAliasHdlnRic(String ric) {
		if (_aliasHdlnRics.containsKey(ric)) {
			return true;
		}
		return false;
	}
	/**
	 * True only for source type 1 when the ric exactly equals the configured headline ric. For
	 * example, "N2_UBMS" matches under the default configuration.
	 */
	public boolean isHeadlineRic(String ric) {
		if (getSourceType() == 1) {
			if (_hdlnRic.equals(ric))
				return true;
		}
		return false;
	}
	public boolean isLockGenerationEnabled() {
		return _enableLockGeneration;
	}
	protected synchronized boolean isPending(TibRecord rec) {
		return _requestQueue.isPending(rec);
	}
	// Am I already receiving data for this record?
	protected synchronized boolean isReceivingData(RTRecordImplEx rec) {
		for (Enumeration e = _tibRecords.elements(); e.hasMoreElements();) {
			TibRecord tibRec = (TibRecord) e.nextElement();
			if (tibRec.fullRecord() == rec) {
				return true;
			}
		}
		return false;
	}
	protected synchronized boolean isRecovering(TibRecord tibRec) {
		return _requestQueue.isRecovering(tibRec);
	}
	protected synchronized boolean isWaiting(TibRecord tibRec) {
		return _requestQueue.isWaiting(tibRec);
	}
	public boolean isSnapshot() {
		return _snapshot;
	}

	protected boolean isRMTESConversionEnabled() {
		return _enableRMTESConversion;
	}
	/**
	 * Called once a request completes. The TibRecord leaves the queue, and then either replaces
	 * the alias entry with the same subject or replaces the cached entry for its symbol. Any
	 * record it displaces is unsubscribed, and the new record's counts are cleared last.
	 */
	protected void moveFromQueueToCache(TibRecord tibRec) {
		// Item now finished being pending for sure.
		_requestQueue.removeRequest(tibRec);
		String ric = tibRec.symbol();
		if (isAliasHdlnRic(ric)) {
			for (int i = 0; i < _aliasTibRecords.size(); i++) {
				TibRecord oldRec = (TibRecord) _aliasTibRecords.elementAt(i);
				if (oldRec.subject().equals(tibRec.subject())) {
					_aliasTibRecords.removeElement(oldRec);
					unsubscribeRecord(oldRec);
					// Setting the index to the size ends the loop after the first match, since
					// removeElement has already shifted the later elements.
					i = _aliasTibRecords.size(); // one and only should be found.
				}
			}
			_aliasTibRecords.addElement(tibRec);
		} else {
			TibRecord oldRec = (TibRecord) _tibRecords.get(ric);
			if (oldRec != null) {
				_tibRecords.remove(ric);
				unsubscribeRecord(oldRec);
			}
			_tibRecords.put(ric, tibRec);
		}
		tibRec.clearCounts();
	}
	/**
	 * The subscription and the cache entry are dropped, but the client record is kept; the queue
	 * decides whether and how to request it again.
	 */
	public void processClosedRecoverableStatus(
		TibRecord tibRec,
		String text) {
		unsubscribeRecord(tibRec);
		// Remove from tibRecord cache
		_tibRecords.remove(tibRec.symbol());
		_requestQueue.processClosedRecoverableStatus(tibRec, text);
	}
	/**
	 * Unlike the recoverable case, the client record is removed entirely and so is its queued
	 * request.
	 */
	public void processClosedStatus(TibRecord tibRec, String text) {
		// Remove from listed and queued.
		if (_traceItemMessages) {
			Trace.log(
				_instanceId,
				1,
				"calling record.indicateInactive, text = " + text);
		}
		removeRTRecordImpl(tibRec.fullRecord(), text);
		_requestQueue.removeRequest(tibRec.fullRecord());
	}
	/**
	 * A request is queued only while the service is active and not stale. Otherwise the record
	 * shows the waiting text, and initiateRecovery queues it at the next sync.
	 */
	public void processHasEventClient(RecordImpl cmd) {
		// Add new one to the queue.
		if (_traceMessageRate > 0) {
			_cacheMessageStats.processMessage(TRACE_MESSAGE_OPEN);
		}
		if (active() && !stale()) {
			queueRequest(cmd);
		} else {
			cmd.setText(waitingStatusString());
		}
	}
	/**
	 * Same gate as processHasEventClient, applied to a view instead of a full record.
	 */
	public void processHasRecordView(RecordViewImpl cmd) {
		// Add new one to the queue.
		if (_traceMessageRate > 0) {
			_cacheMessageStats.processMessage(TRACE_MESSAGE_OPEN);
		}
		if (active() && !stale()) {
			queueRequest(cmd);
		} else {
			cmd.setText(waitingStatusString());
		}
	}
	/**
	 * Counts a close when statistics are on, then removes the record and any queued request for
	 * it.
	 */
	public synchronized void processNotHasEventClient(RecordImpl cmd) {
		// Remove record.
		if (_traceMessageRate > 0) {
			_cacheMessageStats.processMessage(TRACE_MESSAGE_CLOSE);
		}
		RTRecordImplEx rec = (RTRecordImplEx) cmd;
		removeRTRecordImpl(rec, "Dropped");
		_requestQueue.removeRequest(rec);
	}

	/**
	 * Queues one record per alias headline ric, so that the alias requests
	 * go out at once instead of queuing behind each other.
	 */
	private void queueNewsRequests(RecordImpl impl) {
		// Register for each alias ric
		for (Enumeration e = _aliasHdlnRics.keys(); e.hasMoreElements();) {
			// Each alias ric gets its own TibRecord built on the same headline record, so the
			// default configuration sends seven requests.
			String ric = (String) e.nextElement();
			TibRecord tibRec = new TibRecord(impl, this, ric);
			_requestQueue.makeRequest(tibRec);

		}

	}
	/**
	 * The headline ric fans out into one request per alias ric; any other symbol gets a single
	 * TibRecord.
	 */
	private void queueRequest(RecordImpl impl) {
		if (isHeadlineRic(impl.symbol())) {
			// Handle headlines specially, since we receive from multiple
			// sources at once.
			queueNewsRequests(impl);
		} else {
			TibRecord tibRec = new TibRecord(impl, this);
			_requestQueue.makeRequest(tibRec);
		}
	}
	/**
	 * When both the service and the record are active, every alias subscription is released in one
	 * unsubscribeRecords batch, and the alias list is then emptied.
	 */
	private void removeNewsRecord(RTRecordImplEx rec, String text) {
		if (_traceItemMessages) {
			Trace.log(
				_instanceId,
				1,
				"TibProxyRTRecordService::removeRTRecordImpl: "
					+ rec.symbol());
		}
		rec.unsetClient();
		rec.setStale(true);
		if (active() && rec.active() && _aliasTibRecords.size() > 0) {
			// The copy is handed to unsubscribeRecords, so the removeAllElements that follows does
			// not empty the vector being unsubscribed.
			Vector closeVector = new Vector(_aliasTibRecords.size());
			for (int i = 0; i < _aliasTibRecords.size(); i++) {
				closeVector.addElement(
					(TibRecord) _aliasTibRecords.elementAt(i));
			}
			unsubscribeRecords(closeVector);
			_aliasTibRecords.removeAllElements();
		}
		rec.indicateInactive(text);
		// Remove
		super.removeRTRecordImpl(rec.symbol());
	}
	/**
	 * Headline records are routed to removeNewsRecord. Other records release their cached
	 * subscription and any pending one, then are marked inactive and dropped from the inherited
	 * collection.
	 */
	protected void removeRTRecordImpl(RTRecordImplEx rec, String text) {
		if (isHeadlineRic(rec.symbol())) {
			removeNewsRecord(rec, text);
			return;
		}
		if (_traceItemMessages) {
			Trace.log(
				_instanceId,
				1,
				"TibProxyRTRecordService::removeRTRecordImpl: "
					+ rec.symbol());
		}
		rec.unsetClient();
		rec.setStale(true);
		// Subscriptions are released only when both the service and the record are active;
		// otherwise the record is just marked and removed.
		if (active() && rec.active()) {
			TibRecord tibRec =
				(TibRecord) _tibRecords.remove(rec.symbol());
			if (tibRec != null) {
				unsubscribeRecord(tibRec);
			}
			// A request still pending holds its own subscription, so that subscription is released
			// too. Removing the request from the queue is left to callers such as
			// processNotHasEventClient.
			TibRecord pendingRec = _requestQueue.getPendingQueueItem(rec);
			if (pendingRec != null) {
				unsubscribeRecord(pendingRec);
			}
		}
		rec.indicateInactive(text);
		// Remove
		super.removeRTRecordImpl(rec.symbol());
	}
	/**
	 * findNextSubjectIndex returns -1 when no sectors are left to try. Otherwise the current
	 * subscription is dropped, the subject is rebuilt for the next sector, and the request is sent
	 * again.
	 */
	public synchronized boolean retrySector(TibRecord tibRec) {
		if (tibRec == null)
			return false;
		int sectorIndex = tibRec.findNextSubjectIndex();
		if (sectorIndex == -1) {
			// We've run out of sectors!
			return false;
		}
		unsubscribeRecord(tibRec);
		tibRec.makeNextSubject(sectorIndex);
		sendRequest(tibRec);
		return true;
	}
	public Vector sectorList() {
		return _sectorList;
	}
	public abstract void sendRequest(TibRecord tibRec);
	public abstract void sendVectorRequest(Vector tibRecVector);
	public void setFidDb(FidDb db) {
		_fidDb = db;
	}
	/**
	 * With no sector list configured, type 2 gets [ANY] and any other type gets [REC, LINK, PAGE,
	 * BRCAST]; a configured list is kept either way.
	 */
	public void setSourceType(int servType) {
		_srcType = servType;
		if (_sectorList == null) { // None specified, set default for
			// the source type.
			if (_srcType == 2) {
				_sectorList = new Vector(1);
				_sectorList.addElement("ANY");
			} else {
				_sectorList = new Vector(4);
				_sectorList.addElement("REC");
				_sectorList.addElement("LINK");
				_sectorList.addElement("PAGE");
				_sectorList.addElement("BRCAST");
			}
		}
		_tsh.setSectorList(_sectorList);
		// The headline ric defaults to "N2_UBMS". Puts add to the existing alias table, so a
		// second call merges its rics with those already present.
		if (_srcType == 1) {
			_hdlnRic =
				_configDb
				.variable(_instanceId, "headlineRic", DFLT_HDLN_RIC)
				.toString();
			Vector aliasRics =
				_configDb
				.variable(_instanceId, "aliasHeadlineRics")
				.list(",");
			// A placeholder value; only the keys of _aliasHdlnRics are ever read.
			String dummy = "";
			if (aliasRics.isEmpty()) {
				for (int idx = 0;
				idx < DFLT_ALIAS_HDLN_RICS.length;
				idx++) {
					_aliasHdlnRics.put(DFLT_ALIAS_HDLN_RICS[idx], dummy);

				}
			} else {
				for (Enumeration e = aliasRics.elements();
				e.hasMoreElements();
				) {
					String ric = (String) e.nextElement();
					_aliasHdlnRics.put(ric, dummy);
				}
			}
		}
	}
	public boolean traceData() {
		return _dumpMessages;
	}
	public boolean traceItemMessages() {
		return _traceItemMessages;
	}
	public TibSubjectHandler tsh() {
		return _tsh;
	}
	protected abstract void unsubscribeRecord(TibRecord rec);
	protected abstract void unsubscribeRecords(Vector vec);
	public synchronized void validateAccess() {
	}
	/**
	 * Shown on records that are opened while the service is inactive or stale.
	 */
	public String waitingStatusString() {
		String waitMessage = "Remote connection down. Waiting for recovery...";
		return waitMessage;
	}
	public boolean useTibMsgParsing() {
		return _enableTibMsgParsing;
	}
	public MFParser getMFParser() {
		return _mfParser;
	}
	// Enumerations for internal use
	public static final int TRACE_MESSAGE_IMAGE = 0;
	/**
	 * These indices select counters in CACHE_COUNTERS and cases in countMessage.
	 */
	public static final int TRACE_MESSAGE_UPDATE = 1;
	public static final int TRACE_MESSAGE_STATUS = 2;
	public static final int TRACE_MESSAGE_OPEN = 3;
	public static final int TRACE_MESSAGE_CLOSE = 4;
}
