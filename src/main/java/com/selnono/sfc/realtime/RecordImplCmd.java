/*
 * Turns one RecordImpl event code into the matching callback on a client. Realtime clients receive
 * every handled event. A client that is not an RTRecordClient receives only sync, inactive and
 * info, through SnapRecordClient. For that client the other events are written to Trace instead.
 * The three update kinds all go to processUpdate and are told apart by an integer argument. Codes
 * with no case, such as EntitlementCmd, fall through and do nothing.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.SnapRecordClient;
import com.selnono.utility.ClientNotifierCmd;
import com.selnono.utility.Trace;

class RecordImplCmd extends ClientNotifierCmd {
   protected RTRecord _rec;
   protected int _type;

   /**
    * The type is an int, so the short constants of RecordImpl widen into it.
    */
   public RecordImplCmd(RTRecord rec, int type) {
      _type = type;
      _rec = rec;
   }

   public void execute(Object o) {
      switch (_type) {
         case RecordImpl.ResyncCmd:
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processRecordResync(_rec);
            }
            else {
               // A snapshot client gets no resync callback, so the event is only logged.
               Trace.log("RecordImpl", 0,
                  "Resync is not snapshot event");
            }
            break;
         case RecordImpl.ResyncCompleteCmd:
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processResyncComplete(_rec);
            }
            else {
               Trace.log("RecordImpl", 0,
                  "ResyncComplete is not snapshot event");
            }
            break;
         case RecordImpl.SyncCmd:
            // Any object that is not an RTRecordClient is cast to SnapRecordClient here. An object
            // of neither type would throw ClassCastException.
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processRecordSync(_rec);
            }
            else {
               ((SnapRecordClient) o).processRecordSync(_rec);
            }
            break;
         case RecordImpl.InactiveCmd:
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processRecordInactive(_rec);
            }
            else {
               ((SnapRecordClient) o).processRecordInactive(_rec);
            }
            break;
         case RecordImpl.StaleCmd:
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processRecordStale(_rec);
            }
            else {
               Trace.log("RecordImpl", 0, "Stale is not snapshot event");
            }
            break;
         case RecordImpl.NotStaleCmd:
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processRecordNotStale(_rec);
            }
            else {
               Trace.log("RecordImpl", 0,
                  "NotStale is not snapshot event");
            }
            break;
         case RecordImpl.InfoCmd:
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processRecordInfo(_rec);
            }
            else {
               ((SnapRecordClient) o).processRecordInfo(_rec);
            }
            break;
         // An ordinary update tick is passed to processUpdate as 1.
         case RecordImpl.UpdateTickCmd:
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processUpdate(_rec, 1);
            }
            else {
               Trace.log("RecordImpl", 0, "Update is not snapshot event");
            }
            break;
         case RecordImpl.UpdateCompleteCmd:
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processUpdateComplete(_rec);
            }
            else {
               Trace.log("RecordImpl", 0, 
                         "UpdateComplete is not snapshot event");
            }
            break;
         // A close tick is passed as 3.
         case RecordImpl.CloseTickCmd:
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processUpdate(_rec, 3);
            }
            else {
               Trace.log("RecordImpl", 0,
                  "CloseTick is not snapshot event");
            }
            break;
         // A correction tick is passed as 2.
         case RecordImpl.CorrectionTickCmd:
            if (o instanceof RTRecordClient) {
               ((RTRecordClient) o).processUpdate(_rec, 2);
            }
            else {
               Trace.log("RecordImpl", 0,
                  "CorrectionTick is not snapshot event");
            }
            break;
      }

      return;
   }
}
