package com.selnono.sfc.util.impl;

import com.selnono.sfc.realtime.general.FidDb;

/**
 * Hears, on the event queue it subscribed with, whether the field dictionary it asked
 * FidDbFactory for is ready.
 */
public interface FidDbClient
{
  public void processFidDbComplete(FidDb fidDb);

  /**
   * @param fidDb a dictionary whose errorText() says why it could not be had
   */
  public void processFidDbError(FidDb fidDb);
}
