/*
 * Declares the provider side of a service. It holds RTRecordImpl entries keyed by symbol, creates
 * and removes them, and passes state to two kinds of listener.
 */
package com.selnono.sfc.realtime.general;

public interface RTRecordServiceImpl
{
  public java.lang.String name();

  public java.lang.String text();

  public int count();

  public boolean stale();
  public boolean active();

  public void addClient(RTRecordServiceImplClient client);
  public void dropClient(RTRecordServiceImplClient client);
  public boolean hasClient(RTRecordServiceImplClient client);

  /**
   * Interactive clients are the ones told of each new record impl and of insert requests.
   */
  public void addClient(RTRecordServiceImplInteractiveClient client);
  public void dropClient(RTRecordServiceImplInteractiveClient client);
  public boolean hasClient(RTRecordServiceImplInteractiveClient client);

  public RTRecordImpl rtRecordImpl(String symbol);

  public java.util.Enumeration elements();

  public boolean hasRTRecordImpl(String symbol);
  public RTRecordImpl newRTRecordImpl(String symbol);
  public FidDb fidDb();
  public void indicateInactive(String text);
  public void indicateStale(String text);
  public void indicateSync(String text);
  /**
   * The group indicators take text only and mirror the per-record info, not-stale, stale and
   * inactive-recover indicators.
   */
  public void indicateGroupInfo(String text);
  public void indicateGroupNotStale(String text);
  public void indicateGroupStale(String text);
  public void indicateGroupInactiveRecover(String text);
  public void removeAllRTRecordImpl();
  public void removeRTRecordImpl(String symbol);
}
