package com.selnono.sfc.page;

import com.selnono.sfc.page.general.PageAttributes;
import com.selnono.sfc.page.general.PageClient;
import com.selnono.sfc.page.general.PageRegion;
import com.selnono.sfc.page.general.PageRegionUpdate;

import java.util.Enumeration;
import java.util.Vector;

// The CachedPage is an in memory representation of a full screen video page.  It allows 
// a full screen video service to create the page, receive updates to the page, and send 
// the page out.
public class CachedPage extends PageImpl implements PublishedPage
{
	String _previousPageName, _nextPageName,_newname;
	Object _attributeData;
	PageAttributes _attributes;
	PageAttributes _fadeAttributes;
	PublishedPageService _service;
	PagePublisher _publisher;
	Vector _updatedRegions;
	Vector _regions;		
	
	/**
	 * Built by CachedPageService.page(). The region capacity of 25 matches the service's default
	 * row count.
	 */
	CachedPage( String name, PublishedPageService service )
	{
		_service = service;		
		_symbol = name;
		_regions = new Vector(25);
		_updatedRegions = new Vector(25);
		_text = new String("Not initialized");
	}

	public void addClient( PageClient client )
	{	
		super.addClient( client );
		// The publisher hears only about the first client, and only while the page is active.
		// setPublisher() must have been called before then.
		if( _notifier.count() == 1 && _active )	
			_publisher.processHasEventClient( this );
	}

	// Creation Methods
	public PageRegionImpl addRow( short row, short start, short stop )
	{
		PageRegionImpl region;
		try
		{
			region = new PageRegionImpl( row, start, stop );
			_regions.addElement( region );
			return region;
		}
		catch( Exception ex )
		{	return null;	}
	}

	// Use this method with care!  This is the underlying Attributes method used to 
	// determine the look of the object.  These typically will consist of entrys
	// indexed by row and column.
	public PageAttributes attributes(  )
	{
		return _attributes;		
	}

	void cleanup()
	{
		// Clients are told the page is inactive before its references are released. Removing it
		// from the service means the next page() call for this symbol builds a new page.
		indicateInactive();
		if( _service != null )
		{		
			_service.removePage( symbol() );
			_attributeData = null;
		}
		_attributes = null;
		_fadeAttributes = null;
		_service = null;	
		_publisher = null;
		_regions = null;
	}
	
	public void dropClient( PageClient client )
	{	
		super.dropClient(client);
		// When the last client leaves, the page tears itself down. The publisher is told first
		// because cleanup() clears _publisher.
		if( _notifier.count() == 0 )
		{	
			if( _publisher != null )
				_publisher.processNotHasEventClient( this );	
			cleanup();
		}
	}

	public PageAttributes fadeAttributes(  )
	{	return _fadeAttributes;		}



	public Object getAttribData( )
	{	return _attributeData;	}

	
	// Not recommended.
	public PageRegion getRegion( short row )
	{
		// The row here is a 1-based position in the order rows were added, not a row number;
		// getRow() matches on row numbers.
		if( row > _regions.size() )
			return null;

		return (PageRegion) _regions.elementAt( row-1 );
	}

	public PageRegionImpl getRow( short row )
	{
		PageRegionImpl region = null;
		// Linear scan that returns the first region with this row number, or null if there is
		// none.
		for( int i = 0; i < _regions.size(); i++ )
		{
			region = (PageRegionImpl) _regions.elementAt(i);
			if( region.row() == row )
				return region; 
		}		
		return null;
	}

	// Used internally to propriatery services.  Determines how to handle dropping
	// client, etc.
	public boolean hasEventClient()
	{
		return _notifier.count() > 0;
	}

	// This method will answer if the given row has a region covering the column.
	public boolean hasIndex( short row, short col )
	{
		PageRegion pageRegion = getRow( row );
		if( pageRegion == null )
			return false;

		// Both ends are inclusive: a region spanning 1..40 covers column 40 but not 41.
		return ( pageRegion.start() <= col && pageRegion.stop() >= col );
	}

	public void indicateInactive()
	{
		// Guarded so clients hear about inactivity only once; repeated calls do nothing.
		if( _active )
		{
			_active = false;
			_notifier.notifyClients( _inactiveCmd );
		}
	}

	public void indicateInfo()
	{
		_notifier.notifyClients( _infoCmd );
	}

	public void indicateNotStale()
	{
		_stale = false;
		_notifier.notifyClients( _notStaleCmd );
	}
	
	// Used to change the title of a page from the raw symbol to something else.
	public void indicateRename( String name )
	{
		_realName = name;
		_notifier.notifyClients( _renameCmd );
	}

	public void indicateResync( boolean stale )
	{
		_stale = stale;
		_notifier.notifyClients( _resyncCmd );
		_updatedRegions.removeAllElements();
	}

	public void indicateStale()
	{
		_stale = true;
		_notifier.notifyClients( _staleCmd );
	}

	public void indicateSync( boolean stale )
	{	
		_stale = stale;
		// The first sync sends a sync and every later one a resync. Either way the pending updates
		// are discarded, because the whole page is current.
		if( !_hasData )
		{	
			_hasData = true;
			_notifier.notifyClients( _syncCmd );
			_updatedRegions.removeAllElements();
		}
		else
		{
			_notifier.notifyClients( _resyncCmd );
			_updatedRegions.removeAllElements();
		}
	}

	public void indicateUpdate()
	{	
		_notifier.notifyClients( _updateCmd );
		// Cleared only after notifying, so clients can still read updatedRegions() inside
		// processUpdate().
		_updatedRegions.removeAllElements();
	}

	public short maxColumns()
	{	return _service.maxColumns();	}

	public short maxRows()
	{	return _service.maxRows();	}

	public Enumeration regions( )
	{	return _regions.elements();	}

	public short rows()
	{	return (short)_regions.size();	}

	public void setAttributes( 
			PageAttributeAccessor attributeAccessor, 
			PageAttributeAccessor fadeAttributeAccessor,  
			PageAttributeTester attributeTester,  
			Object attributeData )
	{
		_attributes = new PageAttributesImpl( this, attributeAccessor, attributeTester );
		// The fade view reads the fade accessor first and falls back to the normal accessor.
		_fadeAttributes = new PageAttributesImpl( this, fadeAttributeAccessor, attributeTester, attributeAccessor );
		_attributeData = attributeData;
	}

	public void setNextPageName( String pName )
	{	_nextPageName = pName;	}

	public void setPreviousPageName( String pName )
	{	_previousPageName = pName;	}
	
	public void setPublisher( PagePublisher publisher )
	{	_publisher = publisher;	}
	
	// This method is used to set region data in a page.  A region update is put on
	// the update queue (_updatedRegions).  The only way to get at this update info
	// is typically through the client call back of the processUpdate().
	public void setRegionValue( short row, short col, byte data[] )
	{
		// Example: 10 bytes at column 1 give stop = 10.
		int stop = col + data.length - 1;
		PageRegionImpl pageRegion = getRow( row );
		if( pageRegion == null )
		{	
			// Only a new row is clipped to maxColumns(): 100 bytes at column 1 on an 80-column
			// page make a 1..80 region. A row always starts at column 1, so a first write at
			// column 5 leaves columns 1..4 empty.
			stop = (maxColumns() < stop) ? maxColumns() : stop;
			pageRegion = addRow( row, (short)1, (short)stop );		
		}
		
		pageRegion.value( col, data );		
		PageRegionUpdate pageRegionUpdate = new PageRegionUpdate( pageRegion, col, (short)stop );
		// The update stays queued until indicateUpdate() or indicateSync() clears the queue.
		_updatedRegions.addElement( pageRegionUpdate );
		pageRegion.indicateUpdate( pageRegionUpdate );
	}

	public void setText( String text )
	{	_text = text;	}
	
	// This method returns the list of all regions which have been updated but are yet to
	// be processed by the server.  This typically is requested by external clients who 
	// have an associated object who actually send back the display.
	public Enumeration updatedRegions()
	{	return _updatedRegions.elements();	}
	
	// If the page symbol changes and the service add a renaming
	public void indicateRename()
	{
		_notifier.notifyClients( _renameCmd );
	}
	
	// Navigational API
	public String nextPageName() { return _nextPageName; }
	public String previousPageName() { return _previousPageName; }

	public void setRealName( String name )
	{	_realName=name;	}
}
