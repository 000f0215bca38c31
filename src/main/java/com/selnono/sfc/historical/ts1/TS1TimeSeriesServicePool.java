package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.historical.TimeSeriesServicePoolImpl;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServicePool;
import com.selnono.sfc.realtime.general.RTRecordServicePoolClient;

/**
 * A pool of TimeSeriesService objects built on the real-time record
 * services contained by a real-time record service pool.
 */
public class TS1TimeSeriesServicePool extends TimeSeriesServicePoolImpl 
implements RTRecordServicePoolClient {

	RTRecordServicePool _recpool;

	/**
	 *  Creates a new time series service pool from a record service pool.
	 *
	 *  @param	pool	The RecordServicePool to base this TimeSeriesServicePool on.
	 */
	public TS1TimeSeriesServicePool(RTRecordServicePool pool) {
		// Named after the record pool. Registering as a client delivers record services added to
		// or dropped from the pool.
		super(pool.name());
		_recpool = pool;
		_recpool.addClient(this);
	}

	/**
	 * Release all resources held by this class and sever ties to clients.
	 */
	public synchronized void cleanup() {
		// The pool reference is cleared only when this object was still registered with it.
		if (_recpool != null && _recpool.hasClient(this)) {
			_recpool.dropClient(this);
			_recpool = null;
		}

		super.cleanup();
	}

	/**
	 * Indicates a new real-time record service is added to the pool.
	 */
	public void processRTRecordServiceAdd(RTRecordServicePool pool,
                                       RTRecordService serv) {
		// One time series service per record service name. A repeated add with the same name is
		// ignored.
		if (! has(serv.name()))
			put(new TS1TimeSeriesService(serv, serv.name()));		
	}

	/**
	 * Indicates that a real-time record service is removed from the pool.
	 */
	public void processRTRecordServiceDrop(RTRecordServicePool pool,
                                        RTRecordService serv) {
		// Removal is keyed by the record service name.
		if (has(serv.name()))	
			remove(serv.name());
	}
}
