/*
 * Declares the callbacks an RTRecordServiceImpl sends to its plain listeners: initialization, info
 * text, and going inactive with text.
 */
package com.selnono.sfc.realtime.general;

public interface RTRecordServiceImplClient
{
  public void processServiceInitialized(RTRecordServiceImpl impl);
  public void processServiceInfo(RTRecordServiceImpl impl, String text);
  public void processServiceInactive(RTRecordServiceImpl impl, String text);
}
