package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.historical.TimeSeriesImpl;
import com.selnono.sfc.historical.TimeSeriesServiceImpl;
import com.selnono.sfc.historical.general.TSValDefDb;
import com.selnono.sfc.historical.general.TimeSeries;
import com.selnono.sfc.historical.general.TimeSeriesClient;
import com.selnono.sfc.historical.general.TimeSeriesFidDef;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceClient;
import com.selnono.utility.ObjectId;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Time series service backed by one realtime record service. It turns ready only when that record
 * service is active and not stale and the shared value definition database is complete.
 */
public class TS1TimeSeriesService
extends TimeSeriesServiceImpl
implements RTRecordServiceClient, TSValDefDbClient {
	/**	Service used by this TimeSeriesService. */
	protected RTRecordService _service;
	/**
	 * Series created while the service is stale are kept here and refreshed again by flushRequests
	 * once the service becomes ready.
	 */
	protected Vector _waiting;

	ObjectId _instanceId;
	/**
	 * Shared by every service instance. The first service to be built creates it from its own
	 * record service. TS1ValDefDb.cleanup sets this back to null, so the next service builds a
	 * fresh one.
	 */
	static TS1ValDefDb _tsFidDb = null;
	Vector _ts1Seqs = new Vector(20);

	/**
	 *  Creates a new TS1TimeSeriesService.
	 *  @param	serv	the realtime record service.
	 *  @param	name	the name of the time series service.
	 */
	public TS1TimeSeriesService(RTRecordService serv, String name) {
		super(name);
		_waiting = new Vector(5);
		_service = serv;
		_service.addClient(this);
		if (_tsFidDb == null)
			_tsFidDb = new TS1ValDefDb(_service);

		// Default service state is stale.
		_stale = true;

		// An inactive record service returns here before registering with the definition database,
		// so this instance never receives processDefDbComplete.
		if (!_service.active()) {
			_active = false;
			return;
		}

		// Completion is only sent to registered clients, so a database that was already complete
		// must be checked directly below.
		_tsFidDb.addClient(this);

		// If TSFidDb is already ready then indicate ready if service is
		// ready.
		if (_tsFidDb.complete() && _service.active() && !_service.stale())
			_stale = false;
	}

	public synchronized void cleanup() {
		// Dropping the last client makes the definition database clean itself up and clear the
		// shared field.
		if (_tsFidDb != null && _tsFidDb.hasClient(this))
			_tsFidDb.dropClient(this);
		if (_waiting != null) {
			for (int i = 0; i < _waiting.size(); i++) {
				((TS1TimeSeries)_waiting.elementAt(i)).cleanup();
			}
			_waiting = null;
		}
		if (_ts1Seqs != null) {
			for (int i = 0; i < _ts1Seqs.size(); i++)
				((TS1Sequence)_ts1Seqs.elementAt(i)).cleanup();
			_ts1Seqs = null;
		}
		if (_service != null) {
			_service.dropClient(this);
			_service = null;
		}
		super.cleanup();
	}

	public void flushRequests() {
		// Each item is removed only after its refresh returns. If refresh throws, the item stays
		// at the head of the list.
		while (!_waiting.isEmpty()) {
			TS1TimeSeries item = (TS1TimeSeries)_waiting.firstElement();
			item.refresh();
			_waiting.removeElement(item);
		}
	}

	/**
	 * Mark all items in error.
	 */
	protected void markItemsError(String text) {
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			TimeSeriesImpl item = (TimeSeriesImpl)e.nextElement();
			synchronized (item) {
				item.setText(text);
				item.setError();
				item.indicateError();
			}
		}
	}

	/**
	 * Mark all items in info.
	 */
	protected void markItemsInfo(String text) {
		Enumeration e = elements();
		while (e.hasMoreElements()) {
			TimeSeriesImpl item = (TimeSeriesImpl)e.nextElement();
			synchronized (item) {
				item.setText(text);
				item.indicateInfo();
			}
		}
	}

	/**
	 * Indicates that the TSValDefDb is complete.
	 *
	 * @param	db	the TSValDefDb used.
	 */
	public void processDefDbComplete(TSValDefDb db) {
		// Acts only on the change out of stale. Going ready needs the record service to be
		// synchronized as well.
		if (stale()) {
			// If service is already synchronized then indicate sync.
			if (_service != null && _service.active() && !_service.stale()) {
				setNotStale();
				_text = "Ready";
				indicateSync();
				flushRequests();
			} else {
				_text = "TS1 Value Definition DB loaded.";
				markItemsInfo(_text);
				indicateInfo();
			}
		}
	}

	public void processDefDbUpdate(TSValDefDb db) {
	}

	/**
	 * Indicates that the record service is inactive.
	 *
	 * @param	service the service used.
	 */
	public void processServiceInactive(RTRecordService service) {
		_text = service.text();
		markItemsError(service.text());
		setInactive();
		indicateInactive();
	}

	/**
	 * Indicates informational message from the record service.
	 *
	 * @param	service the service used.
	 */
	public void processServiceInfo(RTRecordService service) {
		_text = service.text();
		markItemsInfo(service.text());
		indicateInfo();
	}

	/**
	 * Indicates that the record service is in stale state.
	 *
	 * @param	service the service used.
	 */
	public void processServiceStale(RTRecordService service) {
		_text = service.text();
		markItemsInfo(service.text());
		setStale();
		indicateStale();
	}

	/**
	 * Indicates that the record service is synchronized.
	 *
	 * @param	service the service used.
	 */
	public void processServiceSync(RTRecordService service) {
		// Both the record service sync and a complete definition database are needed to leave the
		// stale state.
		if (stale()) {
			// If TS1FID_DB is loaded and service is synchronized then
			// indicate sync.
			if (_tsFidDb.complete()) {
				setNotStale();
				_text = "Ready";
				indicateSync();
				flushRequests();
			} else {
				_text = "Record service is ready.  Waiting for TSValDefDb.";
				markItemsInfo(_text);
				indicateInfo();
			}
		}
	}

	/**
	 *  Returns the realtime record service used by this
	 *  TimeSeriesService.
	 *
	 *  @return	The realtime record service used by this TimeSeries Service.
	 */
	public RTRecordService recordService() {
		return _service;
	}

	void remove(TS1Sequence seq) {
		_ts1Seqs.removeElement(seq);
	}

	/**
	 * setView already refreshes the series. Queueing adds a second refresh once the service is
	 * ready. Series built while the service is inactive are never queued.
	 */
	public TimeSeries series(TimeSeriesClient owner, String name,
				int instWidth,
				int s)
	{
		TS1TimeSeries ts = new TS1TimeSeries(this, owner, name, instWidth);
		if (ts.error())
			return (ts);
		ts.setView(s);
		// A series whose view was rejected is marked in error and is not queued.
		if (stale() && active()) {
			if (! ts.error())
				_waiting.addElement(ts);
		}
		return (ts);
	}

	/**
	 *  Generates a new time series with a defined number of samples.
	 *  @param	owner		Owner of the time series.
	 *  @param	name		The RIC or Cusip of the time series.
	 *  @param	instWidth	Instance width of the time series samples.
	 *  @param	s			The number of samples requested.
	 *  @param fidDefs	array of TimeSeriesFidDef objects to be used for this series.
	 *  @return	The new time series.
	 */
	public TimeSeries series(TimeSeriesClient owner, String name,
				int instWidth,
				int s,
				TimeSeriesFidDef[] fidDefs)
	{
		TS1TimeSeries ts = new TS1TimeSeries(this, owner, name, instWidth, fidDefs);
		if (ts.error())
			return (ts);
		ts.setView(s);
		if (stale() && active()) {
			if (! ts.error())
				_waiting.addElement(ts);
		}
		return (ts);
	}

	public TimeSeries series(TimeSeriesClient owner, String name,
				int instWidth,
				Date date,
				int s)
	{
		TS1TimeSeries ts = new TS1TimeSeries(this, owner, name, instWidth);
		if (ts.error())
			return (ts);
		ts.setView(date, s);
		if (stale() && active()) {
			if (! ts.error())
				_waiting.addElement(ts);
		}
		return (ts);
	}

	/**
	 *  Generates a new time series with a defined number of samples from a given date.
	 *  @param	owner		Owner of the time series.
	 *  @param	name		The RIC or Cusip of the time series.
	 *  @param	instWidth	Instance width of the time series samples.
	 *  @param	date		The start date to request samples from.
	 *  @param	s			The number of samples requested.
	 *  @param fidDefs	array of TimeSeriesFidDef objects to be used for this series.
	 *  @return	The new time series.
	 */
	public TimeSeries series(TimeSeriesClient owner, String name,
				int instWidth,
				Date date,
				int s,
				TimeSeriesFidDef[] fidDefs)
	{
		TS1TimeSeries ts = new TS1TimeSeries(this, owner, name, instWidth, fidDefs);
		if (ts.error())
			return (ts);
		ts.setView(date, s);
		if (stale() && active()) {
			if (! ts.error())
				_waiting.addElement(ts);
		}
		return (ts);
	}

	/**
	 *  Generates a new time series with samples from a date period.
	 *	@param	owner		Owner of the time series.
	 *  @param	name		The RIC or Cusip of the time series.
	 *  @param	instWidth	Instance width of the time series samples.
	 *  @param	end			The end date of the period.
	 *  @param	start		The start date of the period.
	 *  @return	The new time series.
	 */
	public TimeSeries series(TimeSeriesClient owner, String name,
				int instWidth,
				Date end,
				Date start)
	{
		// The parameters arrive as end, start, but setView takes them as start, end.
		TS1TimeSeries ts = new TS1TimeSeries(this, owner, name, instWidth);
		if (ts.error())
			return (ts);
		ts.setView(start, end);
		if (stale() && active()) {
			if (! ts.error())
				_waiting.addElement(ts);
		}
		return (ts);
	}

	/**
	 *  Generates a new time series with samples from a date period.
	 *	@param	owner		Owner of the time series.
	 *  @param	name		The RIC or Cusip of the time series.
	 *  @param	instWidth	Instance width of the time series samples.
	 *  @param	end			The end date of the period.
	 *  @param	start		The start date of the period.
	 *  @param fidDefs	array of TimeSeriesFidDef objects to be used for this series.
	 *  @return	The new time series.
	 */
	public TimeSeries series(TimeSeriesClient owner, String name,
				int instWidth,
				Date end,
				Date start,
				TimeSeriesFidDef[] fidDefs)
	{
		TS1TimeSeries ts = new TS1TimeSeries(this, owner, name, instWidth, fidDefs);
		if (ts.error())
			return (ts);
		ts.setView(start, end);
		if (stale() && active()) {
			if (! ts.error())
				_waiting.addElement(ts);
		}
		return (ts);
	}

	/**
	 * Sequences are tracked so that cleanup can release them. remove(seq) takes one off the list.
	 */
	TS1Sequence ts1Sequence(String name, TS1SequenceClient client) {
		TS1Sequence seq = new TS1Sequence(this, name);
		_ts1Seqs.addElement(seq);
		seq.addClient(client);
		return (seq);
	}

	/**
	 * Returns the TSValDefDb used.
	 */
	public TSValDefDb tsValDefDb() {
		return _tsFidDb;

	}

	/**
	 * Removes a time series object from the list of objects known to
	 * the service.
	 */
	public void removeTS(TimeSeries ts) {
		// Accepts only TimeSeriesImpl instances, otherwise a ClassCastException is thrown.
		removeTimeSeries((TimeSeriesImpl)ts);
	}
}
