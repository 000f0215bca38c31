package com.selnono.sfc.page.general;

/**
 * Java interface defines a client to the PageService pool. This interface
 * notifies a user for a pool of pageService Representations when that pool
 * receives a addition or removal from its data set. This informs the client
 * of the service being used */
public interface PageServicePoolClient {
  /**
   * PageServicePoolImpl ignores a put for a name it already holds, so no add is signalled for it.
   */
  public void processPageServiceAdd(PageServicePool slPool, PageService ps);
  public void processPageServiceDrop(PageServicePool slPool, PageService ps);
}
