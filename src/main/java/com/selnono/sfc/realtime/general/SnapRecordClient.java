/*
 * Declares the smaller callback set for snapshot consumers: info, sync and inactive only, each
 * given the record.
 */
package com.selnono.sfc.realtime.general;

public interface SnapRecordClient
{
  public void processRecordInfo(RTRecord record);
  public void processRecordSync(RTRecord record);
  public void processRecordInactive(RTRecord record);
}
