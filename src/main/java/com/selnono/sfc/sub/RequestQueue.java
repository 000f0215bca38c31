/*
 * Throttles subscription requests to a downstream DataProvider using three Vectors. makeRequest
 * adds an item to waiting, and flushRequests moves items from waiting into pending, up to
 * pendingLimit, and passes them to queueRequest. Items leave pending through removeRequest or
 * closeRecoverRequest, which then call checkQueueOnItemRemoval to refill the freed slots. Closed
 * but recoverable items wait in recovery until their retry time and are then reissued through
 * makeRequest. Both timers post a QueueEvent to the provider's session so the synchronized
 * handlers run there, which requires the provider to be a QueueLayer.
 */
package com.selnono.sfc.sub;

import com.selnono.sfc.util.impl.GlobalTimer;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

class RequestQueue {
	ObjectId _instanceId;
	ConfigDb _configDb;
	/**
	 * Items already handed to the data provider; only flushRequests adds to it, and it stops at
	 * _pendingLimit.
	 */
	Vector _pending;
	/**
	 * Items accepted by makeRequest but not yet sent, in arrival order; flushRequests takes them
	 * from the front.
	 */
	Vector _waiting;
	/**
	 * Items closed as recoverable, each holding in _timeStamp the time after which
	 * recoveryTimerFired reissues it.
	 */
	Vector _recovery;
	DataProvider _batchDataProvider;
	boolean _forceFlush = false; // set when the flush timer fires while the pending queue is full
	int     _pendingLimit;
	int     _pendingRetryLimit;
	int     _queueTimerInterval;
	/**
	 * Number of waiting items, and of free pending slots, needed to flush at once instead of
	 * waiting for the timer.
	 */
	int     _batchSize;
	boolean _queueTrace;
	boolean _traceItemMessages;
	int     _recoveryRetryTime;
	/**
	 * Maximum closeRecover retries per item; the default 0 means no limit, because the check
	 * requires a value above 0.
	 */
	int     _recoveryRetryLimit;
	int     _recoveryTimerInterval;
	/**
	 * Most recently scheduled flush task; each scheduleFlushTimer call replaces this reference.
	 */
	QueueTimerTask _flushPendingTimerTask = null;
	QueueTimerTask _recoveryTimerTask = null;

	/**
	 * Defaults are strings because they are the fallback passed to ConfigDb.variable and then
	 * converted with toInteger.
	 */
	protected static final String DFLT_PENDING_LIMIT          = "10";
	protected static final String DFLT_PENDING_RETRY_LIMIT    = "0";
	protected static final String DFLT_QUEUE_TIMER_INTERVAL   = "200";
	protected static final String DFLT_RECOVERY_TIMER_INTERVAL= "1000";
	protected static final String DFLT_RECOVERY_RETRY_TIME    = "30";
	protected static final String DFLT_RECOVERY_RETRY_LIMIT   = "0";

	/**
	 * Event codes carried by QueueTimerTask and QueueEvent to choose between flushTimerFired and
	 * recoveryTimerFired.
	 */
	static final int FlushPendingTimerEvent = 0;
	static final int RecoveryTimerEvent     = 1;

	/**
	 * Construct a RequestQueue given objectId, configDb, data provider.
	 */
	public RequestQueue (ObjectId instanceId, ConfigDb configDb, DataProvider batchDataProvider)	{
		_instanceId        = instanceId;
		_configDb          = configDb;
		_batchDataProvider = batchDataProvider;

		_pendingLimit        = _configDb.variable(_instanceId, "pendingLimit",        DFLT_PENDING_LIMIT).toInteger();
		_queueTimerInterval  = _configDb.variable(_instanceId, "queueTimerInterval",  DFLT_QUEUE_TIMER_INTERVAL).toInteger();
		_batchSize           = _configDb.variable(_instanceId, "queueBatchSize",      "-1").toInteger();
		_pendingRetryLimit   = _configDb.variable(_instanceId, "pendingRetryLimit",   DFLT_PENDING_RETRY_LIMIT).toInteger();
		_queueTrace          = _configDb.variable(_instanceId, "queueTrace",          "False").toBoolean();

		_recoveryTimerInterval = _configDb.variable(_instanceId, "recoveryTimerInterval", DFLT_RECOVERY_TIMER_INTERVAL).toInteger();
		_recoveryRetryTime     = _configDb.variable(_instanceId, "recoveryRetryTime",     DFLT_RECOVERY_RETRY_TIME).toInteger();
		_recoveryRetryLimit    = _configDb.variable(_instanceId, "recoveryRetryLimit",    DFLT_RECOVERY_RETRY_LIMIT).toInteger();
		_traceItemMessages     = _configDb.variable(_instanceId, "traceItemMessages",     "False").toBoolean();

		// With the defaults (pendingLimit 10, no queueBatchSize) the batch size becomes 10, so an
		// immediate flush needs 10 waiting items and an empty pending queue.
		if (_batchSize == -1) {
			_batchSize = _pendingLimit;
		}

		_recovery = new Vector(5,5);
		_waiting = new Vector(5,5);
		_pending = new Vector(_pendingLimit);

		if (_queueTrace) {
			Trace.log(_instanceId, 0, "RequestQueue  " + _instanceId + "\npendingLimit = " + _pendingLimit + ", queueTimerInterval = " + _queueTimerInterval + ", batchSize = " + _batchSize);
		}
	}

	/**
	 * Check to see if there is additional work to do when an item is removed
	 * from this queue.
	 */
	private void checkQueueOnItemRemoval() {
		// A timer that found pending full left this flag set; now that a slot is free, flush what
		// fits and restart the timer if items are still waiting.
		if (_forceFlush) {
			if (_queueTrace) {
				Trace.log(_instanceId, 0, "RequestQueue::checkQueueOnItemRemoval(): _forceFlush is set, pending = " +
					_pending.size());
			}
			_forceFlush = false;

			if (_pending.size() < _pendingLimit) {
				flushRequests();
				if (_waiting.size() > 0) {
					scheduleFlushTimer();
				}
			}
			else {
				_forceFlush = true; // Still full, so try to flush again on next removal
			}
		}
		else {
			// Otherwise flush early only if a full batch is waiting and a full batch fits; with
			// limit 10, batch 4 and pending 7 there are 3 free slots, so the timer handles it.
			if (_waiting.size() >= _batchSize &&  (_pendingLimit - _pending.size() >= _batchSize)) {
				if (_queueTrace) {
					Trace.log(_instanceId, 0, "RequestQueue::checkQueueOnItemRemoval(): Calling flushRequests(). pending = " +
						_pending.size() + " , waiting = " + _waiting.size());
				}
				// The scheduled flush is cancelled because flushRequests runs now; a new timer
				// starts only if items remain.
				_flushPendingTimerTask.cancel();
				flushRequests();
				if (_waiting.size() > 0) {
					scheduleFlushTimer();
				}
			}
			else {
				if (_queueTrace) {
					Trace.log(_instanceId, 0, "RequestQueue::checkQueueOnItemRemoval(): doing nothing. pending = " +
						_pending.size() + " , waiting = " + _waiting.size());
				}
			}
		}
	}

	/**
	 * Handles a request that closed but may be retried: it takes the item out of pending and
	 * counts the retry, then either relinquishes the item or parks it in recovery.
	 */
	public synchronized void closeRecoverRequest(Request request, QueueLayer queueLayer) {
		if (_queueTrace) {
			Trace.log(_instanceId, 0, "closeRecover() called");
		}
		/*
		 *	We are assuming that there is only one request per queue item, so we
		 *	can use it as the key to the queue item. We also need to keep a retry
		 *	count for this queue item, so queueItem must exist.
		 */
		QueueItem queueItem = (QueueItem) getQueueItem(request.symbol());
		boolean removed = false;

		// A request with no queued item gets a new QueueItem so that it can still carry a retry
		// count.
		if (queueItem == null) {
			queueItem = new QueueItem(request, queueLayer);
		}

		// Remove it from the the pending queue.
		if (_pending.contains(queueItem)) {
			_pending.removeElement(queueItem);
			removed = true;
		}

		queueItem._recoveryRetryCount++;

		// With a limit of 3, the fourth call raises the count to 4, which is above 3, so the item
		// is relinquished instead of entering recovery.
		if (_recoveryRetryLimit > 0 && queueItem._recoveryRetryCount > _recoveryRetryLimit) {
			String statusText = "Retry count exceeded: " + _recoveryRetryLimit;
			if (_traceItemMessages)
				Trace.log(_instanceId, 1, "calling record.indicateInactive, statusText = " + statusText);
			queueItem.relinquish(statusText);
		}
		else {
			// The retry time is in seconds; with the default 30 the item becomes due 30000 ms from
			// now.
			queueItem._timeStamp = System.currentTimeMillis() + _recoveryRetryTime * 1000;
			String statusText = " Item added to recovery queue, retry count="+queueItem._recoveryRetryCount + "";
			if (_traceItemMessages)
				Trace.log(_instanceId, 1, "calling record.stale, statusText = " + statusText);
			queueItem.indicateInfo(statusText);

			// Only the first item into an empty recovery queue starts the timer;
			// recoveryTimerFired reschedules while items remain.
			if (_recovery.size() == 0) {
				if (_queueTrace) {
					Trace.log(_instanceId, 3, "RequestQueue::processClosedRecoverableStatus() : scheduling recovery timer");
				}
				scheduleRecoveryTimer();
			}
			_recovery.addElement(queueItem);
		}

		// Only a removal from pending frees a slot, so only then can waiting items be sent.
		if (removed) {
			checkQueueOnItemRemoval();
		}

		if (_queueTrace) {
			Trace.log(_instanceId, 0, dumpQueues());
		}
	}

	/**
	 * Trace text listing the symbols in pending and waiting; recovery is not included.
	 */
	private String dumpQueues() {
		StringBuffer buffer = new StringBuffer(1024);
		int i;
		buffer.append ("Pending: ");
		for (i=0; i<_pending.size(); i++) {
			buffer.append(((QueueItem)_pending.elementAt(i)).symbol());
			buffer.append (", ");
		}
		buffer.append ("\nWaiting: ");
		for (i=0; i<_waiting.size(); i++) {
			buffer.append(((QueueItem)_waiting.elementAt(i)).symbol());
			buffer.append (", ");
		}
		buffer.append("\n");
		return buffer.toString();
	}

	/**
	 * Moves items from the front of waiting into pending until pending reaches _pendingLimit, then
	 * sends only those items to the provider in one call. For example, with limit 10, pending 6
	 * and waiting 8, it moves 4 and leaves 4 waiting; nothing is sent if no item moves.
	 */
	private synchronized void flushRequests() {
		Vector flushVector = new Vector (_batchSize);
		while (_pending.size() < _pendingLimit && _waiting.size()>0) {
			QueueItem queueItem = (QueueItem)_waiting.elementAt(0);
			_waiting.removeElementAt(0);
			flushVector.addElement(queueItem);
			_pending.addElement(queueItem); // 'pending' refers to the number sent to the downstream provider
		}
		if (flushVector.size()>0) {
			if (_queueTrace) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(	"RequestQueue::flushRequests(): flushing " +
						flushVector.size() +
						" requests: " + "\n");
				Enumeration enumeration = flushVector.elements();
				while (enumeration.hasMoreElements()) {
					QueueItem q = (QueueItem) enumeration.nextElement();
					buffer.append(q.symbol() + " ");
				}
				buffer.append("\n");
				Trace.log(_instanceId, 0, buffer.toString());
			}
			_batchDataProvider.queueRequest(flushVector);
		}
	}

	/**
	 * If pending is full, this only sets _forceFlush and does not reschedule, so flushing resumes
	 * at the next removal from pending.
	 */
	protected synchronized void flushTimerFired() {
		if (_pending.size()>=_pendingLimit) {
			if(_queueTrace) {
				Trace.log(_instanceId, 0, "RequeustQueue::flushTimerFired(): pending queue is full, setting _forceFlush");
			}
			_forceFlush = true;
			return;
		}

		if(_queueTrace) {
			Trace.log(_instanceId, 0, "RequeustQueue::flushTimerFired(), calling flushRequests()");
		}
		flushRequests();
		if (_waiting.size()>0) {
			if(_queueTrace) {
				Trace.log(_instanceId, 0, "RequeustQueue::flushTimerFired(): after flush, waiting size is " + _waiting.size() + ", rescheduling timer");
			}
			scheduleFlushTimer();
		}
	}

	/**
	 * Returns the first item with the given symbol, searching pending, then waiting, then
	 * recovery.
	 */
	protected QueueItem getQueueItem(String symbol) {
		QueueItem queueItem = null;
		if ((queueItem = getQueueItem(_pending, symbol)) != null) {
			return queueItem;
		}
		if ((queueItem = getQueueItem(_waiting, symbol)) != null) {
			return queueItem;
		}
		if ((queueItem = getQueueItem(_recovery, symbol)) != null) {
			return queueItem;
		}
		return null;
	}

	private QueueItem getQueueItem(Vector v, String symbol) {
		QueueItem queueItem = null;
		Enumeration enumeration = v.elements();
		while (enumeration.hasMoreElements()) {
			QueueItem qi = (QueueItem) enumeration.nextElement();
			// Symbols are compared with equals, and a null symbol matches only an item whose
			// symbol is null.
			if (symbol != null ? symbol.equals(qi.symbol()) : qi.symbol() == null) {
				return qi;
			}
		}
		return null;
	}

	public boolean isPending(QueueItem queueItem) {
		return _pending.contains(queueItem);
	}

	public boolean isRecovering(QueueItem queueItem) {
		return _recovery.contains(queueItem);
	}

	public boolean isWaiting(QueueItem queueItem) {
		return _waiting.contains(queueItem);
	}

	public synchronized void makeRequest(QueueItem queueItem) {
		// Duplicates, judged by QueueItem.equals against all three queues, are dropped without
		// notice.
		if (requestExists(queueItem)) {
			return; // Duplicate request
		}
		// The timer starts only when this item enters an empty waiting queue; later arrivals rely
		// on the timer already scheduled.
		boolean startTimer = (_waiting.size() == 0);

		_waiting.addElement(queueItem);

		if (_queueTrace) {
			Trace.log(_instanceId, 0,
			"RequestQueue::makeRequest() : " +
			queueItem.symbol() +
			" - waiting size is now " +
			_waiting.size() +
			", pending = " +
			_pending.size());
		}

		// Same batch test as in checkQueueOnItemRemoval; a flush here may also send earlier
		// waiting items, and the item is not told it was queued.
		if (_waiting.size()>=_batchSize &&  (_pendingLimit - _pending.size()) >= _batchSize) {
			if (_queueTrace) {
				Trace.log(_instanceId, 0, "RequestQueue::makeRequest() : calling flushRequests()");
			}
			flushRequests();
			startTimer = false;
		}
		else {
			if (_queueTrace) {
				Trace.log(_instanceId, 0, "RequestQueue::makeRequest() : request added to waiting queue");
			}
			queueItem.indicateInfo("Request queued");
		}

		if (startTimer) {
			if (_queueTrace) {
				Trace.log(_instanceId, 0, "RequestQueue::makeRequest() : scheduling timer");
			}
			scheduleFlushTimer();
		}

		if (_queueTrace) {
			Trace.log(_instanceId, 0, dumpQueues());
		}
	}

	/**
	 * Reissues each due recovery item through makeRequest, which may send it at once or put it
	 * back in waiting; items not yet due stay, and the timer is rescheduled.
	 */
	protected synchronized void recoveryTimerFired() {
		if(_queueTrace) {
			Trace.log(_instanceId, 0, "RequestQueue::recoveryTimerFired(): before flush, recovery size is " + _recovery.size());
		}
		long currentTime = System.currentTimeMillis();
		for (int i=0; i<_recovery.size(); i++) {
			QueueItem queueItem = (QueueItem)_recovery.elementAt(i);
			if (_queueTrace) {
				Trace.log(_instanceId, 0, "queueItem._timeStamp = " + queueItem._timeStamp + ", currentTime = " + currentTime);
			}
			if (currentTime >= queueItem._timeStamp) {
				_recovery.removeElementAt(i);
				i--; // the next item has moved into this slot
				makeRequest(queueItem); // Reissue the request
			}
		}
		if(_queueTrace) {
			Trace.log(_instanceId, 0, "RequeustQueue::recoveryTimerFired(): after flush, recovery size is " + _recovery.size());
		}
		if (_recovery.size() > 0) {
			scheduleRecoveryTimer();
		}
	}

	/**
	 * Only pending items, which the provider already holds, get cancelRequest; waiting and
	 * recovery items are dropped without notice.
	 */
	public synchronized void removeAndCloseAllRequests() {
		for (int i=0; i<_pending.size(); i++) {
			((QueueItem)_pending.elementAt(i)).cancelRequest();
		}
		_pending.removeAllElements();
		_waiting.removeAllElements();
		_recovery.removeAllElements();
	}

	/**
	 * Removes the item from the first queue that holds it, checking pending, then waiting, then
	 * recovery; only a removal from pending triggers checkQueueOnItemRemoval.
	 */
	public synchronized void removeRequest(QueueItem queueItem) {
		if (!_pending.removeElement(queueItem)) {
			if (!_waiting.removeElement(queueItem)) {
				_recovery.removeElement(queueItem);
			}
		}
		else {
			checkQueueOnItemRemoval();
		}
		if (_queueTrace) {
			Trace.log(_instanceId, 0, dumpQueues());
		}
	}

	// QueueItem.equals decides whether a request is a duplicate.
	private boolean requestExists(QueueItem queueItem) {
		for (int i=0; i<_pending.size(); i++) {
			if (queueItem.equals((QueueItem)_pending.elementAt(i))) {
				return true;
			}
		}
		for (int i=0; i<_waiting.size(); i++) {
			if (queueItem.equals((QueueItem)_waiting.elementAt(i))) {
				return true;
			}
		}
		for (int i=0; i<_recovery.size(); i++) {
			if (queueItem.equals((QueueItem)_recovery.elementAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each call creates a new task with the _queueTimerInterval delay (default 200); the recovery
	 * timer below works the same with _recoveryTimerInterval (default 1000).
	 */
	protected void scheduleFlushTimer() {
		_flushPendingTimerTask = new QueueTimerTask(FlushPendingTimerEvent);
		GlobalTimer._timer.schedule(_flushPendingTimerTask, _queueTimerInterval);
	}

	protected void scheduleRecoveryTimer() {
		_recoveryTimerTask = new QueueTimerTask(RecoveryTimerEvent);
		GlobalTimer._timer.schedule(_recoveryTimerTask, _recoveryTimerInterval);
	}

	/**
	 * Timer task that only posts a QueueEvent; the cast in run requires _batchDataProvider to be a
	 * QueueLayer.
	 */
	class QueueTimerTask extends TimerTask{
		int _event;

		QueueTimerTask(int event) {
			_event = event;
		}

		public void run() {
			// Hand the event to the session thread rather than running it on the timer thread.
			((QueueLayer) _batchDataProvider)._session.addEventFirst(new QueueEvent(_event));
		}
	}

	/**
	 * Any event other than FlushPendingTimerEvent is handled as the recovery timer.
	 */
	class QueueEvent implements Runnable {
		int _event;

		QueueEvent(int event) {
			_event = event;
		}

		public void run() {
			if (_event == FlushPendingTimerEvent) {
				flushTimerFired();
			}
			else {
				recoveryTimerFired();
			}
		}
	}
}
