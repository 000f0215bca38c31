/*
 * Abstract consumer entry point for one named service. It hands out RTRecord, RecordChain and
 * RecordChainView objects by symbol, reports whether it is stale or active, and exposes its FidDb.
 */
package com.selnono.sfc.realtime.general;

import com.selnono.sfc.realtime.chains.general.RecordChain;
import com.selnono.sfc.realtime.chains.general.RecordChainClient;
import com.selnono.sfc.realtime.chains.general.RecordChainView;
import com.selnono.sfc.realtime.chains.general.RecordChainViewClient;

public abstract class RTRecordService
{
  /**
   * Service-level listeners are separate from the record listeners passed to rtRecord.
   */
  public abstract void addClient(RTRecordServiceClient client);
  public abstract void dropClient(RTRecordServiceClient client);
  public abstract boolean hasClient(RTRecordServiceClient client);

  public abstract java.lang.String name();
  public abstract java.lang.String text();
  public abstract boolean isSnapshot();

   /**
    * Without a client argument, a caller can still attach one afterwards through
    * RTRecord.addClient, which accepts both RTRecordClient and SnapRecordClient.
    */
   public abstract RTRecord rtRecord(String symbol);
   public abstract RTRecord rtRecord(String symbol,
      RTRecordClient client);
   public abstract RTRecord rtRecord(String symbol,
      SnapRecordClient client);

   public abstract RecordChain recordChain(String symbol);
   public abstract RecordChain recordChain(String symbol,
      RecordChainClient client);
   /**
    * The settings int is the only extra input that separates this overload from the one above it.
    */
   public abstract RecordChain recordChain(String symbol,
      RecordChainClient client, int settings);

   public abstract RecordChainView recordChainView(String symbol);
   public abstract RecordChainView recordChainView(String symbol,
      RecordChainViewClient client);
   public abstract RecordChainView recordChainView(String symbol,
      RecordChainViewClient client, int settings);

   /**
    * These overloads add a field list given either as fid numbers or as field names, matching the
    * two lookup styles on RTRecord.
    */
   public abstract RTRecord rtRecord(String symbol, int list[]);
   public abstract RTRecord rtRecord(String symbol, int list[],
      RTRecordClient client);
   public abstract RTRecord rtRecord(String symbol, int list[],
      SnapRecordClient client);

   public abstract RTRecord rtRecord(String symbol, String list[]);
   public abstract RTRecord rtRecord(String symbol, String list[],
      RTRecordClient client);
   public abstract RTRecord rtRecord(String symbol, String list[],
      SnapRecordClient client);

  public abstract boolean stale();
  public abstract boolean active();
  public abstract FidDb fidDb();
}
