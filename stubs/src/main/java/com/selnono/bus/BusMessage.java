package com.selnono.bus;

/**
 * Stand-in (see BusClient): one message of a subscribed subject.
 */
public class BusMessage
{
  public String subject;
  /** 8 image, 1 update, 2 correction, 3 close, 9 and 4 status */
  public int msgType;
  public int recStatus;
  public String errorText;
  public byte[] data;
}
