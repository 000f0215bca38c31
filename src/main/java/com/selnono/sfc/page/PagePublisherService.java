package com.selnono.sfc.page;

// <GROUP Page Service>
// These methods are the Page Service Provider method extensions.  These methods should
// not be used by other classes in the API.
public interface PagePublisherService
{

// <METHOD DESCRIPTION>
// This method is used to tell the architecture that indeed the caller is owner
// of the new page service.  The page passed in is the page requested by the user
// which was not found. 
// <END METHOD DESCRIPTION> 
public abstract void processNewPage( PublishedPageService _pageService, PublishedPage _page );
		
}
