package com.selnono.sfc.page;

import com.selnono.sfc.page.general.PageServicePoolClient;
import com.selnono.utility.ClientNotifierCmd;

// This class is used to control the routing of PageServicePoolClient calls.  These callbacks 
// from the PageServicePool are any page service which has been added/dropped from the 
// underlying list!
class PageServicePoolCmd extends ClientNotifierCmd
{
	protected PageServicePoolImpl _pool;
	protected short _type;

	public PageServicePoolCmd( PageServicePoolImpl _pool, short _type )
	{
		this._pool = _pool;
		this._type = _type;
	}

	/**
	 * The service is read from the pool when execute runs, so all clients must be notified before
	 * the pool records another add or drop.
	 */
	public void execute( Object _client )
	{
		// Type 2 signals an added service; any other type a dropped one.
		if( _type == 2 )
			((PageServicePoolClient)_client).processPageServiceAdd( _pool, _pool.lastServiceAdded() );
		else
			((PageServicePoolClient)_client).processPageServiceDrop( _pool, _pool.lastServiceDropped() );
	}
}
