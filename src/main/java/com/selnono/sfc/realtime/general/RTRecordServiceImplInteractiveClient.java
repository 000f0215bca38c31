/*
 * Declares the callbacks for interactive listeners of an RTRecordServiceImpl: one for a newly
 * created RTRecordImpl and one for a PubInsertRequest.
 */
package com.selnono.sfc.realtime.general;

public interface RTRecordServiceImplInteractiveClient
{
  public void processNewRecordImpl(RTRecordServiceImpl impl,
                                   RTRecordImpl rtimpl);
  public void processInsertRequest(RTRecordServiceImpl impl,
                                   PubInsertRequest request);
}
