/*
 * Connects one real-time record to a publishing source session. It registers as a client of an
 * RTRecord and turns the record callbacks into SSLMsg messages (images, verifies, updates, status
 * changes, entitlement data), which it posts through the service's session. The owning
 * SSLSourceSessionService supplies the formatter, trace flags, message statistics, the publisher's
 * SSLMsg and the session. An image requested while an update or resync is still being completed is
 * deferred through a flag and sent later from processUpdateComplete or processResyncComplete. _tag
 * becomes the request id of outgoing messages and is reset to 0 after each image.
 */
package com.selnono.sfc.ssl.pub;

import com.selnono.sfc.pub.MFPubRecordFormatter;
import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RecordImpl;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.util.EntitlementData;
import com.selnono.sfc.util.impl.HexDump;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.utility.Trace;

import java.util.Enumeration;

public class SSLSourceSessionRecord implements RTRecordClient
{
  /**
   * A null rtRecord makes this a criteria record: nothing is registered and no image is sent here.
   * tag becomes the requestId of the first messages posted.
   */
  public SSLSourceSessionRecord(
      SSLSourceSessionService sourceSessionService
      , RTRecord rtRecord
      , int tag)
  {
    _sourceSessionService = sourceSessionService;
    _rtRecord = rtRecord;
    _tag = tag;

    if(_rtRecord != null)
    {
      // Registering before the state checks means later callbacks from the record reach this
      // client even when no image can be sent yet.
      rtRecord.addClient(this);

      if(! rtRecord.active())
      {
        // An inactive record gets a closed status, is dropped from the service and is detached
        // from this client in processRecordInactive.
        processRecordInactive(rtRecord);
      }
      else
      {
        if(rtRecord.hasData())
        {
          // The casts require the record to be an RTRecordImplEx. While an update or resync is
          // incomplete, the image is held back by the flag and is sent when the matching
          // completion callback arrives.
          if(((RTRecordImplEx)rtRecord).updateCompletePending()
             ||
             ((RTRecordImplEx)rtRecord).resyncCompletePending())
          {
            _imageRequestPendingCompletionOfUpdate = true;
          }
          else
          {
            processRecordSync(rtRecord);

            // A non-interactive service detaches after the first image, so no updates or status
            // changes follow it.
            if(_sourceSessionService.isNonInteractive())
            {
              this.close(rtRecord);
            }
          }
        }
      }

    }
  }

  /**
   * Detaches from the record given at construction, and does nothing for a criteria record.
   */
  public void cleanup()
  {
    this.close();
  }

  /**
   * Returns true if this record represents a criteria based inclusion such
   * as $MKT.VOD.L. Returns false when this record represents a direct request
   * as in VOD.L
   *
   */
  public boolean isCriteriaRecord() {
    // Criteria status depends only on the record passed to the constructor. It selects eventType 2
    // instead of 0 for images and makes close() a no-op.
    return _rtRecord == null;
  }

  protected void close()
  {
    if( !isCriteriaRecord())
    {
      _rtRecord.dropClient(this);
    }
  }

  /**
   * Detaches from the given record even when _rtRecord is null. The callbacks use this form with
   * the record they were handed.
   */
  protected void close(RTRecord record)
  {
    record.dropClient(this);
  }

  /**
   * The tag is used as requestId until the next image resets it to 0. Call this before
   * forceNewImage so that image answers the request.
   */
  public void setTag(int tag)
  {
    _tag = tag;
  }

  /**
   * Follows the same deferral rule as the constructor, but never detaches a non-interactive
   * client.
   */
  public void forceNewImage()
  {
    if(_rtRecord != null)
    {
      if(_rtRecord.hasData())
      {
        if(((RTRecordImplEx)_rtRecord).updateCompletePending()
           ||
           ((RTRecordImplEx)_rtRecord).resyncCompletePending())
        {
          _imageRequestPendingCompletionOfUpdate = true;
        }
        else
        {
          processRecordSync(_rtRecord);
        }
      }
    }
  }

  /**
   * Builds a full image with makeResponse. It first posts any entitlement data for the record, so
   * the permission message goes out before the image.
   */
  public void processRecordSync(RTRecord rec)
  {
    // Holding the record lock keeps the formatted bytes, symbol, text and stale flag consistent
    // with one another.
    synchronized(rec)
    {
      // The value passed to processMessage classifies the message: 0 for images and verifies, 1
      // for updates, 2 for status and entitlement messages.
      if(_sourceSessionService.traceNetworkMessageRate()  > 0)
      {
        _sourceSessionService.networkMessageStats().processMessage(0);
      }

      byte[] data  = mfFormatter().makeResponse((RTRecordImplEx)rec);
      String serviceName = ((RecordImpl)rec).serviceEx().name();
      // Assumes the record's service is an SSLPubRecordService. Its group id is sent with image
      // and verify messages only.
      int group = ((SSLPubRecordService)((RecordImpl)rec).serviceEx()).groupId();
      // sendPermData fills and posts the publisher's message itself, before this method fills it
      // for the image. It returns early when the record carries no entitlement data.
      sendPermData(rec);

      if(_sourceSessionService.traceItemMessages())
      {
        String logStr = "processRecordSync: posting image: "
        + "service = " + serviceName
        + ", item = " + rec.symbol()
        + ", length = " + data.length
        + ", text = " + rec.text()
        + ", stale = " + rec.stale();
        // dumpMessages appends every field of the record, and dumpRawMessages appends a hex dump
        // of the encoded bytes.
        if(_sourceSessionService.dumpMessages())
        {
          Enumeration e = rec.elements();

          RTField aField;
          while(e.hasMoreElements())
          {
            aField = (RTField) e.nextElement();
            logStr = logStr + "\n" + aField.toString2();
          }
        }

        if(_sourceSessionService.dumpRawMessages())
        {
          logStr = logStr + "\n" + HexDump.hexDump(data,data.length);
        }

        Trace.log(_sourceSessionService._instanceId, 1, logStr);
      }

      // The message is filled and posted while its lock is held, so any other code that locks the
      // same object cannot interleave field writes.
      SSLMsg msg = this._sourceSessionService._publisher.getSSLMsg();

      synchronized(msg)
      {
        // Criteria records are posted with eventType 2 and direct requests with eventType 0.
        if(isCriteriaRecord())
        {
          msg.eventType = 2;
        }
        else
        {
          msg.eventType = 0;
        }
        msg.serviceName = serviceName;
        msg.itemName = rec.symbol();
        msg.dataTypeFormat = 2;
        msg.dataLength = data.length;
        msg.data = data;
        msg.requestId = _tag;
        msg.group = group;

        // statusState is 1 for a stale record and 0 otherwise.
        if(rec.stale())
          msg.statusState = 1;
        else
          msg.statusState = 0;

        // A null text is sent as an empty string. Longer text is cut to 80 characters with a trace
        // line, so 95 characters become the first 80.
        msg.text = rec.text();
        if(msg.text == null)
          msg.text = "";
        else if(msg.text.length() > 80)
        {
          msg.text = msg.text.substring(0, 80);
          Trace.log(
              "SSLSourceSessionRecord"
              , 1
              , "The information text was truncated because its length "
                + "must not exceed 80 characters.");
        }

         // Without a session the message is built but not posted. _tag is still reset afterwards.
         if( this._sourceSessionService._sourceSession != null)
           this._sourceSessionService._sourceSession.postMsg(msg);
      }

      // Later unsolicited images therefore carry requestId 0 unless setTag is called again.
      _tag = 0;
    }
  }

  /**
   * The start of a resync posts nothing; output follows in processResyncComplete.
   */
  public void processRecordResync(RTRecord rec)
  {
  }

  /**
   * A deferred image takes priority and is sent as a full response. Otherwise a verify message
   * from makeVerify is posted with the same fields as an image, and _tag is not reset.
   */
  public void processResyncComplete(RTRecord rec)
  {
    synchronized(rec)
    {
      if(_imageRequestPendingCompletionOfUpdate)
      {
        _imageRequestPendingCompletionOfUpdate = false;
        processRecordSync(rec);

        // Only direct records are detached here, and only when the service is non-interactive.
        if(this._rtRecord != null)
        {
          if(_sourceSessionService.isNonInteractive())
          {
            this.close(rec);
          }
        }

        return;
      }

      if(_sourceSessionService.traceNetworkMessageRate()  > 0)
      {
        _sourceSessionService.networkMessageStats().processMessage(0);
      }

      byte[] data  = mfFormatter().makeVerify((RTRecordImplEx)rec);
      String serviceName = ((RecordImpl)rec).serviceEx().name();
      int group = ((SSLPubRecordService)((RecordImpl)rec).serviceEx()).groupId();
      sendPermData(rec);

      if(_sourceSessionService.traceItemMessages())
      {
        String logStr = "processResyncComplete: posting image: "
        + "service = " + serviceName
        + ", item = " + rec.symbol()
        + ", length = " + data.length
        + ", text = " + rec.text()
        + ", stale = " + rec.stale();
        if(_sourceSessionService.dumpMessages())
        {
          Enumeration e = rec.elements();

          RTField aField;
          while(e.hasMoreElements())
          {
            aField = (RTField) e.nextElement();
            logStr = logStr + "\n" + aField.toString2();
          }
        }

        if(_sourceSessionService.dumpRawMessages())
        {
          logStr = logStr + "\n" + HexDump.hexDump(data,data.length);
        }

        Trace.log(_sourceSessionService._instanceId, 1, logStr);
      }

      SSLMsg msg = this._sourceSessionService._publisher.getSSLMsg();

      synchronized(msg)
      {
        if(isCriteriaRecord())
        {
          msg.eventType = 2;
        }
        else
        {
          msg.eventType = 0;
        }
        msg.serviceName = serviceName;
        msg.itemName = rec.symbol();
        msg.dataTypeFormat = 2;
        msg.dataLength = data.length;
        msg.data = data;
        msg.requestId = _tag;
        msg.group = group;

        if(rec.stale())
          msg.statusState = 1;
        else
          msg.statusState = 0;

        msg.text = rec.text();
        if(msg.text == null)
          msg.text = "";
        else if(msg.text.length() > 80)
        {
          msg.text = msg.text.substring(0, 80);
          Trace.log(
              "SSLSourceSessionRecord"
              , 1
              , "The information text was truncated because its length "
                + "must not exceed 80 characters.");
        }

         if( this._sourceSessionService._sourceSession != null)
           this._sourceSessionService._sourceSession.postMsg(msg);
      }
    }
  }

  /**
   * Only records the type. processUpdateComplete uses it to choose the encoding when the update is
   * complete.
   */
  public void processUpdate(RTRecord rec, int updateType)
  {
    _updateType = updateType;
  }

  /**
   * When an image was deferred, that image is sent and the method returns without posting an
   * update message.
   */
  public void processUpdateComplete(RTRecord rec)
  {
    synchronized(rec)
    {
      if(_imageRequestPendingCompletionOfUpdate)
      {
        _imageRequestPendingCompletionOfUpdate = false;
        processRecordSync(rec);

        if(this._rtRecord != null)
        {
          if(_sourceSessionService.isNonInteractive())
          {
            this.close(rec);
          }
        }

        return;
      }

      if(_sourceSessionService.traceNetworkMessageRate()  > 0)
      {
        _sourceSessionService.networkMessageStats().processMessage(1);
      }

      byte[] data = null;

      // Type 3 encodes a closing, type 2 a correction, and any other value a normal update. For
      // example, updateType 1 uses makeUpdate.
      if(_updateType == 3)
      {
        data  = mfFormatter().makeClosing((RTRecordImplEx)rec);
      }
      else if(_updateType == 2)
      {
        data  = mfFormatter().makeCorrection((RTRecordImplEx)rec);
      }
      else
      {
        data  = mfFormatter().makeUpdate((RTRecordImplEx)rec);
      }

      String serviceName = ((RecordImpl)rec).serviceEx().name();

      if(_sourceSessionService.traceItemMessages())
      {
        String logStr = "processUpdateComplete: posting update: "
        + "service = " + serviceName
        + ", item = " + rec.symbol()
        + ", length = " + data.length;
        if(_sourceSessionService.dumpMessages())
        {
          // Only the fields changed by this update are listed in the trace.
          Enumeration e = rec.updatedElements();

          RTField aField;
          while(e.hasMoreElements())
          {
            aField = (RTField) e.nextElement();
            // rippled-to fields are only logged for corrections
            if((_updateType == 2)
              || !aField.fidDefinition().isRippledTo())
            {
              logStr = logStr + "\n" + aField.toString2();
            }
          }
        }

        if(_sourceSessionService.dumpRawMessages())
        {
          logStr = logStr + "\n" + HexDump.hexDump(data,data.length);
        }

        Trace.log(_sourceSessionService._instanceId, 1, logStr);
      }

      SSLMsg msg = this._sourceSessionService._publisher.getSSLMsg();

      // Update messages use eventType 1 and set no group, statusState or text.
      synchronized(msg)
      {
        msg.eventType = 1;
        msg.serviceName = serviceName;
        msg.itemName = rec.symbol();
        msg.dataTypeFormat = 2;
        msg.dataLength = data.length;
        msg.data = data;
        msg.requestId = _tag;

        if( this._sourceSessionService._sourceSession != null)
          this._sourceSessionService._sourceSession.postMsg(msg);
      }
    }
  }

  /**
   * Posts an info message with eventType 10 that carries the record text and sets no statusState.
   */
  public void processRecordInfo(RTRecord rec)
  {
    synchronized(rec)
    {
      if(_sourceSessionService.traceNetworkMessageRate()  > 0)
      {
        _sourceSessionService.networkMessageStats().processMessage(2);
      }

      if(_sourceSessionService.traceItemMessages())
      {
        String logStr = "processRecordInfo: posting info status: "
        + "Service = " + ((RecordImpl)rec).serviceEx().name()
        + ", item = " + rec.symbol()
        + ", text = " + rec.text();
       Trace.log(_sourceSessionService._instanceId, 1, logStr);
      }

      String serviceName = ((RecordImpl)rec).serviceEx().name();
      SSLMsg msg = this._sourceSessionService._publisher.getSSLMsg();

      synchronized(msg)
      {
        msg.eventType = 10;
        msg.serviceName = serviceName;
        msg.itemName = rec.symbol();
        msg.text = rec.text();

        if(msg.text == null)
          msg.text = "";
        else if(msg.text.length() > 80)
        {
          msg.text = msg.text.substring(0, 80);
          Trace.log(
              "SSLSourceSessionRecord"
              , 1
              , "The information text was truncated because its length "
                + "must not exceed 80 characters.");
        }

        msg.requestId = _tag;

        if( this._sourceSessionService._sourceSession != null)
          this._sourceSessionService._sourceSession.postMsg(msg);
      }
    }
  }

  /**
   * Posts eventType 12 with statusState 1. The method locks this client, the record and then the
   * message, in that order.
   */
  public synchronized void processRecordStale(RTRecord rec)
  {
    synchronized(rec)
    {
      if(_sourceSessionService.traceNetworkMessageRate()  > 0)
      {
        _sourceSessionService.networkMessageStats().processMessage(2);
      }

      if(_sourceSessionService.traceItemMessages())
      {
        String logStr = "processRecordStale: publishing stale status: "
        + "service = " + ((RecordImpl)rec).serviceEx().name()
        + ", item = " + rec.symbol()
        + ", text = " + rec.text();
       Trace.log(_sourceSessionService._instanceId, 1, logStr);
      }

      String serviceName = ((RecordImpl)rec).serviceEx().name();
      SSLMsg msg = this._sourceSessionService._publisher.getSSLMsg();

      synchronized(msg)
      {
        msg.eventType = 12;
        msg.serviceName = serviceName;
        msg.itemName = rec.symbol();
        msg.text = rec.text();

        if(msg.text == null)
          msg.text = "";
        else if(msg.text.length() > 80)
        {
          msg.text = msg.text.substring(0, 80);
          Trace.log(
              "SSLSourceSessionRecord"
              , 1
              , "The information text was truncated because its length "
                + "must not exceed 80 characters.");
        }

        msg.requestId = _tag;

        msg.statusState = 1;

        if( this._sourceSessionService._sourceSession != null)
          this._sourceSessionService._sourceSession.postMsg(msg);
      }
    }
  }

  /**
   * Posts eventType 11 with statusState 0 when the record recovers from stale.
   */
  public synchronized void processRecordNotStale(RTRecord rec)
  {
    synchronized(rec)
    {
      if(_sourceSessionService.traceNetworkMessageRate()  > 0)
      {
        _sourceSessionService.networkMessageStats().processMessage(2);
      }

      if(_sourceSessionService.traceItemMessages())
      {
        String logStr = "processRecordNotStale: posting OK status: "
        + "service = " + ((RecordImpl)rec).serviceEx().name()
        + ", item = " + rec.symbol()
        + ", text = " + rec.text();
       Trace.log(_sourceSessionService._instanceId, 1, logStr);
      }

      String serviceName = ((RecordImpl)rec).serviceEx().name();
      SSLMsg msg = this._sourceSessionService._publisher.getSSLMsg();

      synchronized(msg)
      {
        msg.eventType = 11;
        msg.serviceName = serviceName;
        msg.itemName = rec.symbol();
        msg.text = rec.text();

        if(msg.text == null)
          msg.text = "";
        else if(msg.text.length() > 80)
        {
          msg.text = msg.text.substring(0, 80);
          Trace.log(
              "SSLSourceSessionRecord"
              , 1
              , "The information text was truncated because its length "
                + "must not exceed 80 characters.");
        }

        msg.requestId = _tag;
        msg.statusState = 0;

        if( this._sourceSessionService._sourceSession != null)
          this._sourceSessionService._sourceSession.postMsg(msg);
      }
    }
  }

  /**
   * Posts a closed status with eventType 8 and statusState 3, then removes the record from the
   * service and detaches from it.
   */
  public synchronized void processRecordInactive(RTRecord rec)
  {
    synchronized(rec)
    {
      if(_sourceSessionService.traceNetworkMessageRate()  > 0)
      {
        _sourceSessionService.networkMessageStats().processMessage(2);
      }

      if(_sourceSessionService.traceItemMessages())
      {
        String logStr = "processRecordInactive: posting closed status: "
        + "service = " + ((RecordImpl)rec).serviceEx().name()
        + ", item = " + rec.symbol()
        + ", text = " + rec.text();
       Trace.log(_sourceSessionService._instanceId, 1, logStr);
      }

      String serviceName = ((RecordImpl)rec).serviceEx().name();
      SSLMsg msg = this._sourceSessionService._publisher.getSSLMsg();

      synchronized(msg)
      {
        msg.eventType = 8;
        msg.serviceName = serviceName;
        msg.itemName = rec.symbol();
        msg.text = rec.text();

        if(msg.text == null)
          msg.text = "";
        else if(msg.text.length() > 80)
        {
          msg.text = msg.text.substring(0, 80);
          Trace.log(
              "SSLSourceSessionRecord"
              , 1
              , "The information text was truncated because its length "
                + "must not exceed 80 characters.");
        }

        msg.requestId = _tag;
        msg.statusState = 3;

        if( this._sourceSessionService._sourceSession != null)
          this._sourceSessionService._sourceSession.postMsg(msg);

      }

      // Only direct records are removed from the service by symbol.
      if(!isCriteriaRecord())
      {
        _sourceSessionService.dropRecord(rec.symbol());
      }

      // Unlike close(), this detaches from the given record even for a criteria record.
      close(rec);
    }
  }

  /**
   * A null entitlementData is ignored. Otherwise the bytes sent are read back from the record by
   * sendPermData.
   */
  public synchronized void processEntitlementData(
      RTRecord rec
      , EntitlementData entitlementData)
  {

    if(entitlementData == null)
    {
      return;
    }

    synchronized(rec)
    {
      sendPermData(rec);
    }
  }

  /**
   * Assumes the record is an SSLPubServiceRecord. It posts eventType 24 carrying the raw
   * entitlement bytes and the current _tag, and sends nothing when the record has no entitlement
   * data.
   */
  protected void sendPermData(RTRecord rec)
  {

    SSLEntitlementData entitlementData =
      ((SSLPubServiceRecord)rec).getSSLEntitlementData();

    if(entitlementData == null)
    {
      return;
    }

    if(_sourceSessionService.traceNetworkMessageRate()  > 0)
    {
      _sourceSessionService.networkMessageStats().processMessage(2);
    }

    if(_sourceSessionService.traceItemMessages())
    {
      String logStr = "processEntitlementData: publishing "
        + "entitlement data service = " 
        + ((RecordImpl)rec).serviceEx().name()
        + ", item = " + rec.symbol();

     Trace.log(_sourceSessionService._instanceId, 1, logStr);
    }

    String serviceName = ((RecordImpl)rec).serviceEx().name();
    byte[] data = entitlementData.getEntitlementData().getData();
    SSLMsg msg = this._sourceSessionService._publisher.getSSLMsg();

    synchronized(msg)
    {
      msg.eventType = 24;
      msg.serviceName = serviceName;
      msg.itemName = rec.symbol();
      msg.requestId = _tag;
      msg.dataLength = data.length;
      msg.data = data;

      if( this._sourceSessionService._sourceSession != null)
        this._sourceSessionService._sourceSession.postMsg(msg);
    }
  }

  /**
   * Posts eventType 9 with statusState 2. The text comes from infoText, not from the record, and
   * the record stays attached and is not dropped.
   */
  public synchronized void processRecordInactiveRecover(
      RTRecord rec
      , String infoText)
  {
    synchronized(rec)
    {
      if(_sourceSessionService.traceNetworkMessageRate()  > 0)
      {
        _sourceSessionService.networkMessageStats().processMessage(2);
      }

      if(_sourceSessionService.traceItemMessages())
      {
        String logStr = "processRecordInactiveRecover: posting inactive "
          + "recover status: "
          + "service = " + ((RecordImpl)rec).serviceEx().name()
          + ", item = " + rec.symbol()
          + ", text = " + rec.text();
       Trace.log(_sourceSessionService._instanceId, 1, logStr);
      }

      String serviceName = ((RecordImpl)rec).serviceEx().name();
      SSLMsg msg = this._sourceSessionService._publisher.getSSLMsg();

      synchronized(msg)
      {
        msg.eventType = 9;
        msg.serviceName = serviceName;
        msg.itemName = rec.symbol();
        msg.text = infoText;

        if(msg.text == null)
          msg.text = "";
        else if(msg.text.length() > 80)
        {
          msg.text = msg.text.substring(0, 80);
          Trace.log(
              "SSLSourceSessionRecord"
              , 1
              , "The information text was truncated because its length "
                + "must not exceed 80 characters.");
        }

        msg.requestId = _tag;

        msg.statusState = 2;

        if( this._sourceSessionService._sourceSession != null)
          this._sourceSessionService._sourceSession.postMsg(msg);

      }
    }
  }

  /**
   * Every message encoding uses the service's shared formatter.
   */
  protected MFPubRecordFormatter mfFormatter()
  {
    return _sourceSessionService.mfFormatter();
  }

  /**
   * Null for criteria records. Set once in the constructor.
   */
  RTRecord                _rtRecord;
  SSLSourceSessionService _sourceSessionService;
  /**
   * Written by processUpdate and read by the next processUpdateComplete.
   */
  int                     _updateType;

  /**
   * Sent as requestId on every outgoing message and cleared only after an image.
   */
  int _tag;
  /**
   * Set when an image could not be built because an update or resync was in progress. Cleared by
   * whichever completion callback sends the image.
   */
  boolean _imageRequestPendingCompletionOfUpdate = false;
}
