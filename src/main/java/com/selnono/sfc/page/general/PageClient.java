package com.selnono.sfc.page.general;

/**
 * PageClient interface defines a client to the Page. This interface notifies
 * a user for a specific page data event defined by the process<i>XXXX</i>
 * method. An three main classes of processing messages is available for page
 * data. For handling a page syncing; processSync() and process update().
 * <P>For handling a page going stale or being deleted processInactive() and
 * processNotStale().</P>
 * <p>For handling other available state processRename(), processResync()
 * and processInfo()
 *
 * An individual define implement the interface below to implement its own
 * PageClient:
 * <code>
 * page.addClient(new PageClient(){
 *   public void processSync(Page page){
 *     System.out.println(page.symbol() + " just got synced, now accessible." );
 *   }
 *
 *   public void processUpdate(Page page){
 *     System.out.println(page.symbol() + " just got an update, now accessible." );
 *   }
 *   public void processNotStale(Page page){
 *     System.out.println(page.symbol() + " processing not stale message." );
 *   }
 *
 *   public void processRename(Page page){
 *     System.out.println(page.symbol() + " was just renamed" );
 *   }
 *
 *   public void processResync(Page page){
 *     System.out.println(page.symbol() + " is resyncing, resync any data." );
 *   }
 *
 *   public void processStale(Page page){
 *     System.out.println(page.symbol() + " just got stale, pull all the data." );
 *   }
 *   public void processInfo(Page page){
 *     System.out.println(page.symbol() + " has some info." );
 *   }
 *
 *   public void processInactive(Page page){
 *     System.out.println(page.symbol() + " has been dropped, resync when active" );
 *   }
 * });
 * </code>
 *
 */
public interface PageClient {
  /**
   * A method to process a page as being synced into synchronization with
   * its Page Adaptor/IDC representation.
   */
  void processSync(Page page);
  
  /**
   * A method to process that the page has been updated.
   */
  void processUpdate(Page page);
  
  /**
   * A method to process that a process has being resynced.
   */
  void processResync(Page page);

  /**
   * A method to process a page that is has just been marked as stale.
   */
  void processStale(Page page);

  /**
   * A method to process a page that is has just been marked as not stale.
   */
  void processNotStale(Page page);

  /**
   * A method to process a page that is has just been renamed.
   */
  void processRename(Page page);

  /**
   * A method to process a page that is has just been marked as having info.
   */
  void processInfo(Page page);

  /**
   * A method to process a page that is has just been marked as inactive.
   */
  void processInactive(Page page);
}
