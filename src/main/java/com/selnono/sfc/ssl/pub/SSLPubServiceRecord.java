package com.selnono.sfc.ssl.pub;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.realtime.RTRecordImplClientEQAdapter;
import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.RTFieldUpdateList;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordImplClient;
import com.selnono.sfc.util.EntitlementData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * Implementation of the RTRecord created by SSLPubRecordService.
 */
public class SSLPubServiceRecord
    extends RTRecordImplEx
{
    /**
     * Constructs this class.
     *
     * @param service the service
     * @param symbol the item symbol
     */
    public SSLPubServiceRecord(RTRecordServiceImplEx service, String symbol)
    {
        // Access is validated after the base constructor has attached the service and symbol.
        super(service,symbol);
        ((SSLPubRecordService)service)._connection.getPubValidator().validateAccess(this);

        _EQAdapter = new Hashtable();
    }

    //methods from the base class
    /**
     * Returns the EntitlementData.
     *
     * @return the EntitlementData
     */
    public EntitlementData entitlementData()
    {
        // The SSL wrapper is unwrapped, so callers get back the EntitlementData passed to
        // setEntitlementData. A null entitlement is returned as null.
        EntitlementData eData = _entitlement;
        if(_entitlement instanceof SSLEntitlementData)
            eData = ((SSLEntitlementData)_entitlement).getEntitlementData();

        return eData;
    }

    /**
     * Creates an SSLEntitlementData from an EntitlementData.
     *
     * @param eData the EntitlementData to use
     */
    public synchronized void setEntitlementData(EntitlementData eData)
    {
        SSLPubRecordService service = ((SSLPubRecordService)serviceEx());
        // Every call makes a new wrapper, so any access controls cached by the previous one are
        // discarded.
        _entitlement = new SSLEntitlementData(service._connection.getDacsManager(), eData);

    }

    /**
     * Returns the SSLEntitlementData.
     *
     * @return the SSLEntitlementData
     */
    public SSLEntitlementData getSSLEntitlementData()
    {
        // This throws ClassCastException if the stored entitlement is not an SSLEntitlementData.
        // Null passes through.
        return(SSLEntitlementData)_entitlement;
    }

    /**
     * Adds the client to this instance if the client is not already added.
     *
     * @param recordClient the client to add
     */
    synchronized public void addClient(RTRecordImplClient recordClient)
    {
        // Callbacks go through the connection's event queue. An inactive record sends its inactive
        // status to the new client immediately.
        EventQueue eq = ((SSLPubRecordService)serviceEx())._connection.getEventQueue();
        RTRecordImplClientEQAdapter eqAdapter =
            new RTRecordImplClientEQAdapter(recordClient,eq);
        super.addClient(eqAdapter);
        _EQAdapter.put(recordClient,eqAdapter);
        if ( active() == false )
                eqAdapter.processRecordInactive(this,  text() );
    }

    /**
     * Determines if the specified client is attached to this instance.
     *
     * @param recordClient the client whose status is to be determined
     * @return true if the client exists
     */
    synchronized public boolean hasClient(RTRecordImplClient recordClient)
    {
        return super.hasClient((RTRecordImplClientEQAdapter)_EQAdapter.get(recordClient));
    }

    /**
     * Drops the specified client from this instance.
     *
     * @param recordClient the client to be dropped
     */
    synchronized public void dropClient(RTRecordImplClient recordClient)
    {
        super.dropClient((RTRecordImplClientEQAdapter)_EQAdapter.remove(recordClient));
    }

    /**
     * Indicates that a batch of updates is complete.
     *
     * @param fieldUpdateList the list of updates to send
     */
    synchronized public void indicateUpdateComplete(RTFieldUpdateList fieldUpdateList)
    {
        SSLPubRecordService _service = (SSLPubRecordService)serviceEx();
        if (_service.traceMessageRate() > 0)
            _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_UPDATE);

        // The sequence number advances only on updates, not on images or status messages, and
        // before the base class sends the update.
        _sequenceNo++;
        super.indicateUpdateComplete(fieldUpdateList);
    }

    /**
     * Sends updates via the super class implementation of the same name.
     *
     * @param fieldUpdateList the list of updates
     */
    synchronized public void indicateResyncComplete(RTFieldUpdateList fieldUpdateList)
    {
        SSLPubRecordService  _service = (SSLPubRecordService)serviceEx();
        if (_service.traceMessageRate() > 0)
            _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_IMAGE);

        super.indicateResyncComplete(fieldUpdateList);
    }

    /**
     * Sends the sync status via the super class implementation of the same name.
     *
     * @param sync the status
     * @param statusMsg explanatory text
     */
    synchronized public void indicateSync(boolean sync, String statusMsg)
    {
        SSLPubRecordService  _service = (SSLPubRecordService)serviceEx();
        if (_service.traceMessageRate() > 0)
            _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_IMAGE);

        super.indicateSync(sync,statusMsg);
    }

    /**
     * Indicates that this instance is inactive.
     *
     * @param statusMsg the status message
     */
    synchronized public void indicateInactive(String statusMsg)
    {
        SSLPubRecordService  _service = (SSLPubRecordService)serviceEx();
        if (_service.traceMessageRate() > 0)
            _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_STATUS);

        super.indicateInactive(statusMsg);
    }

    /**
     * Indicates that this instance is not stale.
     *
     * @param statusMsg the status message
     */
    synchronized public void indicateNotStale(String statusMsg)
    {
        SSLPubRecordService  _service = (SSLPubRecordService)serviceEx();
        if (_service.traceMessageRate() > 0)
            _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_STATUS);

        super.indicateNotStale(statusMsg);
    }

    /**
     * Sends a status message that this instance is stale.
     *
     * @param statusMsg the status message
     */
    synchronized public void indicateStale(String statusMsg)
    {
        SSLPubRecordService  _service = (SSLPubRecordService)serviceEx();
        if (_service.traceMessageRate() > 0)
            _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_STATUS);

        super.indicateStale(statusMsg);
    }

    /**
     * Indicates Info message via the super class implementation of the same name.
     *
     * @param infoMsg the infoMsg
     */
    synchronized public void indicateInfo(String infoMsg)
    {
        SSLPubRecordService  _service = (SSLPubRecordService)serviceEx();
        if (_service.traceMessageRate() > 0)
            _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_STATUS);

        super.indicateInfo(infoMsg);
    }

    /**
     * Indicates Entitlement Data via the super class implementation of the same name.
     *
     */
    synchronized public void indicateEntitlementData()
    {
        SSLPubRecordService  _service = (SSLPubRecordService)serviceEx();
        if (_service.traceMessageRate() > 0)
            _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_STATUS);

        // Sessions are told before the base class notifies its own clients. Nothing goes to
        // sessions when there is no entitlement or the record is inactive.
        sendEntitlementData(_service);
        super.indicateEntitlementData();
    }

    /**
     * Sends a status message that this instance is inactive but now recovered.
     *
     * @param statusMsg the status message
     */
    synchronized public void indicateInactiveRecover(String statusMsg)
    {
        SSLPubRecordService  _service = (SSLPubRecordService)serviceEx();
        if (_service.traceMessageRate() > 0)
            _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_STATUS);

        // Sessions are told first, and only while the record is active.
        sendInactiveRecoverStatus(_service, statusMsg);
        super.indicateInactiveRecover(statusMsg);
    }

    //-----
    //helpers
    //------
    void sendEntitlementData(SSLPubRecordService service)
    {
        // With no entitlement, or while the record is inactive, nothing is sent.
        if(_entitlement==null || !active() )
            return;

        Enumeration enuSessions = service._connection.sourceMount().sessions();
        while ( enuSessions != null && enuSessions.hasMoreElements() )
        {
            SSLSourceSession sourceSession=null;
            try
            {sourceSession = (SSLSourceSession) enuSessions.nextElement(); }
            catch (NoSuchElementException nse)
            {continue;}

            SSLSourceSessionService sourceSessionService = sourceSession.service(service.name());
            if(sourceSessionService!=null)
            {
                // A non-interactive session has a single criteria record that receives data for
                // every symbol. An interactive session is reached only through its record for this
                // symbol. Sessions with no matching record are skipped.
                if(sourceSessionService.isNonInteractive())
                {
                    SSLSourceSessionRecord record = sourceSessionService._criteriaRecord;
                    if(record != null)
                        record.processEntitlementData(this,_entitlement);
                }
                else
                {
                    SSLSourceSessionRecord record = ((SSLSourceSessionRecord)sourceSessionService._records.get(symbol()));
                    if(record != null)
                        record.processEntitlementData(this,_entitlement);
                }
            }
        }
    }

    private void sendInactiveRecoverStatus(SSLPubRecordService service, String text)
    {
        if ( !active() )
            return;

        Enumeration enuSessions = service._connection.sourceMount().sessions();
        while (enuSessions != null && enuSessions.hasMoreElements())
        {
            SSLSourceSession sourceSession=null;
            try
            {sourceSession = (SSLSourceSession) enuSessions.nextElement();}
            catch (NoSuchElementException nse)
            {continue;}

            SSLSourceSessionService sourceSessionService = sourceSession.service(service.name());
            if ( sourceSessionService != null )
            {
                // The same routing applies as in sendEntitlementData.
                if(sourceSessionService.isNonInteractive())
                {
                    SSLSourceSessionRecord record = sourceSessionService._criteriaRecord;
                    if(record!=null)
                        record.processRecordInactiveRecover(this,text);
                }
                else
                {
                    SSLSourceSessionRecord record =  ((SSLSourceSessionRecord)sourceSessionService._records.get(symbol()));
                    if(record!=null)
                        record.processRecordInactiveRecover(this,text);
                }
            }
        }
    }

    /**
     * A close is counted only when this call removes the last client (count 1 to 0). Dropping an
     * unknown client leaves the count unchanged and records nothing.
     */
    public synchronized void dropClient(RTRecordClient recordClient)
    {
        int startNotifierCount = _notifier.count();
        super.dropClient(recordClient);
        int endNotifierCount = _notifier.count();

        if(startNotifierCount == 1 && endNotifierCount == 0)
        {
           SSLPubRecordService  _service = (SSLPubRecordService)serviceEx();
           if (_service.traceMessageRate() > 0)
               _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_CLOSE);
        }
    }

    public synchronized void addClient(RTRecordClient recordClient)
    {
        super.addClient(recordClient);
         // An open is counted only when the notifier count is exactly 1 after the add, i.e. for
         // the first client.
         if(_notifier.count() == 1)
         {
             SSLPubRecordService _service = (SSLPubRecordService)serviceEx();
             if (_service.traceMessageRate() > 0)
                _service.cacheMessageStats().processMessage(SSLPubRecordService.TRACE_MESSAGE_OPEN);
         }
    }

    //
    // instance data
    //
    protected Hashtable _EQAdapter;
}
