/*
 * Bridges one publishing record service to one source session: each instance registers as a client
 * of the service, turns service and group state changes into SSL messages posted on the session,
 * and answers item image, close and criteria requests arriving from the network. Interactive items
 * are held in _records while requested; a single criteria record, when open, is attached as a
 * client to every record the service adds and detaches from all of them when the criteria closes.
 * A CriteriaResponseHandler started at criteria open is halted before any purge. cleanup() undoes
 * the constructor's registration and must be the last call, since it leaves _records null.
 */
package com.selnono.sfc.ssl.pub;

import com.selnono.sfc.pub.CriteriaResponseHandler;
import com.selnono.sfc.pub.MFPubRecordFormatter;
import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceClient;
import com.selnono.sfc.util.impl.MessageStatHandler;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.ssl.api.SapiPublisher;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.Hashtable;

//**********************************************************************************
/**
 * A service object for a source session. Each service object is associated with a
 * session and also with a companion service object in the actual network data source.
 * It establishes itself as an RTR client of the supplied company service object.
 * Each instance of this class is responsible for the dissemination of changes in
 * the state of the company service to part of the source session.
 * <p> For normal services, the RCO object becomes an RTR client of all the
 * record objects in the company service.  This object and the data feed exchange
 * the image and update requests/responses.  Therefore records exist in the RCO while
 * they are requested by various SSL clients.
 * <p> For non-interactive services, the RCO gets first criteria request then various
 * interactive item requests.  The RCO becomes an RTR client of all the pub record
 * objects, and forwards all status to the non-interactive item.  When the criteria
 * is closed, the RCO deregisters from the pub record objects. 
 */                                                                                        
public class SSLSourceSessionService implements RTRecordServiceClient
{
	/**
	 * The order matters: configuration is read before the stats check so _traceNetworkMessageRate
	 * is set, and the object joins the service's client list only after _records and the formatter
	 * exist, so the client callbacks find them set.
	 */
	public SSLSourceSessionService(
		ObjectId sourceSessionServiceId,
		com.selnono.utility.config.ConfigDb configDb,
		SSLSourceSession sourceSession,
		SSLPubRecordService pubService)
	{
		// The instance id is the session-service id qualified by the service name; every
		// configuration lookup and trace line is keyed by it.
		_instanceId = new ObjectId(sourceSessionServiceId, pubService.name());
		_configDb = configDb;
		_sourceSession = sourceSession;
		_service = pubService;
		_publisher = sourceSession._publisher;

		readConfiguration();
		// The stats handler is static, so it is built once, by the first instance whose configured
		// rate is above zero, and then shared by all instances.
		if (_traceNetworkMessageRate > 0) {
			if (_networkMessageStats == null) {
				// The order of these names gives the category indexes: the TRACE_MESSAGE_*
				// constants at the end of the class index into this array, e.g. TRACE_MESSAGE_OPEN
				// = 3 selects "network_open".
				String [] categories = {
					"network_image", "network_update", "network_status", 
					"network_open", "network_close" };
				_networkMessageStats = new MessageStatHandler(_instanceId, 
					categories.length, categories, _aggregateTraceNetworkMessageRateOutput,
					_traceNetworkMessageRate);
			}
		}
		_records = new Hashtable();
		_mfFormatter = new MFPubRecordFormatter();
		_service.addClient(this);
	}

	/**
	 * Stops any running cache download, closes criteria and interactive records, then deregisters
	 * from the service before clearing its references.
	 */
	public void cleanup(boolean detailLevel)
	{
		if (_instanceId != null) {
		}
		haltCacheDownload();
		closeRecords();
		if (_service != null) {
			_service.dropClient(this);
		}
		_sourceSession = null; _service = null; _records = null;
	}

	/**
	 * Non-interactive mode lasts from the first accepted criteria open until the criteria is
	 * closed or the records are purged.
	 */
	public boolean isNonInteractive() {
		return _criteriaRecord != null;
	}

	public SapiPublisher publisher() {
		return _publisher;
	}

	public int traceNetworkMessageRate() {
		return _traceNetworkMessageRate;
	}
	
	public boolean traceItemMessages() {
		return _traceItemMessages;
	}
	
	public boolean dumpMessages() {
		return _dumpMessages;
	}
	
	public boolean dumpRawMessages() {
		return _dumpRawMessages;
	}
	
	public MessageStatHandler networkMessageStats() {
		return _networkMessageStats;
	}
	
	public RTRecordServiceImplEx rtRecordServiceImplEx() {
		return _service;
	}
	
	public MFPubRecordFormatter mfFormatter() {
		return _mfFormatter;
	}

	/**
	 * Removes only the table entry; the record's own cleanup is not invoked here.
	 */
	public void dropRecord(String recordName) {
		_records.remove(recordName);
	}
	
	/**
	 * Requests for a record not already in the table build a new session record over the service's
	 * record for that name; later requests for a record that is in the table only update its tag
	 * to the new options and force a fresh image.
	 */
	public void processImageRequest(
		String serviceName, String recordName, 
		int updateId, int options, short status, 
		int seriesHandle) 
	{ 
		if (_traceNetworkMessageRate > 0) {
			_networkMessageStats.processMessage(TRACE_MESSAGE_OPEN);
		}
		if (_traceItemMessages) {
			String item_text = "Received image request: service = " + serviceName + ", item = " + recordName;
			Trace.log(_instanceId, 1, item_text);
		}
		SSLSourceSessionRecord rcor = (SSLSourceSessionRecord)_records.get(recordName);  
		if (rcor == null) {
			RTRecord rtar = _service.rtRecord(recordName);
			rcor = new SSLSourceSessionRecord(this, rtar, options);
			// A new record is remembered only if its service record is active and no criteria is
			// open; otherwise it is created but not stored, so a later request for the same name
			// builds another one.
			if (rtar.active() && !isNonInteractive()) {
				_records.put(recordName, rcor);
			}
		} else {
			rcor.setTag(options); 
			rcor.forceNewImage();
		}
	}

	/**
	 * A close for a name not in the table, such as one never stored by processImageRequest, is
	 * logged at level 2 and otherwise ignored.
	 */
	public void processCloseRequest(
		String serviceName, String recordName)
	{
		if (_traceNetworkMessageRate > 0) {
			_networkMessageStats.processMessage(TRACE_MESSAGE_CLOSE);
		}
		if (_traceItemMessages) {
			String item_text = "Received close request: service = " + serviceName + ", item = " + recordName;
			Trace.log(_instanceId, 1, item_text);
		}
		SSLSourceSessionRecord rcor = (SSLSourceSessionRecord)_records.remove(recordName);
		if (rcor == null) {
			Trace.log(_instanceId, 2, "SSLSourceSession.processCloseRequest: received close request for invalid item " + serviceName + ":" + recordName); 
			return;
		}
		rcor.cleanup();
	}

	/**
	 * Three outcomes: a criteria name that differs, ignoring case, from the configured one is
	 * refused with event 32; the first matching request opens non-interactive mode; a matching
	 * request while one is already open is refused the same way as a mismatch.
	 */
	public void processCriteriaOpen(String serviceName, String criteriaName, int criteriaId) {
		if (_traceNetworkMessageRate > 0) {
			_networkMessageStats.processMessage(TRACE_MESSAGE_OPEN);
		}
		if (_traceItemMessages) {
			String item_text = "Received criteria open request: service = " + serviceName + ", criteriaName = " + criteriaName
				+ ". CriteriaId is " + serviceName.hashCode();
			Trace.log(_instanceId, 1, item_text);
		}
		if (!criteriaName.equalsIgnoreCase(_criteriaName)) {
			Trace.log(_instanceId, 0, "ignoring criteria request for item " + criteriaName);
			SSLMsg sm = _publisher.getSSLMsg();
			// Each message taken from the publisher is filled and posted while holding its lock.
			synchronized (sm) {
				sm.eventType = 32;
				sm.serviceName = serviceName;
				sm.itemName = criteriaName;
				sm.requestId = criteriaId;
				sm.text = "";
				_sourceSession.postMsg(sm);
			}
		} 
		else if (_criteriaRecord == null) {
			// The criteria record has no backing service record; it exists to be added as a client
			// of every service record.
			_criteriaRecord = new SSLSourceSessionRecord(this, null, 0);
			SSLMsg sm = _publisher.getSSLMsg();
			synchronized (sm) {
				sm.eventType = 27;
				sm.serviceName = serviceName;
				sm.itemName = criteriaName;
				sm.requestId = criteriaId;
				// The criteria id sent back is the service name's hash; processCriteriaClose only
				// accepts a close carrying this same value.
				sm.criteriaId = serviceName.hashCode();
				_sourceSession.postMsg(sm);
			}
			// A new response handler starts the cache download into the criteria record;
			// haltCacheDownload stops it and drops the handler.
			_responseHandler = new CriteriaResponseHandler(_instanceId, _configDb, _service);
			_responseHandler.startCacheDownload(_criteriaRecord);
		} else {
			Trace.log(_instanceId, 0, "ignoring duplicate criteria request for item " + criteriaName);
			SSLMsg sm = _publisher.getSSLMsg();
			synchronized (sm) {
				sm.eventType = 32;
				sm.serviceName = serviceName;
				sm.itemName = criteriaName;
				sm.requestId = criteriaId;
				sm.text = "";
				_sourceSession.postMsg(sm);
			}
		}
	}

	public void processCriteriaClose(String serviceName, int criteriaId) {
		if (_traceNetworkMessageRate > 0) {
			_networkMessageStats.processMessage(TRACE_MESSAGE_CLOSE);
		}
		if (_traceItemMessages) {
			String item_text = "Received criteria close request: service = " + serviceName + ", criteriaId = " + criteriaId;
			Trace.log(_instanceId, 1, item_text);
		}
		// Closes whose id does not equal the service name's hash, as issued at open, are logged
		// and ignored, leaving any open criteria in place.
		if (criteriaId != serviceName.hashCode()) {
			Trace.log(_instanceId, 0, "ignoring criteria close for service " + serviceName + ", criteriaId " + criteriaId);
			return;
		}
		if (_criteriaRecord != null) {
			haltCacheDownload();
			closeNonInteractiveItems();
		}
		_criteriaRecord = null;
	}

	/**
	 * Criteria clients are detached from every service record first, then each interactive record
	 * is cleaned up and the table emptied; an empty table just leaves the table empty.
	 */
	public void closeRecords()
	{
		if (_criteriaRecord != null) {
			closeNonInteractiveItems();
		}
		Enumeration open_items = _records.elements();
		while (open_items.hasMoreElements()) {
			SSLSourceSessionRecord rcor = (SSLSourceSessionRecord)open_items.nextElement();
			rcor.cleanup();
		}
		_records.clear();
	}

	// RTRecordServiceClient methods
	// sends group info
	@Override
	public void processServiceInfo(RTRecordService service) {
		Trace.log(_instanceId, 0, "processServiceInfo: sending group info"
			+", service = " + service.name()
			+", text = " + service.text());
		int groupId = ((SSLPubRecordService)service).groupId(); 
		SSLMsg sm = _publisher.getSSLMsg();
		synchronized (sm) {
			sm.eventType = 5;
			sm.serviceName = service.name();
			sm.group = groupId;
			sm.text = service.text();
			// Null text is sent as an empty string and longer text is cut to its first 80
			// characters; a 95-character text goes out as characters 0 to 79.
			if (sm.text == null) { sm.text = ""; }
			else if (sm.text.length() > 80) {
				sm.text = sm.text.substring(0, 80);
				Trace.log("SSLSourceSessionService", 1, "The information text was "
					+ "truncated because its length must not exceed 80 characters." );
			}
			_sourceSession.postMsg(sm);
		}
	}

	// sends service info UP
	@Override
	public void processServiceSync(RTRecordService service) {
		// The service is sent as up (statusState 1) with the open limit the service reports.
		SSLPubRecordService pubService = (SSLPubRecordService)service;
		Trace.log(_instanceId, 0, "processServiceSync: sending service info UP"
			+", service = " + service.name());
		int openLimit = pubService.serviceOpenLimit();
		SSLMsg sm = _publisher.getSSLMsg();
		synchronized (sm) {
			sm.eventType = 45;
			sm.serviceName = service.name();
			sm.statusState = 1;
			sm.dataTypeFormat = 2;
			sm.openLimit = openLimit;
			_sourceSession.postMsg(sm);
		}
	}

	// sends group stale, service info DOWN, and purges items
	@Override
	public void processServiceStale(RTRecordService service) { 
		Trace.log(_instanceId, 0, "processServiceStale: sending group stale"
			+", service = " + service.name()
			+", text = " + service.text());
		// Stale handling posts the group message, then a service-info message with statusState 0
		// and an open limit of 0, and only then halts any download and purges records, so the
		// messages go out before the items are closed.
		int groupId = ((SSLPubRecordService)service).groupId(); 
		SSLMsg sm = _publisher.getSSLMsg();
		synchronized (sm) {
			sm.eventType = 7;
			sm.serviceName = service.name();
			sm.group = groupId;
			sm.text = service.text();
			if (sm.text == null) { sm.text = ""; }
			else if (sm.text.length() > 80) {
				sm.text = sm.text.substring(0, 80);
				Trace.log("SSLSourceSessionService", 1, "The information text was "
					+ "truncated because its length must not exceed 80 characters." );
			}
			_sourceSession.postMsg(sm);
		}
		// next send service info
		Trace.log(_instanceId, 0, "processServiceStale: sending service info DOWN"
			+", service = " + service.name());
		// The second message is a fresh one fetched from the publisher rather than the one just
		// posted.
		synchronized (sm) { sm = _publisher.getSSLMsg();
			sm.eventType = 45;
			sm.serviceName = service.name();
			sm.statusState = 0;
			sm.dataTypeFormat = 2;
			sm.openLimit = 0;
			_sourceSession.postMsg(sm);
		}
		// next purge items
		haltCacheDownload();
		closeRecords();
	}
	
	// sends group closed, service info DOWN, and purges items
	@Override
	public void processServiceInactive(RTRecordService service) {
		// Same sequence as processServiceStale, but the group message is event 3 instead of 7.
		Trace.log(_instanceId, 0, "processServiceInactive: sending group closed"
			+", service = " + service.name()
			+", text = " + service.text());
		int groupId = ((SSLPubRecordService)service).groupId(); 
		SSLMsg sm = _publisher.getSSLMsg();
		synchronized (sm) {
			sm.eventType = 3;
			sm.serviceName = service.name();
			sm.group = groupId;
			sm.text = service.text();
			if (sm.text == null) { sm.text = ""; }
			else if (sm.text.length() > 80) {
				sm.text = sm.text.substring(0, 80);
				Trace.log("SSLSourceSessionService", 1, "The information text was "
					+ "truncated because its length must not exceed 80 characters." );
			}
			_sourceSession.postMsg(sm);
		}
		// next send service info
		Trace.log(_instanceId, 0, "processServiceInactive: sending service info DOWN"
			+", service = " + service.name());
		synchronized (sm) { sm = _publisher.getSSLMsg();
			sm.eventType = 45;
			sm.serviceName = service.name();
			sm.statusState = 0;
			sm.dataTypeFormat = 2;
			sm.openLimit = 0;
			_sourceSession.postMsg(sm);
		}
		// next purge
		haltCacheDownload();
		closeRecords();
	}

	// rtar response methods
	public void processRecordAdded(RTRecordImplEx rtar) {
		if (_criteriaRecord == null) { return; }
		// become client
		rtar.addClient(_criteriaRecord);
		// send current item values
		if (!rtar.active()) {
			_criteriaRecord.processRecordInactive(rtar);
		}
		else if (rtar.hasData()) {
			_criteriaRecord.processRecordSync(rtar);
		}
	}

	/**
	 * Group messages carry the caller's information text rather than the service's own text,
	 * subject to the same null and 80-character rules.
	 */
	public void processGroupInfo(RTRecordService service, String information) {
		Trace.log(_instanceId, 0, "processGroupInfo: sending group info"
			+", service = " + service.name()
			+", text = " + information);
		int groupId = ((SSLPubRecordService)service).groupId(); 
		SSLMsg sm = _publisher.getSSLMsg();
		synchronized (sm) {
			sm.eventType = 5;
			sm.serviceName = service.name();
			sm.group = groupId;
			sm.text = information;
			if (sm.text == null) { sm.text = ""; }
			else if (sm.text.length() > 80) {
				sm.text = sm.text.substring(0, 80);
				Trace.log("SSLSourceSessionService", 1, "The information text was "
					+ "truncated because its length must not exceed 80 characters." );
			}
			_sourceSession.postMsg(sm);
		}
	}

	/**
	 * Posts event 6 for the service's group; the text is normalised as in processGroupInfo.
	 */
	public void processGroupNotStale(RTRecordService service, String information) {
		Trace.log(_instanceId, 0, "processGroupNotStale: sending group OK"
			+", service = " + service.name()
			+", text = " + information);
		int groupId = ((SSLPubRecordService)service).groupId(); 
		SSLMsg sm = _publisher.getSSLMsg();
		synchronized (sm) {
			sm.eventType = 6;
			sm.serviceName = service.name();
			sm.group = groupId;
			sm.text = information;
			if (sm.text == null) { sm.text = ""; }
			else if (sm.text.length() > 80) {
				sm.text = sm.text.substring(0, 80);
				Trace.log("SSLSourceSessionService", 1, "The information text was "
					+ "truncated because its length must not exceed 80 characters." );
			}
			_sourceSession.postMsg(sm);
		}
	}

	/**
	 * Posts event 7, the same event processServiceStale posts, but without sending service info or
	 * purging items.
	 */
	public void processGroupStale(RTRecordService service, String information) {
		Trace.log(_instanceId, 0, "processGroupStale: sending group stale"
			+", service = " + service.name()
			+", text = " + information);
		int groupId = ((SSLPubRecordService)service).groupId(); 
		SSLMsg sm = _publisher.getSSLMsg();
		synchronized (sm) {
			sm.eventType = 7;
			sm.serviceName = service.name();
			sm.group = groupId;
			sm.text = information;
			if (sm.text == null) { sm.text = ""; }
			else if (sm.text.length() > 80) {
				sm.text = sm.text.substring(0, 80);
				Trace.log("SSLSourceSessionService", 1, "The information text was "
					+ "truncated because its length must not exceed 80 characters." );
			}
			_sourceSession.postMsg(sm);
		}
	}

	/**
	 * Posts event 4 with the service's group and the normalised text; no items are purged.
	 */
	public void processGroupInactiveRecover(RTRecordService service, String information) {
		Trace.log(_instanceId, 0, "processGroupInactiveRecover: sending group inactive recover"
			+", service = " + service.name()
			+", text = " + information);
		int groupId = ((SSLPubRecordService)service).groupId(); 
		SSLMsg sm = _publisher.getSSLMsg();
		synchronized (sm) {
			sm.eventType = 4;
			sm.serviceName = service.name();
			sm.group = groupId;
			sm.text = information;
			if (sm.text == null) { sm.text = ""; }
			else if (sm.text.length() > 80) {
				sm.text = sm.text.substring(0, 80);
				Trace.log("SSLSourceSessionService", 1, "The information text was "
					+ "truncated because its length must not exceed 80 characters." );
			}
			_sourceSession.postMsg(sm);
		}
	}

	/**
	 * Each setting is looked up under this instance's id with the given string default, e.g.
	 * traceNetworkMessageRate defaults to "0", which leaves rate tracing and the stats handler
	 * off.
	 */
	protected void readConfiguration()
	{
		_cacheLoadImageInterval = _configDb.variable(_instanceId, "cacheLoadImageInterval", "1000").toInteger();
		_cacheLoadImagesPerInterval = _configDb.variable(_instanceId, "cacheLoadImagesPerInterval", "50").toInteger();
		_criteriaName = _configDb.variable(_instanceId, "criteriaName", "triarch").toString();
		_traceItemMessages = _configDb.variable(_instanceId, "traceItemMessages", "False").toBoolean();
		_dumpMessages = _configDb.variable(_instanceId, "dumpMessages", "False").toBoolean();
		_dumpRawMessages = _configDb.variable(_instanceId, "dumpRawMessages", "False").toBoolean();
		_traceNetworkMessageRate = _configDb.variable(_instanceId, "traceNetworkMessageRate", "0").toInteger();
		_aggregateTraceNetworkMessageRateOutput = _configDb.variable(_instanceId, "aggregateTraceNetworkMessageRateOutput", "True").toBoolean();
	}

	/**
	 * Walks every record in the service, not just those in _records, since the criteria record was
	 * added as a client to each record reported through processRecordAdded.
	 */
	protected void closeNonInteractiveItems()
	{
		if (_criteriaRecord == null) { return; }
		// purge all non-interactive item subscriptions
		int count = 0;
		Enumeration all_items = _service.elements();
		while (all_items.hasMoreElements()) {
			RTRecord rtar = (RTRecord)all_items.nextElement();
			count++;
			rtar.dropClient(_criteriaRecord);
		}
		// Clearing the criteria record here is what ends non-interactive mode, so isNonInteractive
		// returns false afterwards.
		_criteriaRecord = null;
	}

	/**
	 * Safe to call repeatedly: after the first call the handler is null and later calls do
	 * nothing.
	 */
	protected void haltCacheDownload() {
		if (_responseHandler != null) {
			_responseHandler.haltCacheDownload();
			_responseHandler = null;
		}
	}

	/**
	 * Maps item name to its interactive SSLSourceSessionRecord; only active items requested
	 * outside criteria mode are kept here.
	 */
	protected Hashtable _records = null;
	protected SSLPubRecordService _service;
	protected SapiPublisher _publisher;
	protected SSLSourceSession _sourceSession;
	/**
	 * Non-null exactly while a criteria is open; it is the single client shared by all service
	 * records in that mode.
	 */
	protected SSLSourceSessionRecord _criteriaRecord = null;
	protected CriteriaResponseHandler _responseHandler = null;
	protected MFPubRecordFormatter _mfFormatter;
	
	protected int _cacheLoadImagesPerInterval;
	protected int _cacheLoadImageInterval;
	protected String _criteriaName;
	protected boolean _traceItemMessages;
	protected boolean _dumpMessages;
	protected boolean _dumpRawMessages;
	protected boolean _aggregateTraceNetworkMessageRateOutput;
	protected int _traceNetworkMessageRate;
	protected Hashtable _services = new Hashtable();
	/**
	 * Shared by every instance; created by the first constructor that reads a positive rate, so
	 * later instances reuse it even if their own aggregation setting differs.
	 */
	protected static MessageStatHandler _networkMessageStats = null;

	protected ObjectId _instanceId;
	protected com.selnono.utility.config.ConfigDb _configDb;

	// message categories used to build the MessageStatHandler
	public static final int TRACE_MESSAGE_IMAGE = 0; 
	public static final int TRACE_MESSAGE_UPDATE = 1; 
	public static final int TRACE_MESSAGE_STATUS = 2; 
	public static final int TRACE_MESSAGE_OPEN = 3; 
	public static final int TRACE_MESSAGE_CLOSE = 4; 
}
