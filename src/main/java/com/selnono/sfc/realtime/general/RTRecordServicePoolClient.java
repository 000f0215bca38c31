/*
 * Declares the callbacks a listener receives when a service is added to or dropped from an
 * RTRecordServicePool.
 */
package com.selnono.sfc.realtime.general;

public interface RTRecordServicePoolClient
{
   public void processRTRecordServiceAdd(RTRecordServicePool pool,
      RTRecordService service);

   public void processRTRecordServiceDrop(RTRecordServicePool pool,
      RTRecordService service);
}
