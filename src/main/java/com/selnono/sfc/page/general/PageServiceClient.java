package com.selnono.sfc.page.general;

/**
 * Java interface defines a client to the PageService. This interface notifies
 * a user for a given PageService when that service changes state.
 */
public interface PageServiceClient {
  /**
   * Receives the changed service, so one client can watch several.
   */
  void processStale(PageService ps);
  void processInactive(PageService ps);
  void processSync(PageService ps);
  void processInfo(PageService ps);
}
