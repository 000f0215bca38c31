/*
 * Carries one sequence notification to clients: ClientNotifier hands each client to execute, which
 * casts it to TS1SequenceClient and calls the handler matching the operation code.
 */
package com.selnono.sfc.historical.ts1;

import com.selnono.utility.ClientNotifierCmd;

class TS1SequenceCmd extends ClientNotifierCmd
  {
  TS1Sequence _s;
  /**
   * One of the constants below, set at construction.
   */
  int         _operation;
  
  public static final int Complete  = 0;
  public static final int Error     = 1;
  public static final int Entitle   = 2;
  public static final int Info      = 3;
  public static final int NewEvent  = 4;
  public static final int NewSample = 5;

  
  TS1SequenceCmd(TS1Sequence s, int operation)
    {
    _operation = operation;
    _s = s;
    }
    
    
  /**
   * An operation code outside the six constants calls nothing; a client that is not a
   * TS1SequenceClient causes a ClassCastException.
   */
  public void execute(Object clientObject)
    {
    switch (_operation)
      {
      case Complete:
        ((TS1SequenceClient)clientObject).processTS1SequenceComplete(_s);
        break;
      case Error:
        ((TS1SequenceClient)clientObject).processTS1SequenceError(_s);
        break;
      case Entitle:
        ((TS1SequenceClient)clientObject).processTS1SequenceEntitlementData(_s);
        break;
      case Info:
        ((TS1SequenceClient)clientObject).processTS1SequenceInfo(_s);
        break;
      case NewEvent:
        ((TS1SequenceClient)clientObject).processTS1SequenceNewEvent(_s);
        break;
      case NewSample:
        ((TS1SequenceClient)clientObject).processTS1SequenceNewSample(_s);
        break;
      }
    }

  }
