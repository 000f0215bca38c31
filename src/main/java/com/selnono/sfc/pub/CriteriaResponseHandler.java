package com.selnono.sfc.pub;

import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Streams the cached records of one service to a single client on a background thread. The pace is
 * set by configuration: after each batch of _cacheLoadImagesPerInterval records the thread checks
 * for a halt and then sleeps _cacheLoadImageInterval ms.
 */
public class CriteriaResponseHandler
{
    // CONSTRUCTORS
    public CriteriaResponseHandler (ObjectId instanceId,
                                    ConfigDb configDb,
                                    RTRecordServiceImplEx service)
    {
        _instanceId = instanceId;
        _configDb = configDb;
        _service = service;

        // Runs in the constructor so the throttling values are set before any download can start.
        readConfiguration ();
    }

    // OPERATIONS
    public void startCacheDownload (RTRecordClient client)
    {
        if (client == null)
            return;

        // Each worker thread copies this field when it is created. A second start replaces both the
        // client and the thread reference, but the static mutex keeps the downloads from overlapping.
        _criteriaRecord = client;
        _criteriaResponseThread = new CriteriaResponseThread ();
        _criteriaResponseThread.start ();
    }

    public void haltCacheDownload ()
    {
        // Does nothing if no download was started or if it already ended, since run() sets the
        // flag on exit. The interrupt wakes a sleeping worker, and its InterruptedException ends
        // the download.
        if ((_criteriaResponseThread != null)
            &&
            (!_criteriaResponseThread.shouldDie ()))
        {
            _criteriaResponseThread.setShouldDie ();
            _criteriaResponseThread.interrupt ();
        }
    }

    /************************************
     PROTECTED METHODS
     ************************************/
    protected void readConfiguration ()
    {
        // With the defaults of 1000 ms and 50 images, the pace is about 50 records per second plus
        // processing time.
        _cacheLoadImageInterval   =
            _configDb.variable (_instanceId,"cacheLoadImageInterval","1000").toInteger ();

        _cacheLoadImagesPerInterval     =
            _configDb.variable (_instanceId,"cacheLoadImagesPerInterval","50").toInteger ();
    }

    /**
     * Locks both this instance and a static mutex, so only one download runs at a time across
     * every handler.
     */
    protected synchronized void criteriaResponse ()
    {
        synchronized (_criteriaResponseMutex)
        {
            try
            {
                int recordCount = 0;
                CriteriaResponseThread thread = (CriteriaResponseThread)Thread.currentThread ();
                RTRecordClient client = thread._client;
                Enumeration allRecords = _service.cloneElements ();
            
                Trace.log (_instanceId,1,
                           "Populating server cache for service " + _service.name () + "...");

                // If we run into any records for which there are outstanding resync
                // or update complete messages, then the record is not considered
                // for cache loading yet; we push it onto the following list and try
                // it again later.
                Vector deferredRecords = new Vector ();
            
                long startTime = System.currentTimeMillis ();

                while (allRecords.hasMoreElements ())
                {
                    RTRecord record = null;
                    try
                    {
                        // A NoSuchElementException only skips ahead to the next hasMoreElements
                        // test.
                        record = (RTRecord)allRecords.nextElement ();   
                    }
                    catch (NoSuchElementException ex)
                    {
                        // Nothing to do here.
                        continue;
                    }
                
                    // Records that already have pub clients are skipped here.
                    if (((RTRecordImplEx)record).getRecordPubClientCount () != 0)
                        continue;

                    // Inactive records get an inactive notice and are not counted. Active records
                    // without data are neither sent nor deferred.
                    if (!record.active ())
                        client.processRecordInactive (record);
                    else if (record.hasData ())
                    {
                        if ((((RTRecordImplEx)record).updateCompletePending ()) ||
                            (((RTRecordImplEx)record).resyncCompletePending ()))
                        {
                            deferredRecords.addElement (record);
                        }
                        else
                        {
                            client.processRecordSync (record);
                            // The client is registered only after the sync image is processed.
                            record.addClient (client);
                            ++recordCount;
                        }
                    }

                    // Each interval, see if we should die...
                    if ((recordCount % _cacheLoadImagesPerInterval) == 0)
                    {
                        // A halt is noticed only at these checkpoints or when an interrupt lands
                        // during a sleep.
                        if (thread.shouldDie ())
                            return;
                   
                        Thread.sleep (_cacheLoadImageInterval);
                    }
                }

                if ((deferredRecords.size () > 0)
                    &&
                    (Trace.debugEnabled ()))
                {
                    Trace.log (_instanceId,0,
                               "CriteriaResponseThread: downloaded " + recordCount + " items, " + 
                               "retrying " + deferredRecords.size () + " deferred items");
                }

                // Now deal with the deferred entries; if one is still deferred
                // after a pass, sleep a while and try again.
                while (deferredRecords.size () > 0)
                {
                    // Retries continue until every deferred record has been sent or has lost its
                    // data. There is no limit on the number of passes, and a halt is seen only at
                    // the checkpoints below.
                    Enumeration deferredRecordEnum = deferredRecords.elements ();
                    while (deferredRecordEnum.hasMoreElements ())
                    {
                        RTRecord record =
                            (RTRecord)deferredRecordEnum.nextElement ();
                        if (record.hasData ())
                        {
                            if ((((RTRecordImplEx)record).updateCompletePending ()) ||
                                (((RTRecordImplEx)record).resyncCompletePending ()))
                            {
                                // still deferred, leave it there...
                            }
                            else
                            {
                                client.processRecordSync (record);
                                record.addClient (client);
                                ++recordCount;
                                // Removed only after the sync, so each record is sent once and
                                // then leaves the retry list.
                                deferredRecords.removeElement (record);

                                // Each interval, see if we should die...
                                if ((recordCount % _cacheLoadImagesPerInterval) == 0)
                                {
                                    if (thread.shouldDie ())
                                        return;

                                    Thread.sleep (_cacheLoadImageInterval);
                                }
                            }
                        }
                        else
                            deferredRecords.removeElement (record);
                    }

                    // Sleep for 1/20th of a second, then try again...
                    Thread.sleep (50);
                }
            
                // The elapsed time includes every throttling sleep and retry sleep.
                long elapsedMillis = System.currentTimeMillis () - startTime;

                Trace.log (_instanceId,0,
                           "CriteriaResponseThread: finished populating server cache with " + recordCount +
                           " records for service " + _service.name () + " (elapsed time = " + elapsedMillis + " msecs)");
            }
            catch (InterruptedException ex)
            {
                // Nothing to do, we're exiting anyway.
            }
            catch (NullPointerException ex)
            {
                // Ignored; the download simply ends.
            }
        }
    }

    /************************************
     PROTECTED CLASSES
     ************************************/
    class CriteriaResponseThread extends Thread
    {
        public CriteriaResponseThread ()
        {
            super ("criteria response thread");
        }

        public void run ()
        {
            criteriaResponse ();
            // Marks the thread finished so that a later haltCacheDownload does not interrupt a
            // thread that has already ended.
            setShouldDie ();
        }

        public void finalize ()
        {
            if (_criteriaResponseThread == this)
                _criteriaResponseThread = null;
        }
    
        public void setShouldDie ()
        {
            _shouldDie = true;
        }

        public boolean shouldDie ()
        {
            return _shouldDie;
        }
    
        /**
         * volatile so a flag set by the halting thread is seen by the worker.
         */
        protected volatile boolean _shouldDie = false;

        /**
         * The client this thread downloads to, taken when the thread is created.
         */
        protected final RTRecordClient _client = _criteriaRecord;
    }

    /************************************
     PROTECTED MEMBERS
     ************************************/
    protected ObjectId _instanceId;
    protected ConfigDb _configDb;
    protected RTRecordServiceImplEx _service;
    protected int _cacheLoadImagesPerInterval;
    protected int _cacheLoadImageInterval;

    RTRecordClient _criteriaRecord;

    protected CriteriaResponseThread _criteriaResponseThread = null;
    /**
     * Static, so the lock is shared by every handler instance.
     */
    protected static Object _criteriaResponseMutex = new Object ();
}
