/*
 * Wraps one page event as a command. The type code given at construction picks which PageClient
 * callback execute calls, always passing the stored page. Codes match the PageImpl constants.
 */
package com.selnono.sfc.page;

import com.selnono.sfc.page.general.Page;
import com.selnono.sfc.page.general.PageClient;
import com.selnono.utility.ClientNotifierCmd;

// This class is used to contain a miss mash of page on page client commands.
class PageImplCmd extends ClientNotifierCmd
{
	protected Page _page;
	protected int _type;

	public PageImplCmd( Page _page, int _type )
	{
		this._type = _type;
		this._page = _page;
	}

	public void execute( Object _client )
	{
		// A code with no case, such as 3, 4 or 5, does nothing. Each client must be a PageClient,
		// or the cast throws ClassCastException.
		switch( _type )
		{
			case PageImpl.SyncCmd:  	((PageClient)_client).processSync( _page );break;
			case PageImpl.RenameCmd:  	((PageClient)_client).processRename( _page );break;
			case PageImpl.ResyncCmd:  	((PageClient)_client).processResync( _page );break;
			case PageImpl.UpdateCmd:  	((PageClient)_client).processUpdate( _page );break;
			case PageImpl.StaleCmd:  	((PageClient)_client).processStale( _page );break;
			case PageImpl.NotStaleCmd:  ((PageClient)_client).processNotStale( _page );break;
			case PageImpl.InactiveCmd:  ((PageClient)_client).processInactive( _page );break;
			case PageImpl.InfoCmd:  	((PageClient)_client).processInfo( _page );break;
		}
	}
}
