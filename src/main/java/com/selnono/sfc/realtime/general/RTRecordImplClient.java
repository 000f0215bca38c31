/*
 * Declares the callbacks an RTRecordImpl sends to its own listeners: gaining or losing event
 * clients, and going inactive with text.
 */
package com.selnono.sfc.realtime.general;

public interface RTRecordImplClient
{
   public void processHasEventClient(RTRecordImpl impl);
   public void processNotHasEventClient(RTRecordImpl impl);
   public void processRecordInactive(RTRecordImpl impl, String text);
}
