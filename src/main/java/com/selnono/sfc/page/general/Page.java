package com.selnono.sfc.page.general;

import java.util.Enumeration;

/**
 * Read access to an individual page data. A Page is data representation
 * for characters and related attributes in row/column cell. A Page's data
 * is expected by to be synchronized previous to data access in any fashion
 * (Page data update, add/remove regions, etc). The current state of a Page
 * is maintained via the PageService/PageClient interfaces, if the
 * PageService repports a stale update or non-info update, don't access
 * page data.
 * 
 */
public interface Page {
  /**
   * Get the page's attributes for row and col.
   * 
   * @return PageAttributes for the page
   */
  PageAttributes attributes();
  /**
   * Get the page's fade attributes for row and col. These define slightly
   * altered attributes of the underlying character such as its color.
   * 
   * @return PageAttributes for the page
   */
  PageAttributes fadeAttributes();
  /**
   * Get a region holding a particular page row
   */
  PageRegion getRegion(short row);
  /**
   * Get the number of columns for the (as of yet) undetermined page.
   * 
   * @return short which represents the number of columns.
   */
  short maxColumns();
  /**
   * Average number of rows in a page service.
   */
  short maxRows();
  /**
   * Get Enumeration of regions for this page service.
   */
  Enumeration regions();
  /**
   * Get Enumeration of updated regions for this page service.
   */
  Enumeration updatedRegions();
  /**
   * Whether the page is in an active state.
   */
  boolean active();
  /**
   * Whether the page is stale or not.
   */
  boolean stale();
  /**
   * Whether the page holds any data.
   */
  boolean hasData();
  /**
   * Get an multi-lined representation of the page data. That text will
	 * include rows separated using <code>'\n'</code>.
	 * Beginning and trailing space will be nulled out, and
	 * non-printable characters will be converted into spaces.
   */
  String text();
  /**
   * See if the <code>(row,col)</code> position exists in this page data.
   */
  boolean hasIndex(short row, short col);
  /**
   * Get the number of rows for the page.
   * 
   * @return short which represents the number of rows.
   */
  public short rows();
  /**
   * Page Service entry symbol for this page.
   */
  String symbol();
  /**
   * Next symbol or <code>null</code> if not set
   */
  String nextPageName();
  /**
   * Previous symbol or <code>null</code> if not set
   */
  String previousPageName();
  /**
   * Symbol that is actually stored as data. For most paging systems in
	 * general, a page can be a filter or "grouping" of other pages stored
	 * on the system.
   */
  String realName();
  /**
   * Add a client to interest page changes.
   */
  void addClient(PageClient client);
  /**
   * Remove a client from interest page changes.
   */
  void dropClient(PageClient client);
  /**
   * Whether the page has the client in its pool.
   */
  boolean hasClient(PageClient client);
}
