package com.selnono.sfc.util;

/**
 * Maps a service name and symbol to a bus subject. An application may name its own class in the
 * tibCustomizer configuration key.
 */
public interface TibCustomizer
{
  /**
   * @return true if this customizer makes the subject for the symbol of the service.
   */
  public boolean makesSubjectFor(String service, String symbol);

  /**
   * @return the subject for the symbol of the service.
   */
  public String makeSubject(String service, String symbol);
}
