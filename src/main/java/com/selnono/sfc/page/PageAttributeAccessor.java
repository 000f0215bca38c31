package com.selnono.sfc.page;

// This interface is used to allow each page the ability to store the attributes in
// any format it desires.  Each page typically holds up to 1000's of pages and therefore
// the actual attribute storage scheme can greatly impact the internal footprint and 
// allocation of each page.
public interface PageAttributeAccessor
{
	/**
	 * The page is passed along with row and column, so one accessor can serve many pages.
	 */
	public int getAttr( PublishedPage _page, short _row, short _col );
	public int getCharSet( PublishedPage _page, short _row, short _col );
}
