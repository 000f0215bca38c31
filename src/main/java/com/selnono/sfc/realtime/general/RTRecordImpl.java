/*
 * Declares the provider-side record behind an RTRecord: its fields are stored with putField,
 * events are reported through the indicate methods, and RTRecordImplClient listeners register
 * alongside.
 */
package com.selnono.sfc.realtime.general;

public interface RTRecordImpl
{
   public boolean hasData();
   public boolean stale();
   public boolean active();
   
   public java.util.Enumeration elements();
   public com.selnono.sfc.util.EntitlementData entitlementData();

   public RTField field(int fid);
   public RTField fieldByName(String name);
   public boolean hasField(int fid);
   public boolean hasFieldByName(String name);

   public void indicateUpdateTick();
   public void indicateCloseTick();
   public void indicateCorrectionTick();
   /**
    * The two completion indicators carry an RTFieldUpdateList, unlike the other indicators, which
    * take at most a recover flag and text.
    */
   public void indicateUpdateComplete(RTFieldUpdateList list);
   public void indicateResync(boolean recover,String text);
   public void indicateResyncComplete(RTFieldUpdateList list);
   public void indicateSync(boolean recover,String text);
   public void indicateInactive(String text);
   public void indicateNotStale(String text);
   public void indicateStale(String text);
   public void indicateInfo(String text);
   public void indicateEntitlementData();
   public void indicateInactiveRecover(String text);

   public void putField(RTField field);
   /**
    * Links back to the owning RTRecordServiceImpl, which creates and removes these records by
    * symbol.
    */
   public RTRecordServiceImpl service();
   public java.lang.String symbol();
   public java.lang.String text();
   public int count();
   public void setRecordTemplateNumber(int template);

   /**
    * Entitlement data can be set here and read through entitlementData; indicateEntitlementData
    * takes no argument.
    */
   public void setEntitlementData(com.selnono.sfc.util.EntitlementData data);

   public void addClient(RTRecordImplClient client);
   public void dropClient(RTRecordImplClient client);
   public boolean hasClient(RTRecordImplClient client);
   public boolean hasInterestedClient();
}
