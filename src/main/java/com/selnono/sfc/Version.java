package com.selnono.sfc;

/**
 ***********************************************************************************************
 * This Java class contains the strings representing the current version and date of 
 * the SFC API.
 * 
 * @hidden
 ***********************************************************************************************
 */

public final class Version
{
  public static final String number = "3.5.6.1_F26";
  public static final String date = "Fri Nov 30 10:00:07 GMT 2012";

  /**
   * The protected constructor blocks instantiation outside the package and subclasses; only the
   * constants are meant for use.
   */
  protected Version() {}
}
