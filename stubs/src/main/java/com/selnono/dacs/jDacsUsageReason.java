package com.selnono.dacs;

/**
 * Stand-in (see jDacsPrincipal): why the checks that follow are made; written to the usage log.
 */
public class jDacsUsageReason
{
  int _reason;

  public jDacsUsageReason() throws jDacsException
  {
  }

  public void SetUsageReason(int reason) throws jDacsException
  {
    _reason = reason;
  }
}
