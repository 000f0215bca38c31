package com.selnono.tibmsg;

/**
 * Stand-in (see TibMsg): text of a bus message type, for traces.
 */
public class Tib
{
  public static String MsgTypeString(int msgType)
  {
    return "MSG_TYPE " + msgType;
  }
}
