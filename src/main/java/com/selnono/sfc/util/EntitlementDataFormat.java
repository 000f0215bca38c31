package com.selnono.sfc.util;

/**
 * The formats of EntitlementData.
 */
public enum EntitlementDataFormat
{
  /**
   * A lock made by the permission system.
   */
  DACS
}
