/*
 * Declares the callbacks a streaming subscriber of an RTRecord receives: status changes, each
 * update with its tick type, update completion, and resync; every callback is given the record.
 */
package com.selnono.sfc.realtime.general;

public interface RTRecordClient
{
   public void processRecordInfo(RTRecord record);
   public void processRecordSync(RTRecord record);
   public void processRecordStale(RTRecord record);
   public void processRecordNotStale(RTRecord record);
   public void processRecordInactive(RTRecord record);
   public void processUpdate(RTRecord record, int tickType);
   public void processUpdateComplete(RTRecord record);
   public void processRecordResync(RTRecord record);
   public void processResyncComplete(RTRecord record);
}
