package com.selnono.sfc.page;

import com.selnono.sfc.page.general.PageRegion;
import com.selnono.sfc.page.general.PageRegionClient;
import com.selnono.sfc.page.general.PageRegionUpdate;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;
import com.selnono.utility.Trace;

// This internal is the data backing each region.  The region itself has a set start, but
// the length of a write may be truncated based on its starting column.
public class PageRegionImpl
	implements PageRegion
{
	ClientNotifier _notifier;
	short _row, _start, _stop;
	byte _data[];

	PageRegionImpl( short row, short start, short stop )
	{
		_row = row;
		_start = start;
		_stop = stop;
		_notifier = new ClientNotifier();		
		// Only regions starting at column 1 are accepted. The rejection is logged, and
		// CachedPage.addRow() catches the exception.
		if( start != 1 )	{
			Trace.log( "PAGE", 3, "invalid new page region" );
			throw new IllegalArgumentException();
		}
	}

	public void addClient( PageRegionClient _client )
	{
	}

	public void dropClient( PageRegionClient _client )
	{
	}

	public boolean hasClient( PageRegionClient _client )
	{
		return false;
	}

	public void indicateUpdate( final PageRegionUpdate update )
	{
		_notifier.notifyClients( new ClientNotifierCmd() { 
			public void execute( Object _client )
			{	((PageRegionClient)_client).processUpdate( update );	}
		} );
	}

	public short row()
	{	return _row;	}

	public short start()
	{	return _start;	}

	public short stop()
	{	return _stop;	}

	public String value()
	{	
		if( _data == null )
			return new String();
		else
			return new String( _data, 0, 0, _data.length );
   	}

	void value( short col, byte data[] )
	{
		int startIndex = 0;
		int updateIndex = 0;
		// Example: for region 1..80, 10 bytes at column 5 give updateIndex 4 and length 76, so 10
		// bytes are copied into _data[4..13].
		int length = _stop - _start + 1;
		int dataLength = data.length;
		
		if( col < _start )
		{
			// Bytes before the region start are skipped. For example, column 0 against start 1
			// skips the first byte.
			startIndex = _start - col;
			dataLength -= startIndex;
		}
		else
		if( col > _start )
		{
			updateIndex = col - _start;
			length -=  updateIndex;
		}
		
		// Copy no more than fits in the region.
		length = dataLength < length ? dataLength : length;
		
		// Initialize if needed.
		if( _data == null )
			_data = new byte[ updateIndex + length ];   	

		System.arraycopy( data, startIndex, _data, updateIndex, length );			      	
	}
	
	public byte[] data()	
	{ return _data;	}
}
