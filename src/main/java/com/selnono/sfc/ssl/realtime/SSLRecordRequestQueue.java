/*
 * Throttles outgoing record requests for one proxy record service. At most maxPendingLimit
 * requests are outstanding in the pending table, keyed by symbol, and the rest sit in the waiting
 * table until a completion frees a slot. makeRequest either sends a record or queues it, and
 * completeRequest and completeViewRequest drop a finished symbol and call flushRequests to promote
 * waiting records. A record closed with a recoverable status goes into the recovery table with a
 * due time, and a one-shot timer, rescheduled while that table is non-empty, later requests it
 * again. Per-record retry counts are kept until a request completes.
 */
package com.selnono.sfc.ssl.realtime;

import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RecordImpl;
import com.selnono.sfc.util.impl.GlobalTimer;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TimerTask;

public class SSLRecordRequestQueue{

/**
 * Configured cap on outstanding requests, 100 by default; also used as the initial capacity of the
 * pending, recovery and retry tables.
 */
int _maxPendingLimit;
int _recoveryRetryTime;
/**
 * Number of recoverable closes a record may have before it is made inactive; 0 or less disables
 * the limit.
 */
int _recoveryRetryLimit;
/**
 * Delay in milliseconds handed to the timer for each recovery check.
 */
int _recoveryTimerInterval;

boolean _queueTrace;
boolean _traceItemMessages;

ObjectId _instanceId;
/**
 * These three tables are keyed by symbol: pending holds sent requests, waiting holds queued
 * records, recovery holds SSLRecord entries awaiting retry.
 */
Hashtable _pending;
Hashtable _waiting;
Hashtable _recovery;

/**
 * Retry counts are keyed by the record object itself, not by its symbol.
 */
HashMap _retryItemCount;

SSLProxyRTRecordService _pservice;

protected RecoveryTimerTask _recoveryTimerTask;

SSLRecordRequestQueue(ObjectId instanceId, ConfigDb configDb, SSLProxyRTRecordService pservice)
{
	_maxPendingLimit = configDb.variable(instanceId, "maxPendingLimit", "100").toInteger();

   _queueTrace = configDb.variable(instanceId, "queueTrace", "False").toBoolean();
   _traceItemMessages = configDb.variable(instanceId, "traceItemMessages", "False").toBoolean();
   _recoveryRetryTime = configDb.variable(instanceId, "recoveryRetryTime", "30").toInteger();   // Default is 30 sec
   _recoveryRetryLimit = configDb.variable(instanceId, "recoveryRetryLimit", "0").toInteger();   // 0 means no limit
   _recoveryTimerInterval = configDb.variable(instanceId, "recoveryTimerInterval", "1000").toInteger();  // Default is 1 sec

	_instanceId = instanceId;
	_pservice = pservice;

	_waiting = new Hashtable(5);
	_pending = new Hashtable(_maxPendingLimit);
	_recovery = new Hashtable(_maxPendingLimit);
	_retryItemCount = new HashMap(_maxPendingLimit);
}

void
clear()
{
	_pending.clear();
	_waiting.clear();
	_recovery.clear();
	if (_retryItemCount != null)
	{
		_retryItemCount.clear();
		_retryItemCount = null;
	}
}

/**
 * Returns true when the symbol was pending, and then flushes to fill the freed slot, or when it
 * was in neither table. Returns false only when the symbol was removed from waiting; no flush
 * happens then because no pending slot was freed.
 */
synchronized boolean
completeRequest(RTRecordImplEx record)
{
	_retryItemCount.remove(record);

	if (_pending.remove(record.symbol()) == null){
		return(_waiting.remove(record.symbol()) == null);
	}
	else
	{
		flushRequests();
		return(true);
	}
}

/**
 * Removes the symbol from pending if the record has an event client, has data or is inactive,
 * otherwise from waiting if it has data or is inactive; at most one table changes. Always flushes
 * afterwards and returns whether anything was removed.
 */
synchronized boolean
completeViewRequest(RTRecordImplEx record)
{
	_retryItemCount.remove(record);

	boolean removed = false;
	if (_pending.containsKey(record.symbol()))
	{
		if (!removed && (record.hasEventClient() || record.hasData() || !record.active()))
		{
			_pending.remove(record.symbol());
			removed = true;
		}
	}
	if (_waiting.containsKey(record.symbol()))
	{
		if (!removed && (record.hasData() || !record.active()))
		{
			_waiting.remove(record.symbol());
			removed = true;
		}
	}
	flushRequests();
	return(removed);
}

/**
 * Moves waiting records into pending and sends each one, stopping once pending reaches the limit.
 * Example: limit 100, 98 pending and 5 waiting, so two are sent and three stay waiting.
 */
protected synchronized void
flushRequests()
{
	RecordImpl record;

	int size = _waiting.size();
	int count = 0;
	for (Enumeration en = _waiting.elements(); count < size && _pending.size() < _maxPendingLimit && en.hasMoreElements();)
	{
		record = (RecordImpl) en.nextElement();
		_pending.put(record.symbol(), record);
		_pservice.sendRequest(record);
		_waiting.remove(record.symbol());
	}
}

synchronized void
makeRequest(RecordImpl record)
{
	// Queue whenever anything is already waiting, so a new request cannot overtake older ones, or
	// when the pending table is full.
	if ((_waiting.size() > 0) || (_pending.size() >= _maxPendingLimit)){
		_waiting.put(record.symbol(), record);
	}
	else{
		_pending.put(record.symbol(), record);
		_pservice.sendRequest(record);
	}
}

/**
 * For a known symbol, replaces the stored record with the given one: a pending symbol is also sent
 * again, and a recovery symbol gets a new SSLRecord whose time stamp is 0, so the next timer run
 * treats it as due. Returns false only when the symbol is in none of the three tables.
 */
boolean
requestExists(RecordImpl record)
{
	SSLRecord srecord;

	if (_pending.containsKey(record.symbol()))
	{
		_pending.put(record.symbol(), record);
		_pservice.sendRequest(record);
		return(true);
	}
	if (_waiting.containsKey(record.symbol()))
	{
		_waiting.put(record.symbol(), record);
		return(true);
	}
	if (_recovery.containsKey(record.symbol()))
	{
		srecord = new SSLRecord(record);
		_recovery.put(record.symbol(), srecord);
		return(true);
	}
	return(false);
}

void
removeRequest(RTRecordImplEx record)
{
	// The view rules run only when completeRequest returns false, which happens when the symbol
	// was removed from the waiting table.
	if (!completeRequest(record))
	{
		completeViewRequest(record);
	}
}

/**
 * Prints the pending symbols and then the waiting symbols to standard output, each followed by a
 * comma.
 */
private void
dumpQueues()
{
	Object[] pending = _pending.keySet().toArray();
	System.out.print("Pending: ");
	for (int i = 0; i < pending.length; i++)
	{
		System.out.print(pending[i]);
		System.out.print(", ");
	}
	System.out.println();
	Object[] waiting = _waiting.keySet().toArray();
	System.out.print("Waiting: ");
	for (int i = 0; i < waiting.length; i++)
	{
		System.out.print(waiting[i]);
		System.out.print(", ");
	}
	System.out.println();
}

/**
 * Frees the record's pending slot, increments its retry count, and then either gives up or
 * schedules a retry. Example: with limit 3, the fourth recoverable close makes the count 4, which
 * is more than 3, so the record is marked inactive, removed from the service, and its recovery and
 * retry entries are dropped. With limit 0, every close schedules a retry.
 */
public synchronized void processClosedRecoverableStatus(RTRecordImplEx record, String statusText)
{
	int retryCounter = 0;

	if (_queueTrace)
	{
		Trace.log(_instanceId, 0, "processClosedRecoverableStatus() called");
	}

	// -	remove 'closed recoverable' symbol from pending list
	boolean needFlush = false;
	if (_pending.contains(record))
	{
		_pending.remove(record.symbol());
		needFlush = true;
	}

	// -	add 'closed recoverable' symbol to recovery list

	SSLRecord srecord = new SSLRecord(record);

	if (_retryItemCount.containsKey(record))
	{
		retryCounter = ((Integer)_retryItemCount.get(record)).intValue();
	}
	retryCounter++;

	_retryItemCount.put(record, new Integer(retryCounter));	// set new retry counter for item

	if (_recoveryRetryLimit > 0 && retryCounter > _recoveryRetryLimit)
	{
		String notifyText = "Retry count exceeded limit" + " : " + _recoveryRetryLimit;

		if (_traceItemMessages){
			Trace.log(_instanceId, 1, "calling record.indicateInactive, statusText = " + notifyText);
		}
		record.indicateInactive(notifyText);
		_pservice._service.removeRTRecordImpl(record.symbol());
		_recovery.remove(srecord._record.symbol());
		_retryItemCount.remove(srecord._record);
	}
	else
	{
		// The due time is now plus recoveryRetryTime seconds; with the 30 s default that is now +
		// 30000 ms.
		srecord._timeStamp = System.currentTimeMillis() + (_recoveryRetryTime * 1000);

		String notifyText = statusText + " (item added to recovery queue, retry count=" + retryCounter + ")";

		if (_traceItemMessages){
			Trace.log(_instanceId, 1, "calling record.stale, statusText = " + notifyText);
		}
		record.indicateStale(notifyText);

		// -	start recovery event timer if not already started
		if (_recovery.size() == 0)
		{
			if (_queueTrace)
			{
				Trace.log(_instanceId, 3, "SSLRecordRequestQueue::processClosedRecoverableStatus() : scheduling recovery timer");
			}
			// An empty recovery table means no timer is pending, because recoveryTimerFired
			// reschedules only while entries remain. The put below comes after this check, so the
			// first entry is the one that starts the timer.
			scheduleRecoveryTimer();
		}
		// Registers interest in the symbol with the SAPI connection as a snapshot or a realtime
		// record, following the service's snapshot flag.
		if(_pservice._snapshot){
			_pservice._connection.sapiClientConnection().addInterestedClient(_pservice.name(), record.symbol(),
				_pservice._connection.sapiClientConnection().SNAP_RECORD);
		}
		else{
			_pservice._connection.sapiClientConnection().addInterestedClient(_pservice.name(), record.symbol(),
				_pservice._connection.sapiClientConnection().RT_RECORD);
		}
		_recovery.put(record.symbol(), srecord);
	}
	if (needFlush)
	{
		// -	flush waiting queue so record is posted to pending queue
		flushRequests();
	}
}

boolean
isWaiting(String key)
{
	return(_waiting.containsKey(key));
}


/**
 * Each due entry is removed from recovery and, unless its symbol is already pending or waiting,
 * requested again. Records that land in waiting are shown with the info text "Request queued".
 * Entries that are not yet due stay for a later run.
 */
protected synchronized void
recoveryTimerFired()
{
	if (_queueTrace){
		Trace.log(_instanceId, 0, "SSLRecordRequestQueue::recoveryTimerFired(): before flush, recovery size is " + _recovery.size());
	}

	SSLRecord recoverRecord;
	long timeNow = System.currentTimeMillis();

	Enumeration en = _recovery.elements();

	while (en.hasMoreElements())
	{
		recoverRecord = (SSLRecord)en.nextElement();

		if (_queueTrace){
			Trace.log(_instanceId, 0, "recoverRecord._timeStamp = " + recoverRecord._timeStamp + ", currentTime = " + timeNow);
		}

		if (timeNow >= recoverRecord._timeStamp){
			_recovery.remove(recoverRecord._record.symbol());

			if (!requestExists(recoverRecord._record))
			{
				makeRequest(recoverRecord._record);
				if (isWaiting(recoverRecord._record.symbol()))
				{
					recoverRecord._record.setText("Request queued");
					recoverRecord._record.indicateInfo();
				}
			}
		}
	}

	if (_queueTrace){
		Trace.log(_instanceId, 0, "SSLRecordRequeustQueue::recoveryTimerFired(): after flush, recovery size is " + _recovery.size());
	}

	// -	schedule recovery timer if recovery list contains anything
	if (_recovery.size() > 0){
		// Rescheduling happens only while entries remain; otherwise the next recoverable close
		// starts a new timer.
		scheduleRecoveryTimer();
	}
}

protected void scheduleRecoveryTimer()
{
	// Each call creates a fresh one-shot task, because a TimerTask instance can be scheduled only
	// once.
	_recoveryTimerTask = new RecoveryTimerTask();
	GlobalTimer._timer.schedule(_recoveryTimerTask, _recoveryTimerInterval);
}

/**
 * Recovery entry that pairs a record with the time in milliseconds at which it may be requested
 * again.
 */
class SSLRecord
{
	protected RecordImpl _record;
	protected long _timeStamp;

	protected SSLRecord(RecordImpl record)
	{
		_record = record;
	}
}

/**
 * Timer callback that hands control back to the queue's synchronized recoveryTimerFired.
 */
class RecoveryTimerTask extends TimerTask
{
	public void
	run()
	{
		recoveryTimerFired();
	}
}

}
