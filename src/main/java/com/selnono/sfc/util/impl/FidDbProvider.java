package com.selnono.sfc.util.impl;

import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;

/**
 * A source of field dictionaries, registered with FidDbFactory. getFidDb may block, so the
 * factory calls it on a thread of its own.
 */
public interface FidDbProvider
{
  /**
   * @return the dictionary of the type, or null if this provider does not serve the type
   */
  public FidDb getFidDb(FidDbType type) throws FidDbException;
}
