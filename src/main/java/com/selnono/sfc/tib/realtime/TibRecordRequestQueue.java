/*
 * Batches record subscription requests across three tables keyed by symbol: waiting (queued but
 * not sent), pending (sent and awaiting a response, capped at the pending limit) and recovery
 * (closed items waiting to be retried after a delay). makeRequest places an item in waiting, then
 * either flushes at once when a full batch fits or starts a one-shot flush timer. flushRequests
 * moves items from waiting into pending and sends them through the service as one vector request.
 * Whenever an item leaves pending, checkQueueOnItemRemoval decides whether to flush again, and
 * _forceFlush carries a flush that the timer could not do because pending was full. The recovery
 * timer feeds due items back through makeRequest, and both timer tasks call back into synchronized
 * methods from the shared GlobalTimer thread.
 */
package com.selnono.sfc.tib.realtime;

import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RecordImpl;
import com.selnono.sfc.util.impl.GlobalTimer;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Lookups check pending first, then waiting, then recovery, so the first table that holds a symbol
 * decides how the request is handled.
 */
public class TibRecordRequestQueue
{
    /**
     * Settings come from the config database under this instance id. Each one falls back to the
     * DFLT_ constant when it is not configured.
     */
    public TibRecordRequestQueue(ObjectId id, ConfigDb db, TibProxyRTRecordService service)
    {
        _pservice = service;
        _instanceId = id;
        _configDb = db;

        // define queue properties based on configuration settings
        _pendingLimit = _configDb.variable(_instanceId, "pendingLimit", DFLT_PENDING_LIMIT).toInteger();
        _queueTimerInterval = _configDb.variable(_instanceId, "queueTimerInterval", DFLT_QUEUE_TIMER_INTERVAL).toInteger();
        // default to filling up the whole pending batch, rather than partial batch sizes
        _batchSize = _configDb.variable(_instanceId, "queueBatchSize", "-1").toInteger();
        _pendingRetryLimit = _configDb.variable(_instanceId, "pendingRetryLimit", DFLT_PENDING_RETRY_LIMIT).toInteger();
        _queueTrace = _configDb.variable(_instanceId, "queueTrace", "False").toBoolean();
        _recoveryTimerInterval = _configDb.variable(_instanceId, "recoveryTimerInterval", DFLT_RECOVERY_TIMER_INTERVAL).toInteger();
        _recoveryRetryTime= _configDb.variable(_instanceId, "recoveryRetryTime", DFLT_RECOVERY_RETRY_TIME).toInteger();
        _recoveryRetryLimit= _configDb.variable(_instanceId, "recoveryRetryLimit", DFLT_RECOVERY_RETRY_LIMIT).toInteger();
        _traceItemMessages = _configDb.variable(_instanceId, "traceItemMessages", "False").toBoolean();

        // A batch size of -1 means one whole pending window. For example, the default pendingLimit
        // of 10 gives a batchSize of 10.
        if (_batchSize == -1)
            _batchSize = _pendingLimit;

        _recovery = new Hashtable(5);
        _waiting = new Hashtable(5);
        // The pending table is sized to the limit because flushRequests never fills it past
        // _pendingLimit entries.
        _pending = new Hashtable(_pendingLimit);

        if (_queueTrace)
            Trace.log(_instanceId, 0, "TibRecordRequestQueue for service " + service.name() + "\n" +
                                      "pendingLimit = " + _pendingLimit + ", " +
                                      "queueTimerInterval = " + _queueTimerInterval + ", " +
                                      "batchSize = " + _batchSize);
    }

    /**
     * Runs after an item leaves pending, and its callers hold the queue lock. If _forceFlush is
     * set, whatever fits is flushed now. Otherwise a flush happens only when a full batch is
     * waiting and a full batch of room exists. For example, with limit 10 and batch 5, pending at
     * 5 and waiting at 6, the flush moves 5 items, leaving pending at 10 and waiting at 1, and the
     * timer is rescheduled.
     */
    private void checkQueueOnItemRemoval()
    {
        if (_forceFlush)
        {
            if (_queueTrace)
                Trace.log(_instanceId, 0, "TibRecordRequestQueue::checkQueueOnItemRemoval(): _forceFlush is set, pending = " + _pending.size());

            // The flag is cleared first and set again below if there is still no room, so the
            // deferred flush survives until a slot opens.
            _forceFlush = false;

            if (_pending.size() < _pendingLimit)
            {
                flushRequests();
                if (_waiting.size() > 0)
                    scheduleFlushTimer();
            }
            else
                _forceFlush = true;
        }
        else
        {
            if (_waiting.size() >= _batchSize && (_pendingLimit - _pending.size()) >= _batchSize)
            {
                if (_queueTrace)
                    Trace.log(_instanceId, 0, "TibRecordRequestQueue::checkQueueOnItemRemoval(): Calling flushRequests(). pending = " + _pending.size() + " , waiting = " + _waiting.size());

                // The running timer is cancelled before the flush, and a fresh one is scheduled
                // only if items remain. This keeps a single flush timer active.
                _flushPendingTimerTask.cancel();
                flushRequests();
                if (_waiting.size() > 0)
                    scheduleFlushTimer();
            }
            else
                if (_queueTrace)
                    Trace.log(_instanceId, 0, "TibRecordRequestQueue::checkQueueOnItemRemoval(): doing nothing. pending = " + _pending.size() + " , waiting = " + _waiting.size());
        }
    }

    /**
     * A one-shot task whose only job is to hand control back to flushTimerFired on the timer
     * thread.
     */
    class FlushPendingTimerTask extends TimerTask
    {
        public void run()
        {
            flushTimerFired();
        }
    }

    /**
     * A one-shot task that hands control back to recoveryTimerFired.
     */
    class RecoveryTimerTask extends TimerTask
    {
        public void run()
        {
            recoveryTimerFired();
        }
    }

    protected void scheduleFlushTimer()
    {
        // A java.util.TimerTask cannot be scheduled twice, so a new instance is created each time.
        // The field keeps the latest task so checkQueueOnItemRemoval can cancel it.
        _flushPendingTimerTask = new FlushPendingTimerTask();
        GlobalTimer._timer.schedule(_flushPendingTimerTask, _queueTimerInterval);
    }

    protected void scheduleRecoveryTimer()
    {
        _recoveryTimerTask = new RecoveryTimerTask();
        // The delay is _recoveryTimerInterval in milliseconds (1000 by default).
        GlobalTimer._timer.schedule(_recoveryTimerTask, _recoveryTimerInterval);
    }

    /**
     * Moves items until pending reaches its limit or waiting is empty. batchSize only sets the
     * vector's initial capacity and does not cap the count. Each moved record has its bit set
     * reset before it is sent. Nothing is sent when no item moved.
     */
    private synchronized void flushRequests()
    {
        Vector reqs = new Vector(_batchSize);
        Enumeration e = _waiting.elements();

        while (_pending.size() < _pendingLimit && _waiting.size() > 0)
        {
            TibRecord rec = (TibRecord)e.nextElement();
            _waiting.remove(rec.symbol());
            reqs.addElement(rec);
            _pending.put(rec.symbol(), rec);
            rec.resetBitSet();
        }

        if (reqs.size() > 0)
        {
            if (_queueTrace)
            {
                StringBuffer sb = new StringBuffer();
                sb.append("TibRecordRequestQueue::flushRequests(): flushing " + reqs.size() + " requests: \n");

                Enumeration itemEnum = reqs.elements();
                while (itemEnum.hasMoreElements())
                {
                    TibRecord item = (TibRecord)itemEnum.nextElement();
                    sb.append(item.symbol() + " ");
                }
                sb.append("\n");

                Trace.log(_instanceId, 0, sb.toString());
            }
            _pservice.sendVectorRequest(reqs);
        }
    }

    /**
     * Runs on the timer thread. If pending is full, it returns without rescheduling, and the timer
     * chain resumes only when checkQueueOnItemRemoval sees the flag after a pending removal.
     */
    protected synchronized void flushTimerFired()
    {
        // if pending queue is full, set the _forceFlush flag which will flush the next time an item leaves the pending queue
        if (_pending.size() >= _pendingLimit)
        {
            if (_queueTrace)
                Trace.log(_instanceId, 0, "TibRecordRequeustQueue::flushTimerFired(): pending queue is full, setting _forceFlush");
            _forceFlush = true;
            return;
        }

        if (_queueTrace)
                Trace.log(_instanceId, 0, "TibRecordRequeustQueue::flushTimerFired(), calling flushRequests()");

        flushRequests();
        if (_waiting.size() > 0)
        {
            if (_queueTrace)
                Trace.log(_instanceId, 0, "TibRecordRequeustQueue::flushTimerFired(): after flush, waiting size is " + _waiting.size() + ", rescheduling timer");
            // While items are still waiting, the timer keeps re-arming itself every
            // _queueTimerInterval milliseconds.
            scheduleFlushTimer();
        }
    }

    /**
     * Resubmits each recovery item whose retry time has passed, then keeps ticking while any item
     * is left. For example, with a retry time of 30 s and a 1000 ms interval, an item is retried
     * on the first tick at or after 30000 ms past its closure.
     */
    protected synchronized void recoveryTimerFired()
    {
        if (_queueTrace)
            Trace.log(_instanceId, 0, "TibRecordRequestQueue::recoveryTimerFired(): before flush, recovery size is " + _recovery.size());

        long currentTime = System.currentTimeMillis();
        Enumeration e = _recovery.elements();
        while (e.hasMoreElements())
        {
            TibRecord queueItem = (TibRecord)e.nextElement();

            if (_queueTrace)
               Trace.log(_instanceId, 0, "queueItem._timeStamp = " + queueItem._timeStamp + ", currentTime = " + currentTime);

           // _timeStamp is an absolute time in milliseconds, set in
           // processClosedRecoverableStatus.
           if ( currentTime >= queueItem._timeStamp)
           {
               // The item must leave recovery before makeRequest runs. Otherwise requestExists
               // would find it in recovery, only swap its record, and never queue it.
               _recovery.remove(queueItem.symbol());
               makeRequest(queueItem);

            }
        }

        if (_queueTrace)
           Trace.log(_instanceId, 0, "TibRecordRequeustQueue::recoveryTimerFired(): after flush, recovery size is " + _recovery.size());

        if (_recovery.size() > 0)
            scheduleRecoveryTimer();
    }

    // if a queued item exists for the symbol, it takes over the record passed in
    private boolean requestExists(TibRecord targetRecord)
    {
        // When the symbol is already queued, the existing item adopts the caller's record instead
        // of a duplicate entry being added.
        TibRecord val = null;

        // check pending queue
        if ( (val = (TibRecord) _pending.get(targetRecord.symbol())) != null)
        {
            // An item already sent has its old subscription dropped and is re-sent at once with
            // the new record. Its timeout retry count restarts at zero.
            _pservice.unsubscribeRecord(val);
            val._record = targetRecord.record();
            _pservice.sendRequest(val);
            val._pendingRetryCount = 0; // clear retry count
            return true;
        }

        // check waiting queue
        if ( (val = (TibRecord) _waiting.get(targetRecord.symbol()) ) != null)
        {
            // Waiting and recovery items only swap records, because they will be sent later by a
            // flush or by the recovery timer.
            val._record = targetRecord.record();
            return true;
        }

        // check recovery queue
        if ( (val = (TibRecord) _recovery.get(targetRecord.symbol()) ) != null)
        {
            val._record = targetRecord.record();
            return true;
        }

        return false;
    }

    /**
     * A headline symbol clears every alias headline entry. Any other symbol is looked up across
     * all three tables, and a null result is ignored by the overload.
     */
    public void removeRequest(RTRecordImplEx rec)
    {
        if (_pservice.isHeadlineRic(rec.symbol()))
            removeNewsRequests(rec);
        else
            removeRequest(getQueueItem(rec.symbol()));
    }

    /**
     * Prints the pending and waiting keys to standard output. Recovery keys are not printed.
     */
    private void dumpQueues()
    {
        Object keys[] = _pending.keySet().toArray();
        System.out.print("Pending: ");
        for(int i=0; i < keys.length; i++)
        {
            System.out.print(keys[i]);
            System.out.print(", ");
        }
        System.out.println();

        keys = _waiting.keySet().toArray();
        System.out.print("Waiting: ");
        for(int i=0; i < keys.length; i++)
        {
            System.out.print(keys[i]);
            System.out.print(", ");
        }
        System.out.println();
    }

    // we check by ric name
    public boolean isPending(TibRecord rec)
    {
        // Only the symbol is compared, so a different TibRecord with the same symbol counts as
        // pending.
        return _pending.containsKey(rec.symbol());
    }

    public boolean isRecovering(TibRecord rec)
    {
        return _recovery.containsKey(rec.symbol());
    }

    public boolean isWaiting(TibRecord rec)
    {
        return _waiting.containsKey(rec.symbol());
    }

    /**
     * Queues a new request, or merges it into an existing one for the same symbol.
     */
    public synchronized void makeRequest(TibRecord rec)
    {
        // check pending, waiting and recovery queues
        // only move to waiting queue if not exists
        if (requestExists(rec))
            return;

        // This is decided before the put. A timer is started only when waiting was empty, since a
        // non-empty waiting table already has a flush timer pending.
        boolean startTimer = (_waiting.size() == 0) ? true:false;

        _waiting.put(rec.symbol(), rec);
        if (_queueTrace)
            Trace.log(_instanceId, 0, "TibRecordRequestQueue::makeRequest() : " + rec.symbol() + " - waiting size is now " + _waiting.size() + ", pending = " + _pending.size());

        // check for full batch size available on pending queue
        // if so, flush it out and dont start timer
        // else start timer
        if (_waiting.size() >= _batchSize && (_pendingLimit - _pending.size()) >= _batchSize)
        {
            if (_queueTrace)
                Trace.log(_instanceId, 0, "TibRecordRequestQueue::makeRequest() : calling flushRequests()");
            flushRequests();
            // The flush makes the timer unnecessary, even if waiting was empty before this call.
            startTimer = false;
        }
        else
        {
            if (_queueTrace)
                Trace.log(_instanceId, 0, "TibRecordRequestQueue::makeRequest() : request added to waiting queue");
            // The text tells the record's consumer that the request is held locally rather than
            // sent.
            rec.record().setText("Request queued");
        }


        if (startTimer)
        {
            if (_queueTrace)
                Trace.log(_instanceId, 0, "TibRecordRequestQueue::makeRequest() : scheduling timer");
            scheduleFlushTimer();
        }
    }

    /**
     * Handles a closed-but-recoverable status by freeing the pending slot. The item then either
     * goes inactive or moves to recovery.
     */
    public synchronized void processClosedRecoverableStatus(TibRecord rec, String text)
    {
        if (_queueTrace)
            Trace.log(_instanceId, 0, "processClosedRecoverableStatus() called");

        boolean itemRemovedFromPendingQueue = false;
        if ( (_pending.remove(rec.symbol())) != null )
            itemRemovedFromPendingQueue = true;

        // The recovery retry count is counted on the item, and it is never reset in this class.
        rec._recoveryRetryCount += 1;

        // A limit of 0 (the default) means unlimited retries. With a limit of 3, the fourth
        // closure makes the record inactive, because 4 > 3.
        if (_recoveryRetryLimit > 0 && rec._recoveryRetryCount > _recoveryRetryLimit)
        {
            String statusMsg = "Retry count exceeded: " + text;

            if (_traceItemMessages)
                Trace.log(_instanceId, 1, "calling record.indicateInactive, statusText = " + statusMsg);
            rec.fullRecord().indicateInactive(statusMsg);
        }
        else
        {
            // move queue item to recovery queue, which will be managed by recoveryTimerTask
            rec._timeStamp = System.currentTimeMillis() + (_recoveryRetryTime * 1000);
            String statusMsg = text + " (item added to recovery queue, retry count=" + rec._recoveryRetryCount + ")";
            if (_traceItemMessages)
                Trace.log(_instanceId, 1, "calling record.stale, statusText = " + statusMsg);
            rec.fullRecord().indicateStale(statusMsg);

            // This check comes before the put, so only the first item into an empty recovery table
            // starts the timer, and one timer chain serves all items.
            if (_recovery.size() == 0)
            {
                if (_queueTrace)
                    Trace.log(_instanceId, 3, "TibRecordRequestQueue::processClosedRecoverableStatus() : scheduling recovery timer");
                scheduleRecoveryTimer();
            }

            _recovery.put(rec.symbol(), rec);
        }

        // The queue is re-checked only when a pending slot was actually freed.
        if (itemRemovedFromPendingQueue)
            checkQueueOnItemRemoval();
    }

    // called when we timeout waiting for a record
    public synchronized void processTimeout(TibRecord rec)
    {
        // Each timeout increments the count. A limit of 0 (the default) resends forever. With a
        // limit of 2, the third timeout removes the record.
        rec._pendingRetryCount += 1;
        // resend items that havent been serviced
        if (_pendingRetryLimit > 0 && rec._pendingRetryCount > _pendingRetryLimit)
        {
            // we've exceeded our retry limit, just get rid of it
            _pservice.removeRTRecordImpl(rec.fullRecord(), "No response from infrastructure - pending retry limit exceeded");
            // Removing the record from pending frees a slot and triggers checkQueueOnItemRemoval.
            removeRequest(rec);
        }
        else
        {
            // we dont close the request but resend it
            _pservice.sendRequest(rec);
            rec.fullRecord().indicateInfo("No response from infrastructure, retrying(" + rec._pendingRetryCount + ")");
        }
    }

    /**
     * Only pending items are unsubscribed because only they were sent. Waiting and recovery items
     * are dropped.
     */
    public synchronized void removeAndCloseAllRequests()
    {
        Object keys[] = _pending.keySet().toArray();
        for(int i=0; i < keys.length; i++)
        {
            TibRecord queueItem = (TibRecord)_pending.get(keys[i]);
            _pservice.unsubscribeRecord(queueItem);
        }

        _pending.clear();
        _waiting.clear();
        _recovery.clear();
    }

    /**
     * A null argument is ignored. A removal from pending re-checks the queue, and otherwise the
     * symbol is tried in waiting and then in recovery.
     */
    public synchronized void removeRequest(TibRecord rec)
    {
        if (rec != null)
        {
            if ( (_pending.remove(rec.symbol())) != null )
                checkQueueOnItemRemoval();
            else
                if ( (_waiting.remove(rec.symbol())) == null)
                    _recovery.remove(rec.symbol());
        }
    }

    /**
     * Only the pending table is searched here.
     */
    public TibRecord getPendingQueueItem(RecordImpl rec)
    {
        return getQueueItem(_pending,rec.symbol());
    }

    private TibRecord getQueueItem(String tickerSymbol)
    {
        TibRecord queueItem = null;

        queueItem = getQueueItem(_pending, tickerSymbol);
        if (queueItem != null)
            return queueItem;

        queueItem = getQueueItem(_waiting, tickerSymbol);
        if (queueItem != null)
            return queueItem;

        queueItem = getQueueItem(_recovery, tickerSymbol);
        if (queueItem != null)
            return queueItem;

        return null;
    }

    private TibRecord getQueueItem(Hashtable table, String tickerSymbol)
    {
        return (TibRecord)table.get(tickerSymbol);
    }

    /**
     * Every alias headline symbol known to the service is removed from whichever table holds it.
     * The removed items are then unsubscribed in one batch call.
     */
    private void removeNewsRequests(RTRecordImplEx rec)
    {
        String ric;
        TibRecord queueItem;
        Enumeration e = _pservice._aliasHdlnRics.keys();
        Vector recordsToUnsubscribe = new Vector();

        while (e.hasMoreElements())
        {
            ric = (String)e.nextElement();
            queueItem = getQueueItem(ric);
            if (queueItem != null)
            {
                recordsToUnsubscribe.addElement(queueItem);
                removeRequest(queueItem);
            }
        }

        if (recordsToUnsubscribe.size() > 0)
            _pservice.unsubscribeRecords(recordsToUnsubscribe);
    }

    // global flag for flushing queue, set during flushTimerFired but only called if there
    // is space after an item has removed from the pending queue
    boolean _forceFlush = false;

    // key = Ric Name, object = TibRecord
    Hashtable _pending;
    /**
     * Holds items queued locally but not yet sent.
     */
    Hashtable _waiting;
    /**
     * Holds closed items, keyed by symbol, until their _timeStamp passes.
     */
    Hashtable _recovery;

    // reference to parent
    TibProxyRTRecordService _pservice;

    // properties
    int _pendingLimit;
    /**
     * 0 disables the timeout retry limit.
     */
    int _pendingRetryLimit;
    /**
     * The flush timer delay in milliseconds.
     */
    int _queueTimerInterval;
    /**
     * The minimum number of waiting items that triggers an immediate flush, given that much free
     * room in pending.
     */
    int _batchSize;
    boolean _queueTrace;
    boolean _traceItemMessages;
    /**
     * The delay in seconds before a recovery item is retried.
     */
    int _recoveryRetryTime;
    /**
     * 0 disables the recovery retry limit.
     */
    int _recoveryRetryLimit;
    /**
     * The recovery timer period in milliseconds.
     */
    int _recoveryTimerInterval;

    // internal defs
    FlushPendingTimerTask _flushPendingTimerTask = null;
    /**
     * Kept only so a task can be referenced after it is scheduled. A new one replaces it on each
     * scheduling.
     */
    RecoveryTimerTask _recoveryTimerTask = null;

    // queue settings
    protected static final String DFLT_PENDING_LIMIT = "10";
    /**
     * "0" means no limit is applied.
     */
    protected static final String DFLT_PENDING_RETRY_LIMIT = "0";
    protected static final String DFLT_QUEUE_TIMER_INTERVAL = "200"; // in milliseconds
    protected static final String DFLT_RECOVERY_TIMER_INTERVAL = "1000";
    protected static final String DFLT_RECOVERY_RETRY_TIME = "30"; // in seconds
    /**
     * "0" means no limit is applied.
     */
    protected static final String DFLT_RECOVERY_RETRY_LIMIT = "0";

    // base config variables
    ObjectId _instanceId;
    /**
     * Read only in the constructor.
     */
    ConfigDb _configDb;

}
