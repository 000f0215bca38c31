package com.selnono.sfc.page;

import com.selnono.sfc.page.general.Page;
import com.selnono.sfc.page.general.PageClient;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;

// This is the base class for any page.  There are many types of pages and data delivery
// mechanisms to pages. 
public abstract class PageImpl
	implements Page
{
	/**
	 * _hasData stays false until the first indicateSync(), which decides between sync and resync.
	 */
	protected boolean _active, _hasData, _stale;		
	protected String _symbol, _realName, _text;
	protected ClientNotifier _notifier;
	protected ClientNotifierCmd _renameCmd, _updateCmd, _resyncCmd, _syncCmd, _infoCmd, 	
								_staleCmd, _notStaleCmd, _inactiveCmd;

	// Commands
	public static final short SyncCmd = 0;
	/**
	 * Codes dispatched by PageImplCmd must stay distinct. They are independent of
	 * PageServiceImpl's codes.
	 */
	public static final short RenameCmd = 1;
	public static final short ResyncCmd = 2;
	public static final short UpdateCmd = 6;
	public static final short StaleCmd = 7;
	public static final short NotStaleCmd = 8; 
	public static final short InactiveCmd = 9;
	public static final short InfoCmd = 10;
	
	/**
	 * A page starts active and stale. The notifier and commands exist before any indicate call can
	 * run.
	 */
	PageImpl()
	{
		initializeCommands();
		_active = true;
		_stale = true;
	}

	public boolean active( )
	{	return _active;	}

	public void addClient( PageClient client )
	{	_notifier.addClient( client );	}

	public void dropClient( PageClient client )
	{	_notifier.dropClient( client );	}

	public boolean hasClient( PageClient client )
	{	return _notifier.hasClient(client);	}
	
	public boolean hasData()
	{	return _hasData;	}
	
	// Creates the client notifier and the notification commands for a page.
	protected void initializeCommands()
	{
		_notifier = new ClientNotifier();
		_updateCmd 		= new PageImplCmd( this, UpdateCmd );
		_resyncCmd 		= new PageImplCmd( this, ResyncCmd );
		_syncCmd 		= new PageImplCmd( this, SyncCmd );		
		_staleCmd 		= new PageImplCmd( this, StaleCmd );		
		_notStaleCmd 	= new PageImplCmd( this, NotStaleCmd );		
		_inactiveCmd 	= new PageImplCmd( this, InactiveCmd );		
		_infoCmd 		= new PageImplCmd( this, InfoCmd );		
		_renameCmd		= new PageImplCmd( this, RenameCmd );
	}

	// This returns the name of the page, typically the symbol.  This could change
	// later based on external information.  A call to this should have an indication
	// update event or get ignored.
	public String realName( )
	{ 	return _realName != null ? _realName : _symbol; }

	// Certain services have a "stale" state when information is being playback
	// after a startup, broke connection, etc.
	public boolean stale( )
	{	return _stale; 	}

	public String symbol( )
	{	return _symbol; }
		
	public String text( )
	{	return _text; }
}
