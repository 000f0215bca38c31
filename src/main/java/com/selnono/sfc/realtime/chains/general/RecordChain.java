package com.selnono.sfc.realtime.chains.general;

import com.selnono.sfc.realtime.general.RTRecordService;

import java.util.Enumeration;

/**
 * A chain of elements with state flags; the client set through setClient receives its
 * notifications.
 */
public interface RecordChain 
{
  public String name();

  public String text();

  /** 
   *   Return a reference to the real time service object 
   */
  public RTRecordService service();

  public int count();

  public int previousCount();

  public Enumeration elements();

  /** 
   *  Return a reference to the requested chain element
   */
  public RecordChainElement iTh(int i);

  /**
   * Has the chain been successfully initialized ?
   */ 
  public boolean valid();

  /** 
   * Is the chain in an error state ?
   */
  public boolean error();

  /**
   * Is the chain complete ?
   */
  public boolean complete();

  /**
   * Is the chain stale ?
   */
  public boolean stale();

  /**
   * sets the chain client of the chain
   * 
   * @param aClient
   */
  public void setClient(RecordChainClient aClient);

  /**
   * removes chain client from chain
   */
  public void unsetClient();

  /**
   * Separate from unsetClient, which only detaches the client.
   */
  public void cleanUp();

}
