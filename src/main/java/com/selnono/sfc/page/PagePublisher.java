package com.selnono.sfc.page;

// <GROUP Page Service>
// These methods are the Page Publisher method extensions.  These methods should
// not be used by other classes in the API.
public interface PagePublisher
{

// <METHOD DESCRIPTION>
// The PublishedPageService must notify the Service Provider if 
// there are any interested clients.
// <END METHOD DESCRIPTION> 
public abstract void processHasEventClient( PublishedPage _page );
	
// <METHOD DESCRIPTION>
// When the interested clients go to zero, the Service Publisher should 
// tell the service provider it is no longer interested in updates.
// <END METHOD DESCRIPTION> 
public abstract void processNotHasEventClient( PublishedPage _page );
	
}
