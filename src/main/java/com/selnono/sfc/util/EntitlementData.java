package com.selnono.sfc.util;

/**
 * Entitlement (permission) data that goes with a published item or service, in the format that
 * getFormat() names.
 */
public interface EntitlementData
{
  public EntitlementDataFormat getFormat();

  public byte[] getData();
}
