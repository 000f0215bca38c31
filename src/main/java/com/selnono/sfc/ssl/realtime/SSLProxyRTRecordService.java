package com.selnono.sfc.ssl.realtime;

import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.RecordImpl;
import com.selnono.sfc.realtime.RecordImplClient;
import com.selnono.sfc.realtime.RecordViewImpl;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.ssl.SSLClientConnection;
import com.selnono.sfc.ssl.SSLProxyService;
import com.selnono.sfc.ssl.SapiClientConnection;
import com.selnono.sfc.util.impl.FidDbClient;
import com.selnono.sfc.util.impl.FidDbFactory;
import com.selnono.sfc.util.impl.MFParser;
import com.selnono.sfc.util.impl.MessageStatHandler;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;

/**
 * Proxy between a real-time record service and its { @link SSLClientConnection },
 * and this class in turn creates an SSLRecordRequestQueue.
 * 
 * @see { @link RTRecordServiceImplEx }
 */
public class SSLProxyRTRecordService implements RecordImplClient, FidDbClient, 
		SSLProxyService
{

	/**
	 * Parser for market feed data
	 */
	protected MFParser _mfParser = new MFParser();

	/**
	 * The SSL Realtime service endpoint
	 */
	public RTRecordServiceImplEx _service;

	/**
	 * The fid database for this connection
	 */
	protected FidDb _fidDb;

	/**
	 * FidDB subscription when recovering
	 */
	protected Object _dictionarySubHandle;

	/**
	 * Queue of pending and waiting record requests
	 */
	protected SSLRecordRequestQueue _recordRequestQueue;

	/**
	 * Parser for messages arriving from the connection
	 */
	protected SSLRecordMessageParser _parser;

	/**
	 * { @link SSLClientConnection } that owns this instance 
	 */
	protected SSLClientConnection _connection;

	/**
	 * True once the session has been synchronized
	 */
	protected boolean _sessionActive;

	/**
	 * If true, then field enum expansion is for subsequent { @link SSLRTRecordImpl } instances
	 */
	protected boolean _enumExpansion;

	/**
	 * Constructor for { @link SSLProxyRTRecordService }
	 * 
	 * @param id identifies this instance 
	 * @param db the configuration properties for this connection
	 * @param connection the { @link SSLClientConnection } to which this instance belongs
	 * @param service a { @link com.selnono.sfc.realtime.general.RTRecordService } that acts as a client
	 *          to this instance
	 */
	public SSLProxyRTRecordService(ObjectId id, ConfigDb db,
			SSLClientConnection connection, RTRecordServiceImplEx service)
	{
		// Every config variable below is read under this id, which adds the service name to the
		// connection id.
		ObjectId sid = new ObjectId(id, service.name());
		_recordRequestQueue = new SSLRecordRequestQueue(sid, db, this);
		_parser = new SSLRecordMessageParser(this);
		_service = service;
		_sessionActive = false;
		_service.setClient(this);
		// The service starts stale with the waiting text. The first indicateSync then finds it
		// stale and triggers reRequestAll.
		_service.indicateStale(waitingStatusString());
		_connection = connection;
		// Registered with the sapi connection here; cleanup drops the registration.
		_connection.sapiClientConnection().addService(this);

		// Set the Enum field expansion default
		_enumExpansion = db.variable(sid, "enumExpansion", "True").toBoolean();

		// Add config setting to enable RMTES conversion.
		_enableRMTESConversion = db
				.variable(sid, "enableRMTESConversion", "false").toBoolean();

		// The default of 0 turns message stats off. _cacheMessageStats then stays null, so every
		// use of it is guarded by _traceMessageRate > 0.
		_traceMessageRate = db.variable(sid, "traceMessageRate", "0").toInteger();

		_aggregateTraceMessageRateOutput = db.variable(sid,
				"aggregateTraceMessageRateOutput", "True").toBoolean();

		if (_traceMessageRate > 0)
		{
			// The order must match the TRACE_MESSAGE_* constants, which index this list: image 0,
			// update 1, status 2, open 3, close 4.
			String[] messages =
			{ "cache_image", "cache_update", "cache_status", "cache_open",
					"cache_close" };

			_cacheMessageStats = new MessageStatHandler(sid, messages.length,
					messages, _aggregateTraceMessageRateOutput, _traceMessageRate);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void disable()
	{
		((SSLRTRecordService) _service).disable();
	}

	/**
	 * Returns the value of the the internal attribute _enumExpansion
	 * 
	 * @return true if the Enum fid value expansion is enabled
	 */
	public boolean expandEnums()
	{
		return _enumExpansion;
	}

	/**
	 * Performs cleanup when this is closed, for example deregistering interest
	 * from all fids from the fid database
	 */
	protected void cleanup()
	{
		// Each field below is nulled after release, so a repeated call skips it. Afterwards the
		// instance cannot be used, because name() and most methods dereference _service.
		_connection.sapiClientConnection().dropService(this);
		if (_dictionarySubHandle != null)
		{
			FidDbFactory.unsubscribe(_dictionarySubHandle);
			_dictionarySubHandle = null;
		}
		if (_parser != null)
		{
			_parser.cleanup();
			_parser = null;
		}
		if(_mfParser != null)
		{
			_mfParser.cleanup();
			_mfParser = null;
		}
		if (_service != null)
		{
			_service.removeAllRTRecordImpl();
			_service.clear();
			_service = null;
		}
		if (_recordRequestQueue != null)
		{
			_recordRequestQueue.clear();
			_recordRequestQueue = null;
		}
	}

	/**
	 * Checks if this client is active
	 * <p>
	 * 
	 * @return whether this client is connected
	 */
	protected boolean active()
	{
		return _sessionActive;
	}

	/**
	 * Sets the active indicator to true
	 */
	protected void setSessionActive()
	{
		_sessionActive = true;
	}

	/**
	 * Creates the "Remote connection down. Waiting for recovery..." string
	 * 
	 * @return string indicating the remote connection is down
	 */
	public String waitingStatusString()
	{
		return "Remote connection down. Waiting for recovery...";
	}

	/**
	 * Requests recovery for all records in the table if necessary
	 */
	public void reRequestAll()
	{
		// Recovery needs all four conditions: connected, a dictionary, that dictionary complete,
		// and the service not stale. indicateSync, processFidDbComplete and
		// SSLRTRecordService.enable all call this, so whichever condition is met last starts the
		// recovery.
		if (!_connection.sapiClientConnection().isConnected())
		{
			return;
		}
		if (_fidDb == null)
		{
			return;
		}
		if (!_fidDb.complete())
		{
			return;
		}
		if (_service.stale())
		{
			return;
		}
		// do a recovery
		Object[] symbols = _service.keySet().toArray();
		new recoverThread(symbols, _recordRequestQueue,
				_service);
	}

	/**
	 * Closes all of the records to indicate that a connection loss has occurred
	 */
	protected synchronized void closeAllRecords()
	{
		// While disconnected nothing changes, not even the requested flags.
		if (_connection.sapiClientConnection().isConnected())
		{
			Enumeration enum1 = _service.elements();
			while (enum1.hasMoreElements())
			{
				RTRecordImplEx rtrecord = (RTRecordImplEx) enum1.nextElement();
				rtrecord.setRequested(false);
				
				// The close type must match the mode the record was opened in.
				if(_snapshot)
				{
					_connection.sapiClientConnection().sinkClose(name(),
							rtrecord.symbol(), SapiClientConnection.SNAP_RECORD);
				}
				else
				{
					_connection.sapiClientConnection().sinkClose(name(),
							rtrecord.symbol(), SapiClientConnection.RT_RECORD);
				}
			}
		}
	}

	/**
	 * Checks for the existence of a pending request
	 * 
	 * @param record
	 *          the symbol to check
	 * @return true if a pending request is found for the symbol
	 */
	protected synchronized boolean isRecordPending(RecordImpl record)
	{
		return _recordRequestQueue._pending.contains(record);
	}

	/**
	 * Invoked when a request is complete
	 * 
	 * @param request
	 *          the request to mark complete
	 */
	protected synchronized void completeRequest(RTRecordImplEx request)
	{
		_recordRequestQueue.completeRequest(request);
	}

	/**
	 * Invoked when a request is complete
	 * 
	 * @param request
	 *          the view request to mark complete
	 */
	protected synchronized void completeViewRequest(RTRecordImplEx request)
	{
		_recordRequestQueue.completeViewRequest(request);
	}

	/**
	 * Makes a real-time request for a RecordImpl
	 * 
	 * @param record
	 *          the RecordImpl to request
	 */
	protected void sendRequest(RecordImpl record)
	{
		// For a view, the requested flag is set on its underlying record. Any other record must be
		// an RTRecordImplEx, or the cast throws.
		if (record instanceof RecordViewImpl)
		{
			((RecordViewImpl) record).recordImpl().setRequested(true);
		}
		else
		{
			((RTRecordImplEx) record).setRequested(true);
		}
		// This passes the snapshot flag itself, whereas sinkClose and addInterestedClient take
		// SNAP_RECORD or RT_RECORD.
		_connection.sapiClientConnection().sinkOpen(name(), record.symbol(), _snapshot);
	}

	/**
	 * Passes a message received from the connection to the record message parser
	 * 
	 * @param msg
	 *          the received message
	 * 
	 * @see { @link SSLMsg }
	 */
	public void processConnectionMessage(SSLMsg msg)
	{
		_parser.processMessage(msg);
	}

	/**
	 * Registers interest for an event
	 * 
	 * @param record
	 *          the RecordImpl to which the interest applies
	 */
	public void processHasEventClient(RecordImpl record)
	{
		// Interest is registered before the checks below, so it is recorded even when no request
		// can be made yet.
		if (_snapshot )
		{
			
			_connection.sapiClientConnection().addInterestedClient(name(),
					record.symbol(), SapiClientConnection.SNAP_RECORD);
		}
		else
		{
			_connection.sapiClientConnection().addInterestedClient(name(),
					record.symbol(), SapiClientConnection.RT_RECORD);
		}

		// Without a complete dictionary, or while stale, no request is made here. Opens are also
		// counted only past these checks.
		if (_fidDb == null)
			return;
		if (!_fidDb.complete())
			return;
		if (_service.stale())
			return;

		if (_traceMessageRate > 0)
		{
			_cacheMessageStats.processMessage(SSLProxyRTRecordService.TRACE_MESSAGE_OPEN);
		}

		if (active())
		{
			// A second interest in the same record does not add a second request.
			if (!_recordRequestQueue.requestExists(record))
			{
				_recordRequestQueue.makeRequest(record);
				// If the queue reports the symbol as waiting rather than sent, the record shows
				// "Request queued".
				if (_recordRequestQueue.isWaiting(record.symbol()))
				{
					record.setText("Request queued");
					record.indicateInfo();
				}
			}
		}
		else
		{
			((RTRecordImplEx) record).indicateInfo(waitingStatusString());
		}
	}

	/**
	 * Registers interest for a RecordView
	 * 
	 * @param view
	 *          the RecordViewImp for which this process applies
	 */
	public void processHasRecordView(RecordViewImpl view)
	{
		if (_snapshot )
		{
			_connection.sapiClientConnection().addInterestedClient(name(),
			        view.symbol(), SapiClientConnection.SNAP_RECORD);
		}
		else
		{
			_connection.sapiClientConnection().addInterestedClient(name(),
			        view.symbol(), SapiClientConnection.RT_RECORD);
		}

		if (_fidDb == null)
			return;
		if (!_fidDb.complete())
			return;
		if (_service.stale())
			return;

		if (_traceMessageRate > 0)
		{
			_cacheMessageStats.processMessage(SSLProxyRTRecordService.TRACE_MESSAGE_OPEN);
		}

		if (active())
		{
			// A view over a record that already has data needs no new request.
			if ((!view.recordImpl().hasData()))
			{
				if (!_recordRequestQueue.requestExists(view))
				{
					_recordRequestQueue.makeRequest(view);
					if (_recordRequestQueue.isWaiting(view.symbol()))
					{
						view.setText("Request queued");
						view.indicateInfo();
					}
				}
			}
		}
		else
		{
			(view.recordImpl()).indicateInfo(waitingStatusString());
		}
	}

	/**
	 * Unregisters interest from a RecordImpl
	 * 
	 * @param record
	 *          the RecordImpl to which the unregistration applies
	 */
	public void processNotHasEventClient(RecordImpl record)
	{
		if (_traceMessageRate > 0)
		{
			_cacheMessageStats.processMessage(SSLProxyRTRecordService.TRACE_MESSAGE_CLOSE);
		}

		// The record is closed and removed from the service before its queued request is dropped.
		// Only RTRecordImplEx is accepted; a RecordViewImpl would fail the cast.
		removeRTRecordImpl((RTRecordImplEx) record);
		_recordRequestQueue.removeRequest((RTRecordImplEx) record);
	}

	/**
	 * Removes the internal reference to the { @link RTRecordImpl } instance
	 * 
	 * @param rtRecord
	 *          the reference to remove
	 */
	protected void removeRTRecordImpl(RTRecordImplEx rtRecord)
	{
		rtRecord.unsetClient();
		rtRecord.setText("Dropped");
		rtRecord.setStale(true);
		// A close is sent only when both the session and the record are active; otherwise the
		// record is only removed locally.
		if (active() && rtRecord.active())
		{
			if (_connection.sapiClientConnection() != null)
			{
				rtRecord.setRequested(false);
			}
			if(_snapshot)
			{
				_connection.sapiClientConnection().sinkClose(name(),
						rtRecord.symbol(), SapiClientConnection.SNAP_RECORD);
			}
			else
			{
				_connection.sapiClientConnection().sinkClose(name(),
						rtRecord.symbol(), SapiClientConnection.RT_RECORD);
			}
		}
		rtRecord.setInactive();
		_service.removeRTRecordImpl(rtRecord.symbol());
	}

	/**
	 * Accesses the { @link RTRecordServiceImplEx } instance
	 * 
	 * @return the { @link RTRecordServiceImplEx }
	 */
	public RTRecordServiceImplEx service()
	{
		return _service;
	}

	/**
	 * Returns the name of the associated { @link RTRecordServiceImplEx }
	 * 
	 * @return the name of the associated { @link RTRecordServiceImplEx }
	 */
	public String name()
	{
		return _service.name();
	}

	/**
	 * Indicates that there is syncronization with the connection
	 */
	public void indicateSync(String status)
	{
		// Nothing in this class sets the session back to inactive; a comms fault only marks items
		// stale.
		setSessionActive();
		// The dictionary is subscribed only while none has arrived, and an earlier subscription is
		// released first. processFidDbComplete releases the handle.
		if (_fidDb == null)
		{
			FidDbFactory.unsubscribe(_dictionarySubHandle);
			_dictionarySubHandle = FidDbFactory.subscribe(_connection
					.getEventQueue(), FidDbType.MFEED, this);
		}
		// Locks the same object as indicateStale and processFidDbError, so each stale check and
		// its transition are done together.
		synchronized (_service)
		{
			if (_service.stale())
			{
				_service.indicateSync(status);
				reRequestAll();
			}
			else
			{
				_service.indicateInfo(status);
			}
		}
	}

	/**
	 * Indicates the staleness of the data
	 */
	public void indicateStale(String status)
	{
		synchronized (_service)
		{
			// Records are marked stale only on the transition to stale; a repeated fault only
			// updates the status text.
			if (_service.stale())
			{
				_service.indicateInfo(status);
			}
			else
			{
				_service.indicateStale(status);
				markItemsStale(status);
			}
		}
		// Recovery in progress is discarded whenever staleness is reported, even if the service
		// was already stale.
		_recordRequestQueue._recovery.clear();
	}

	/**
	 * Marks all records of this service stale
	 * 
	 * @param status
	 *          the status to use when marking the records stale
	 */
	protected void markItemsStale(String status)
	{
		Enumeration enum1 = _service.elements();
		while (enum1.hasMoreElements())
		{
			RTRecordImplEx rtRecord = (RTRecordImplEx) enum1.nextElement();
			// Each record is locked while its status changes.
			synchronized (rtRecord)
			{
				rtRecord.indicateStale(status);
			}
		}
	}

	/**
	 * Accesses the fid database for this connection
	 * 
	 * @return the fid database for this connection
	 */
	public FidDb fidDb()
	{
		return _fidDb;
	}

	/**
	 * Marks the fid database complete
	 */
	public void processFidDbComplete(FidDb fidDb)
	{
		// Must be stored before reRequestAll, which returns early while _fidDb is null.
		_fidDb = fidDb;
		if (_dictionarySubHandle != null)
		{
			FidDbFactory.unsubscribe(_dictionarySubHandle);
			_dictionarySubHandle = null;
		}
		reRequestAll();
	}

	/**
	 * Handles any errors from the fid database
	 */
	public void processFidDbError(FidDb fidDb)
	{
		String msg = fidDb.errorText();
		synchronized (_service)
		{
			if (_service.stale())
			{
				_service.indicateInfo(msg);
			}
			else
			{
				// A dictionary error marks the service inactive, not stale, but its records are
				// still marked stale.
				_service.indicateInactive(msg);
				markItemsStale(msg);
			}
		}
	}

	public MFParser getMFParser()
	{
		return _mfParser;
	}

	/**
	 * Check _enableRMTESConversion to determine if RMTES string is to be
	 * converted to UTF8.
	 * 
	 * @return true if RMTES string is to be converted to UTF8. Otherwise false.
	 *         Set via config variable.
	 */
	protected boolean isRMTESConversionEnabled()
	{
		return _enableRMTESConversion;
	}

	/**
	 * Selects SNAP_RECORD over RT_RECORD for interest and close, and is passed directly to
	 * sinkOpen.
	 */
	protected boolean _snapshot = false;

	/**
	 * Checks whether RMTES strings are to be converted to UTF8. Set via a config
	 * variable.
	 */
	protected boolean _enableRMTESConversion;

	/**
	 * The rate at which message stats are output.
	 */
	protected int _traceMessageRate = 0;

	/**
	 * Stats for the service/pool messages.
	 */
	protected MessageStatHandler _cacheMessageStats;

	/**
	 * Controls whether aggregate totals or per item statistics are output when
	 * message stats are being monitored.
	 */
	protected boolean _aggregateTraceMessageRateOutput;

	/**
	 * Specifies a image message.
	 */
	public static final int TRACE_MESSAGE_IMAGE = 0;

	/**
	 * Specifies a update message.
	 */
	public static final int TRACE_MESSAGE_UPDATE = 1;

	/**
	 * Specifies a status message.
	 */
	public static final int TRACE_MESSAGE_STATUS = 2;

	/**
	 * Specifies a open message.
	 */
	public static final int TRACE_MESSAGE_OPEN = 3;

	/**
	 * Specifies a close message.
	 */
	public static final int TRACE_MESSAGE_CLOSE = 4;
}
