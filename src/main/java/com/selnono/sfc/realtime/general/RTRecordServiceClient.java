/*
 * Declares the callbacks a listener of an RTRecordService receives for info, sync, stale and
 * inactive events, each given the service.
 */
package com.selnono.sfc.realtime.general;

public interface RTRecordServiceClient
{
  public void processServiceInfo(RTRecordService service);
  public void processServiceSync(RTRecordService service);
  public void processServiceStale(RTRecordService service);
  public void processServiceInactive(RTRecordService service);
}
