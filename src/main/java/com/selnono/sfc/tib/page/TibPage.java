/*
 * Connects one published page to a TIBCO page subscription. Subscription callbacks update the
 * page's text and status, and sync and update messages go through a parser that writes row regions
 * back into the page. The inactive, info, stale, not-stale, sync, update and rename handlers lock
 * the service's service() object and ignore the call once the page is null or inactive. The parser
 * is created on the first sync or update, ANSI or field-based by the service's infrastructure
 * type. A rename reopens the subscription under the new name, and cleanup closes and removes the
 * request and drops its page, parser and service.
 */
package com.selnono.sfc.tib.page;

import com.selnono.sfc.tib.TibSubjectHandler;

class TibPage extends com.selnono.sfc.tib.sub.TibRequest 
					implements com.selnono.sfc.page.PagePublisher, 
							   com.selnono.sfc.sub.RequestClient,
							   PageParserClient
{
	com.selnono.sfc.page.PublishedPage _page;
	TibProxyPageService _service;
	boolean _rename;
	com.selnono.sfc.sub.Parser _parser;
	
	public TibPage (TibProxyPageService service, com.selnono.sfc.page.PublishedPage page)
	{
		_page = page;
		_service = service;
		_page.setPublisher(this);
		
		// check the last character of the symbol to see if we have a next/prev page
		String symbol = _page.symbol();
		// The symbol must be non-empty. If its last character is one of the service's next or
		// previous characters, the page is marked for renaming, which blanks its next and previous
		// names.
		char c = symbol.charAt(symbol.length()-1);
		if (service._nextChars.lastIndexOf(c) != -1 ||
			service._prevChars.lastIndexOf(c) != -1)
			_rename = true;
		setNextPrev();
	}
	
	public void cleanup()
	{
		TibProxyPageService service = _service;
		if (service==null)
			return;

		// careful about locking - lock the service, then the page
		synchronized(service.service()) 
		{
			// Checked again under the lock because another thread may have cleaned up while this
			// one waited.
			if (_service==null)
				return;
			
			_service.close(this);
			_service.remove(this);
			
			// zero out cross references
			_page = null;
			
			if (_parser!=null)
			{
				_parser.cleanup();
				_parser = null;
			}
			
			_service = null;
		}
	}
    
    public boolean hasData()
    {
    	return (_page != null) && (_page.hasData());
    }	
	
	com.selnono.sfc.sub.Parser parser ()
	{
		if (_parser==null)
		{
			// infrastructure type 2 delivers ANSI pages
			if (_service.getInfraType() == 2)
				_parser = new TibAnsiParser(this, _page, _service.traceData());
			else
				_parser = new TibPageParser(this, _page, _service.traceData());

			// setup default fg/bg if set in config
			((com.selnono.sfc.page.PageAttributesImpl)_page.attributes()).setDefaults(_service.defaultfg(), _service.defaultbg(), _service.defaultCharSet());
		}
		return _parser;
	}

	public void processEntitlementData (String msg)
	{
		// entitlement data is ignored
	}
	
	public void processHasEventClient (com.selnono.sfc.page.PublishedPage page)
	{
		// The subscription opens only while the service is not stale.
		if (!_service._service.stale())
			_service.open(this);
	}
    
	public void processInactive (String reason)
	{
		synchronized (_service.service())
		{
			if (_page==null || !_page.active())
				return;
			
			// update status then mark as inactive
			_page.setText(reason);
			_page.indicateInactive();
		}
	}
	
	public void processInfo (String msg)
	{
		synchronized (_service.service())
		{
			if (_page == null || !_page.active())
				return;
			
			// update status
			_page.setText(msg);
			_page.indicateInfo();
		}
	}
	
	public void processNotHasEventClient (com.selnono.sfc.page.PublishedPage page)
	{
		if (_service != null)
			_service.close(this);

		cleanup();
	}
	
	public void processNotStale (String why)
	{
		if (_service == null)
			return;

		synchronized (_service.service())
		{
			if (_page == null || !_page.active())
				return;
			
			// update status
			_page.setText(why);
			
			// if stale then mark as not stale, otherwise just report info
			if (_page.stale())
				_page.indicateNotStale();
			else
				_page.indicateInfo();
		}
	}
	
	public void processParsedRegion (int row, int col, byte[] data)
	{	
		_page.setRegionValue((short)row, (short)col, data);
	}
	
	public void processRename(com.selnono.sfc.sub.SubMsg msg)
	{
		synchronized (_service.service())
		{
			if (_page == null || !_page.active())
				return;

			_service.close(this);
				
			TibSubjectHandler sh = new TibSubjectHandler();
			String subj = ((com.selnono.sfc.tib.sub.TibSubMsg)msg).renamedSubject();
			String rname = null;
			
			// A subject with no dot is used as is, since getRicName rejects it. Otherwise a
			// default handler strips the service and sector, so SVC.PAGE.ABC^X.NaE becomes ABC.X.
			if (subj.indexOf('.') == -1)
				rname = subj;
			else
				rname = sh.getRicName(subj);
			
			_page.setRealName(rname);
			_rename = false;
			// The rename flag is cleared first so setNextPrev builds names from the new real name.
			setNextPrev();
			_page.indicateRename();
			
			_service.open(this);
		}
	}

	public void processStale (String why)
	{
		synchronized (_service.service())
		{
			if (_page == null || !_page.active())
				return;
			
			// update status
			_page.setText(why);
			
			// if already stale just report info, otherwise mark as stale
			if (_page.stale())
				_page.indicateInfo();
			else
				_page.indicateStale();
		}
	}
	
	public void processSync (com.selnono.sfc.sub.SubMsg msg)
	{
		synchronized (_service.service())
		{
			if (_page == null || !_page.active())
				return;
	
			if (msg.text() == null)
				_page.setText("");
			else
				_page.setText(msg.text());
			
			parser().parse(msg);
			
			// The choice between resync and sync uses hasData as it stands after this message is
			// parsed.
			if (_page.hasData()) 
				_page.indicateResync(msg.stale());
			else
				_page.indicateSync(msg.stale());
		}
	}
	
	public void processUpdate (com.selnono.sfc.sub.SubMsg msg)
	{
		if (_service == null)
			return;

		synchronized (_service.service())	
		{
			if (_page == null || !_page.active())
				return;
		
			// Updates are dropped, with a trace, until a sync has given the page data.
			if (!_page.hasData())
			{
				trace("Received update before image.");
				return;
			}
	
			parser().parse(msg);
			_page.indicateUpdate();
		}
	}
	
	public boolean rename ()
	{
		return _rename;
	}
	
	public TibProxyPageService service ()
	{
		return _service;
	}
	
	void setNextPrev ()
	{
		// if renaming then there is no use in parsing all of this
		if (_rename)
		{
			_page.setNextPageName("");
			_page.setPreviousPageName("");
			return;
		}
		
		// generate default next/prev page presentations
		if (!_service._nextChar.equals(""))
		{
			// With a real name ABC and a next character X, the next page is ABCX. An empty
			// character gives an empty name.
			String nextPageName = _page.realName().concat(_service._nextChar);
			_page.setNextPageName(nextPageName);
		}
		else
			_page.setNextPageName("");
		
		if (!_service._prevChar.equals(""))
		{
			String prevPageName = _page.realName().concat(_service._prevChar);
			_page.setPreviousPageName(prevPageName);
		}
		else
			_page.setPreviousPageName("");		
	}
	
	public boolean snapshot()
	{
		// A snapshot is requested only for a page still awaiting rename on infrastructure type 1.
		return (_rename && service().getInfraType() == 1);
	}

	public String symbol()
	{
		// After cleanup the page is null, so the request's subject names it instead.
		return _page == null ? subject() : _page.realName();
	}

	public void traceError (com.selnono.sfc.sub.SubMsg m)
	{
		StringBuffer sb = new StringBuffer("Failed to parse message for ");
		sb.append(symbol());
		// Parse failures are traced at level 3, while data dumps from trace go out at level 1.
		_service.trace(3, sb.toString());
	}

	public void trace(String msg)
	{
		StringBuffer sb = new StringBuffer(msg.length() + 30);
		sb.append("Data for ");
		sb.append(symbol());
		sb.append(":\n");
		sb.append(msg);
		_service.trace(1, sb.toString());
	}
}
