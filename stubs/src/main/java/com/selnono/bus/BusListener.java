package com.selnono.bus;

/**
 * Stand-in (see BusClient): hears the messages of its subscriptions, and the loss of the bus.
 */
public interface BusListener
{
  public void processBusMessage(BusMessage msg);

  public void processBusDisconnected(String text);
}
