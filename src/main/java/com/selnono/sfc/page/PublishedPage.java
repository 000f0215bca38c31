package com.selnono.sfc.page;

import com.selnono.sfc.page.general.Page;

/**
 * Write access to an individual page for Page data publishers.
 * 
 * A data representation and PagePublisher implementation must implement this
 * interface to give clients access to Write access a page to perform
 * operations like sync, update, stale, inactive, rename, etc.
 */
public interface PublishedPage extends Page {
	/**
	 * @return Whether the page has one or more relevant clients to publish to.
	 */
	boolean hasEventClient();

	/**
	 * Indicate that the page is inactive.
	 */
	void indicateInactive();

	/**
	 * Indicate that the page has an info update.
	 */
	void indicateInfo();

	/**
	 * Indicate that the page is not stale.
	 */
	void indicateNotStale();

  /**
   * Indicate that the page has had a resync operation performed upon it.
   * 
   * @param hasData
   *            A page may indicate if its data has non-space, non-control
   *            char.
   */
  void indicateResync(boolean hasData);

  /**
   * Indicate that the page is stale.
   */
  void indicateStale();

  /**
   * Indicate that the page wants to notify clients the Sync state.
   * 
   * @param hasData
   *            A page may indicate if its data has non-space, non-control
   *            char.
   */
  void indicateSync(boolean hasData);
  /**
   * Indicate that the page wants to notify clients the Update state.
   */
  void indicateUpdate();
  
  /**
   * Indicate that the stored page data name changed.
   */
  void indicateRename();

  /**
   * Set the page's next page name.
   */
  void setNextPageName(String pname);

  /**
   * Set the page's previous page name.
   */
  void setPreviousPageName(String pname);

  /**
   * Set the page's publisher.
   */
  void setPublisher(PagePublisher publisher);

  /**
   * Set a page's region row value.
   */
  void setRegionValue(short row, short stopCol, byte[] value);

  /**
   * Set a page's text.
   */
  void setText(String text);

  /**
   * Get the page's underlying data.
   */
  Object getAttribData();
  /**
   * Set Attributes for this Page. This is a must implement if geometry and
   * text initialization is desired.
   * 
   * @param attrib representing document attributes.
   * @param fade_attrib representing document fade attributes.
   * @param tester tester used to interpret the attribute values.
   * @param data the page's underlying data.
   */
  void setAttributes(PageAttributeAccessor attrib, PageAttributeAccessor fade_attrib,
		  PageAttributeTester tester, Object data);
  
  /**
   * Set the name under which the page data is actually stored.
   */
  void setRealName(String name);
}
