/*
 * Maps a type code to one PageServiceClient callback and passes it the stored service. Codes are
 * PageServiceImpl's constants 0 to 3; PageImpl reuses these numbers for other events. An unmatched
 * code does nothing, and a client that is not a PageServiceClient makes the cast throw.
 */
package com.selnono.sfc.page;

import com.selnono.sfc.page.general.PageService;
import com.selnono.sfc.page.general.PageServiceClient;
import com.selnono.utility.ClientNotifierCmd;

// This class is used to contain a miss mash of pageservice on pageserviceclient commands.
class PageServiceImplCmd extends ClientNotifierCmd
{
	protected PageService _pageService;
	protected int _type;

	public PageServiceImplCmd( PageService _pageService, int _type )
	{
		this._type = _type;
		this._pageService = _pageService;
	}

	public void execute( Object _client )
	{
		switch( _type )
		{
			case PageServiceImpl.SyncCmd:  ((PageServiceClient)_client).processSync( _pageService );break;
			case PageServiceImpl.StaleCmd:  ((PageServiceClient)_client).processStale( _pageService );break;
			case PageServiceImpl.InactiveCmd:  ((PageServiceClient)_client).processInactive( _pageService );break;
			case PageServiceImpl.InfoCmd:  ((PageServiceClient)_client).processInfo( _pageService );break;
		}
	}
}
