/*
 * Declares a named collection of RTRecordService entries keyed by service name, with lookup,
 * enumeration, put and remove, plus listeners for changes in membership.
 */
package com.selnono.sfc.realtime.general;

public interface RTRecordServicePool
{
   public java.lang.String name();
   public int count();
   public void addClient(RTRecordServicePoolClient client);
   public void dropClient(RTRecordServicePoolClient client);
   public boolean hasClient(RTRecordServicePoolClient client);
   /**
    * has lets a caller check a service name before asking for it with service.
    */
   public boolean has(java.lang.String svc);
   public RTRecordService service(java.lang.String svc);
   public java.util.Enumeration elements();
   public void put(RTRecordService entry);
   public void remove(java.lang.String svc);
}
