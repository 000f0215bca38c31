package com.selnono.sfc.page;

import com.selnono.sfc.page.general.PageService;

/**
 * PageService extension for Page Data Publishers.
 * 
 * A PageService interface extension for write access to a PageService for
 * Page data publishers. This class handles indicating updates to clients
 * for Page Services(s) and can be used as a one stop class for publishing
 * state and page updates.
 */
public interface PublishedPageService extends PageService {
  /**
	 * Notify Clients(s) that the page service is in an inactive state.
	 */
  void indicateInactive();

	/**
	 * Indicate the PageService Has Info Data.
	 */
  void indicateInfo();
  /**
   * Indicate that the PageService Service Is stale
   */
  void indicateStale();
  /**
   * Indicate that the PageService is synchronized
   */
  void indicateSync();

  /**
   * Get the maximum columns for all pages stored by the PageService.
   * 
   * @return short maximum number of columns
   */
  short maxColumns();
  /**
   * Get the maximum rows for all pages stored by the PageService.
   * 
   * @return short maximum number of rows
   */
  short maxRows();

	/**
	 * Remove a *replicated* page from the PageService. The definition
	 * of *replicated* will be implementation-dependent but could apply
	 * to a Table-based service, where a table inside a table is handled
	 * as a page. <BR>
	 * This function will notify all PageClients before it terminates.
	 */
  void removePage(String name);

  /**
   * Access to the PagePublisherService. A PageService may have an associated
   * PagePublisherService.
   * 
   * @return PagePublisherService field.
   * @see PagePublisherService
   */
  PagePublisherService service();
  /**
   * Set the PageService's text content.
   */
  void setText(String text);
}
