package com.selnono.sfc.page.general;

/**
 * PageRegionClient interface defines a client to receive PageRegionUpdate
 * objects with interested PageRegionClient client update regions on a page.
 * When these update regions are notified to the client using processUpdate,
 * the client can query the underlying Page object for this region to receive
 * the underlying page information. Usually region information includes a
 * text-based String or byte[] array representation for that region.
 * 
 */
public interface PageRegionClient {
	
	/**
   * Process an update to the page.
   */
  void processUpdate(PageRegionUpdate update);
}
