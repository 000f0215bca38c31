package com.selnono.sfc.page.general;

/**
 * PageService interface used for Paging Services. This class is
 * specialized by the PageService implementation package used and
 * represents different functionality for each different data source.
 * 
 * The service may contain many different pages, each looked up by its
 * symbol.
 */
public interface PageService {
  /** Get the service's name (Paging Service symbol) **/
  String name();
  /** Obtain the specific page data for an individual page, based
   * on the page's symbol. **/
  Page page(String symbol);
  /** Whether this service is up and running **/
  boolean active();
  /** Whether this service is stale **/
  boolean stale();

  /** Obtain a text representation of the Paging Service's directory **/
  String text();

  /** Add a client interested in Paging Service State changes **/
  void addClient(PageServiceClient client);

  /**Drop a client interested in Paging Service State changes **/
  void dropClient(PageServiceClient client);

  /** See if the given client has been added **/
  boolean hasClient(PageServiceClient client);
}
