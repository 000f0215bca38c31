/*
 * Declares the consumer-side view of one record: attaching listeners of two kinds, walking all
 * fields or only updated ones, looking fields up by numeric fid or by name, and reading status and
 * identity such as symbol, service name and template number.
 */
package com.selnono.sfc.realtime.general;

public interface RTRecord
{
   public void addClient(RTRecordClient client);
   public void dropClient(RTRecordClient client);
   public boolean hasClient(RTRecordClient client);

   /**
    * SnapRecordClient gets its own overload set, so one record can hold streaming listeners and
    * snapshot listeners side by side.
    */
   public void addClient(SnapRecordClient client);
   public void dropClient(SnapRecordClient client);
   public boolean hasClient(SnapRecordClient client);

   public java.util.Enumeration elements();
   public java.util.Enumeration updatedElements();

   public RTField field(int fid);
   public RTField fieldByName(String name);

   /**
    * Each typed accessor has a fid form and a by-name form and returns a field subclass such as
    * RTPriceField, whose parsing methods then turn the raw text into numbers.
    */
   public RTAlphanumericField alphanumeric(int fid);
   public RTAlphanumericField alphanumericByName(String name);

   public RTDateTimeField date(int fid);
   public RTDateTimeField dateByName(String name);

   public RTIntegerField integer(int fid);
   public RTIntegerField integerByName(String name);

   public RTNumericField numeric(int fid);
   public RTNumericField numericByName(String name);

   public RTPriceField price(int fid);
   public RTPriceField priceByName(String name);

   public RTEnumeratedField enumerated(int fid);
   public RTEnumeratedField enumeratedByName(String name);

   public boolean hasData();
   public boolean active();
   public boolean stale();
   public boolean isSnapshot();
   /**
    * hasField and hasFieldByName let a caller test whether a field is present before looking it
    * up.
    */
   public boolean hasField(int fid);
   public boolean hasFieldByName(java.lang.String name);

   public java.lang.String symbol();
   public java.lang.String text();

   public int count();

   public java.lang.String getServiceName();

   public void setRMTESConversion(boolean mode);

   public int recordTemplateNumber();

   // Constants defining the event tick type
   public static final int Tick = 1;
   /**
    * The tick kinds are the distinct values 1, 2 and 3, so a tick type can be compared with ==
    * against these names.
    */
   public static final int CorrectionTick = 2;
   public static final int CloseTick = 3;
}
