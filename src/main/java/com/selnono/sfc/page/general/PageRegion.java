package com.selnono.sfc.page.general;

/**
 * Access to a region holding a page row, i.e. a contiguously
 * synchronized set of columns within a row.  A region should be
 * available for access immediately after the notification of page data
 * change.
 */
public interface PageRegion {
  /** Page row of the region **/
  short row();
  /** column to begin region extraction **/
  short start();
  /** column to end region extraction **/
  short stop();

  /** String representing the region **/
  String value();
  /** Byte Array representing the region **/
  byte[] data();

  /** Add a client to interest the particular page region changes **/
  void addClient(PageRegionClient client);

  /** Drop a client from interest in the particular page region changes **/
  void dropClient(PageRegionClient client);

  /** Check whether client is registered for other updates **/
  boolean hasClient(PageRegionClient client);
}
