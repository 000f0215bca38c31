package com.selnono.sfc.historical.ts1;

/**
 * Receives TS1Sequence notifications. Each method matches one TS1SequenceCmd operation, delivered
 * through ClientNotifier.
 */
public interface TS1SequenceClient
  {
  
  /** The sequence is complete.*/
  public void processTS1SequenceComplete(TS1Sequence sequence);

  /** Any kind of error has occurred. */
  public void processTS1SequenceError(TS1Sequence sequence);

  /** Entitlement data was received for the sequence. */
  public void processTS1SequenceEntitlementData(TS1Sequence sequence);
  
  /** Informational text is available from the sequence. */
  public void processTS1SequenceInfo(TS1Sequence sequence);

  /** The event of the sequence has changed. */
  public void processTS1SequenceNewEvent(TS1Sequence sequence);

  /**
    One or more samples have been added to the sequence. If an event changes
    at the same instant when new samples become available, then
    processTS1SequenceNewEvent will be called first.
  */
  public void processTS1SequenceNewSample(TS1Sequence sequence);
  
  }
