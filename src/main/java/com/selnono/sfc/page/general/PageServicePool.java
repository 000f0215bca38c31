package com.selnono.sfc.page.general;

import java.util.Enumeration;

/**
 * Interface imposing methods for browsing a PageService pool. Encapsulation
 * of a pool of PageServices that are updated by the given SFC application
 * session.  The pool is used for application services to handle control of
 * multiple PageServices.  PageServices which are made available to the
 * application are put to the pool and added remove state is monitored by
 * registering an object with the application using the add/drop methods.
 */
public interface PageServicePool {
  /** Returns a specific PageService for the given name **/
  PageService getPageService(String name);

  /** Check whether a PageService with <I>name</I> has been added to the
   * pool.
   */
  boolean has(String name);
  
  /**
   * Adds the PageService to the pool.  Will do nothing if already in the
   * pool. Notifies any PageServicePool listeners subscribed.
   */
  void put(PageService service);

  /** 
   * Will remove the PageService for <I>name</I> in the pool. 
   * Notifies any PageServicePool listeners subscribed. 
   */ 
  void remove(String name);

  /** Get the amount of data objects in the pool.**/
  int count();

  /** Get a listing of the data objects in the pool. **/ 
  Enumeration elements();

  /** Register object as a listener of PageServicePool changes. **/
  void addClient(PageServicePoolClient caller);

  /** Drop a plugged in object as being a listener of PageServicePool changes. **/
  void dropClient(PageServicePoolClient caller);

  /** See if the given client has been added **/
  boolean hasClient(PageServicePoolClient client);
}
