/*
 * Base for page services. It keeps a name, text, stale and active flags, and a ClientNotifier with
 * four prebuilt commands. Each indicate method updates a flag, then sends the matching command to
 * every registered PageServiceClient. A new service starts active and stale.
 */
package com.selnono.sfc.page;

import com.selnono.sfc.page.general.PageService;
import com.selnono.sfc.page.general.PageServiceClient;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;

// A page service is a set of pages/libraries.  This is typically the symbol+date
// for a ticker, or a library name for a teletex/news service. 
public abstract class PageServiceImpl
	implements PageService, PublishedPageService
{
	protected ClientNotifier _notifier;
	protected ClientNotifierCmd _syncCmd, _infoCmd, _staleCmd, _inactiveCmd;
	public static final short SyncCmd = 0;
	public static final short StaleCmd  = 1;
	public static final short InactiveCmd = 2;
	public static final short InfoCmd = 3;

	// Protected 
	protected String _text, _name;
	protected boolean _stale, _active;

	public PageServiceImpl( String name )
	{
		_text = new String("Not Initialized");
		_name = name;
		_active = true;
		_stale = true;		
		// Runs last, so the notifier and commands exist before any addClient or indicate call can
		// use them.
		initializeCommands();
	}

	public boolean active( )
	{
		return _active;		
	}

	public void addClient( PageServiceClient client )
	{
		_notifier.addClient( client );
	}

	/**
	 * Clients hear the inactive event here only if the service is still active. After
	 * indicateInactive, no second notice is sent. Because _notifier is then null, any later client
	 * or indicate call throws NullPointerException.
	 */
	public void cleanup()
	{
		if( _active )
		{
			_active = false;
			indicateInactive();
		}
		_notifier = null;
	}
	
	public void dropClient( PageServiceClient client )
	{
		_notifier.dropClient( client );
	}

	public boolean hasClient( PageServiceClient client )
	{
		return _notifier.hasClient( client );		
	}
	
	/**
	 * Unlike cleanup, this notifies every time it is called, even when the service is already
	 * inactive.
	 */
	public void indicateInactive()
	{
		_active = false;
		_notifier.notifyClients( _inactiveCmd );
	}

	public void indicateInfo()
	{	_notifier.notifyClients( _infoCmd );	}
	
	public void indicateStale()
	{	
		_stale = true;
		_notifier.notifyClients( _staleCmd );	
	}
	
	/**
	 * Clears the stale flag before notifying, so a client that reads stale() inside processSync
	 * already sees false.
	 */
	public void indicateSync()
	{	
		_stale = false;
		_notifier.notifyClients( _syncCmd );	
	}
	
	protected void initializeCommands()
	{
		_notifier = new ClientNotifier();
		_syncCmd = new PageServiceImplCmd( this, SyncCmd );
		_staleCmd = new PageServiceImplCmd( this, StaleCmd );
		_inactiveCmd = new PageServiceImplCmd( this, InactiveCmd );
		_infoCmd = new PageServiceImplCmd( this, InfoCmd );
	}

	public String name( )
	{
		return _name;		
	}

	public void setText( String text )
	{
		_text = text;		
	}

	public boolean stale()
	{
		return _stale;
	}

	public String text( )
	{
		return _text;		
	}
}
