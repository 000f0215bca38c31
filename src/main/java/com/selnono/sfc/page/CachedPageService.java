package com.selnono.sfc.page;

import com.selnono.sfc.page.general.Page;

import java.util.Enumeration;
import java.util.Hashtable;

// This class is a shortcut for making new full screen video pages.  This service will
// allow cached pages to be created, and notify the service upon event registration.
public abstract class CachedPageService extends PageServiceImpl
{
	protected short _maxRows, _maxColumns;
	
	Hashtable _pages;					
	
	public CachedPageService( String name )
	{
		super( name );
		_pages = new Hashtable(100);
		// Defaults of 25 rows by 80 columns hold until a subclass changes these protected fields.
		_maxRows = 25;
		_maxColumns = 80;
	}	
	
	public void cleanup()
	{
		Enumeration pages = _pages.elements();
		while( pages.hasMoreElements() )
		{	((CachedPage)pages.nextElement()).cleanup();	}
		
		_pages = null;	
		super.cleanup();
	}

	public short maxColumns()
	{	return _maxColumns;		}

	// Methods to override per the stream interface.
    public short maxRows()
	{	return _maxRows;	}
	
	public Page page( String symbol )
	{
		Page page;

		if( !_pages.containsKey(symbol) )
		{	
			page = new CachedPage( symbol, this );
			// Only an active service caches the page and tells the publisher. An inactive service
			// returns a throwaway page already marked inactive, so each call builds another.
			if( _active )		
			{
				// The publisher is told about the page before it is stored in the table.
				service().processNewPage( this, (PublishedPage)page );
				_pages.put( symbol, page );
			}
			else
			{
				((CachedPage)page).setText( "Service is inactive" );
				((CachedPage)page).indicateInactive();
			}
			return page;
		}
		
		page = (Page)_pages.get( symbol );
		return page;
	}

	// If the page is not active, the pagepublisher will call this method to remove it from
	// its internal hash. 
	public void removePage( String symbol )
	{	_pages.remove( symbol );	}
}
