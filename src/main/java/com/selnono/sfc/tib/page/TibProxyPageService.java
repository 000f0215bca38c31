/*
 * Acts as the TIB-side subscriber and publisher behind one page service. It tracks the service's
 * availability, reacts to session, source-table and dictionary events, and opens or closes its
 * TibPages to match. Pages live in _publishers, keyed by page symbol. Two flags drive
 * availability: _stale mirrors what was reported to the page service, and _staleImpl holds the
 * last status from processServiceStatus. checkForRecovery compares them with the source table's
 * stale flag and brings the service down or up. The source type (2 versus others) selects ANSI or
 * TIB attribute helpers and the subject suffix characters.
 */
package com.selnono.sfc.tib.page;

import com.selnono.sfc.Session;
import com.selnono.sfc.SessionClient;
import com.selnono.sfc.page.PageAttributeAccessor;
import com.selnono.sfc.page.PageAttributeTester;
import com.selnono.sfc.page.PagePublisherService;
import com.selnono.sfc.page.PublishedPage;
import com.selnono.sfc.page.PublishedPageService;
import com.selnono.sfc.page.ansi.AnsiPageAttributeAccessor;
import com.selnono.sfc.page.ansi.AnsiPageAttributeTester;
import com.selnono.sfc.page.ansi.AnsiPageFadeAttributeAccessor;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.sub.Layer;
import com.selnono.sfc.sub.Request;
import com.selnono.sfc.tib.TibConnection;
import com.selnono.sfc.tib.TibSourceTable;
import com.selnono.sfc.tib.TibSourceTableClient;
import com.selnono.sfc.tib.sub.TibItemLayer;
import com.selnono.sfc.util.impl.FidDbClient;
import com.selnono.sfc.util.impl.FidDbFactory;
import com.selnono.utility.config.ConfigDb;
import com.selnono.utility.config.ConfigVariable;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class TibProxyPageService extends TibItemLayer implements PagePublisherService,
                                                          TibSourceTableClient,
                                                          FidDbClient,
                                                          SessionClient
{
    PublishedPageService _service;
    Hashtable _publishers;
    
    TibConnection      _connection;
    PageAttributeAccessor _accessor;
    PageAttributeAccessor _fadeAccessor;
    PageAttributeTester   _tester;
    /**
     * True while the page service is marked stale or inactive. processServiceDown and
     * processServiceInactive set it, and processServiceUp clears it.
     */
    boolean _stale;
    /**
     * Last stale flag passed to processServiceStatus; starts false.
     */
    boolean _staleImpl;
    
    /**
     * Handle from FidDbFactory.subscribe while a dictionary request is outstanding, else null, so
     * requestDictionary keeps at most one subscription open.
     */
    Object  _dictionarySubHandle;
    
    char  _defaultCharSet    = 'B';
    Color _defaultfg = Color.white;
    Color _defaultbg = Color.black;
    /**
     * _nextChars and _prevChars list the trailing subject characters that mean next page or
     * previous page. _nextChar and _prevChar are their replacements, empty until
     * processSourceTable sets them for the source type.
     */
    String _nextChars = "n+";
    String _prevChars = "p-";
    String _nextChar  = "";
    String _prevChar  = "";
    
    public TibProxyPageService(TibConnection c, Layer parent, PublishedPageService service) {
        super(c.getInstanceId(), c, parent, service.name()/* subject*/);
        _connection = c;
        _connection.addClient(this);
        _connection.getTibSourceTable().addClient(this);
        _service = service;
        _publishers = new Hashtable();
        _staleImpl = false;
        // The initial stale state comes from the source table rather than assuming the service is
        // available.
        _stale = _connection.getTibSourceTable().isStale(service.name());
        
        ConfigDb db = _connection.getConfigDb();
        
        ConfigVariable v = db.variable(_instanceId, "defaultCharSet");
        if (!v.error()) {
            // Only the first character of the configured value is used.
            _defaultCharSet = v.toString().charAt(0);
        }
            
        v = db.variable(_instanceId, "defaultFgColor");
        if (!v.error()) {
           int i = v.toInteger();
           // The integer is a 3-bit RGB mask where 4 is red, 2 is green and 1 is blue, each fully
           // on or off. For example, 6 gives (255,255,0) and 0 gives black.
           _defaultfg = new Color((i & 0x4) == 0 ? 0 : 255,
                                  (i & 0x2) == 0 ? 0 : 255,
                                  (i & 0x1) == 0 ? 0 : 255);
                                  
        }
  
        v = db.variable(_instanceId, "defaultBgColor");
        if (!v.error()) {
           int i = v.toInteger();
           _defaultbg = new Color((i & 0x4) == 0 ? 0 : 255,
                                  (i & 0x2) == 0 ? 0 : 255,
                                  (i & 0x1) == 0 ? 0 : 255);
        }
    } // constructor
    
    /**
     * Built lazily and then kept, so the source type read on the first call decides for this
     * object's lifetime. Type 2 gets the ANSI accessor; any other type gets the TIB one.
     */
    PageAttributeAccessor accessor() {
        if (_accessor == null) {
            int infraType = getInfraType();
            if (infraType == 2) {
                _accessor = new AnsiPageAttributeAccessor();
            } else {
                _accessor = new TibPageAttributeAccessor();
            }
        }
        
        return _accessor;
    }

    /**
     * Does nothing while disconnected or when access is refused. Type 1 sources need the QFORM
     * dictionary; if it is absent, a subscription is requested and processFidDbComplete re-enters
     * here. If currently up, the service goes down when the table says stale ("Service down") or
     * when the status flag is set (keeping the current text). If currently down, it comes up only
     * when both the table and the flag are clear.
     */
    void checkForRecovery() {
        boolean stale = _connection.getTibSourceTable().isStale(_service.name());
        boolean needsDict = (getInfraType() == 1);
        boolean dictAvailable = FidDbFactory.hasFidDb(FidDbType.QFORM);
        
        if (!_connection.isConnected()) {
            return;
        }
        
        // The cast relies on _service being a TibPageService, which TibPageService ensures by
        // passing itself to this constructor.
        if (!((TibPageService)_service).validateAccess()) {
            return;
        }
        
        if (needsDict && !dictAvailable) {
            requestDictionary(FidDbType.QFORM);
            
            return;
        } 

        if (!_stale) {
            if (stale)    {
                processServiceDown("Service down");
            } else if (_staleImpl) {
                processServiceDown(_service.text());
            }
        } else {
            if (!stale && !_staleImpl) {
                processServiceUp("Service available");
            }
        }
    }
    
    
    /**
     * Each page is cleaned before the map is dropped. The proxy unregisters from the source table
     * and connection, and any outstanding dictionary subscription is cancelled before the base
     * cleanup runs.
     */
    public void cleanup() {
        if (_accessor != null) {
            _accessor = null;
        }
        
        if (_fadeAccessor != null) {
            _fadeAccessor = null;
        }
        
        if (_tester != null) {
            _tester = null;
        }
        
        if (_publishers != null) {
            for (Enumeration e = _publishers.elements(); e.hasMoreElements();) {
                TibPage page = (TibPage)e.nextElement();
                page.cleanup();
            }
            _publishers = null;
        }
        
        if (_connection != null) {
            TibSourceTable tst = _connection.getTibSourceTable();
            if (tst != null && tst.hasClient(this)) {
                tst.dropClient(this);
            }
            
            if (_connection.hasClient(this)) {
                _connection.dropClient(this);
            }

            _connection = null;
        }
        
        if (_dictionarySubHandle != null) {
            FidDbFactory.unsubscribe(_dictionarySubHandle);
            _dictionarySubHandle = null;
        }
        
        
        super.cleanup();
    }
    
    /**
     * close and open are inherited from the item layer and act on each page's subscription.
     */
    synchronized void closeAll() {
        for (Enumeration e = _publishers.elements(); e.hasMoreElements();) {
            TibPage page = (TibPage)e.nextElement();
            close(page);
        }
    }
  
    Color defaultbg() {
        return _defaultbg;
    }
    
    char defaultCharSet() {
        return _defaultCharSet;
    }
    
    Color defaultfg() {
        return _defaultfg;
    }
    
    /**
     * Type 2 gets an ANSI fade accessor; other types get a separate TibPageAttributeAccessor
     * instance.
     */
    PageAttributeAccessor fadeAccessor() {
        if (_fadeAccessor == null) {
            int infraType = getInfraType();
            if (infraType == 2) {
                _fadeAccessor = new AnsiPageFadeAttributeAccessor();
            } else {
                _fadeAccessor = new TibPageAttributeAccessor();
            }
        }
        
        return _fadeAccessor;
    }
    
    /**
     * Looks the type up in the source table on every call.
     */
    int getInfraType() {
        return _connection.getTibSourceTable().getSrcType(_service.name());
    }
    
    public String name() {
        return _service.name();
    }
    
    synchronized void openAll() {
        for (Enumeration e = _publishers.elements(); e.hasMoreElements();) {
            TibPage page = (TibPage)e.nextElement();
            open(page);
        }
    }

    /**
     * Clearing the handle lets requestDictionary subscribe again if needed, and the recovery check
     * then sees whether QFORM is now available.
     */
    public void processFidDbComplete(FidDb db) { 
        _dictionarySubHandle = null;
        
        checkForRecovery();
    }
    
    /**
     * On failure, the service is shown inactive with the dictionary's error text, and no new
     * request is made here.
     */
    public void processFidDbError(FidDb db) {
        _dictionarySubHandle = null;
        _service.setText(db.errorText());
        _service.indicateInactive();
    }
    
    /**
     * => PagePublisherService
     */
    public void processNewPage(PublishedPageService service, PublishedPage page) {
        // A page whose symbol is already present replaces the earlier entry.
        TibPage tibPage = new TibPage(this, page);
        _publishers.put(page.symbol(), tibPage);
    }
    
    /**
     * Marks the service stale, tells each page, then closes every page's subscription.
     */
    public void processServiceDown(String errorText) {
        _stale = true;
        _service.setText(errorText);
        _service.indicateStale();
        for (Enumeration e = _publishers.elements(); e.hasMoreElements();) {
            TibPage page = (TibPage)e.nextElement();        
            page.processStale(errorText);
        }
        
        closeAll();
    }
    
    public void processServiceInactive(String errorText) {
        _stale = true;
        _service.setText(errorText);
        _service.indicateInactive();
        if (_publishers != null) {
            // Iterates a copy, so the map can change during processInactive without affecting this
            // loop.
            for (Enumeration e = ((Hashtable)_publishers.clone()).elements(); e.hasMoreElements();) {
                TibPage page = (TibPage)e.nextElement();
                page.processInactive(errorText);
            }
        }
        
        closeAll();
    }
        
    public void processServiceStatus(boolean stale, String errorText) {
        
        // Only records the status; checkForRecovery decides whether to go down or up.
        _staleImpl = stale;
        _service.setText(errorText);

        checkForRecovery();
    }
    
    public void processServiceUp(String errorText) {
        _stale = false;
        _service.setText(errorText);
        _service.indicateSync();
        
        openAll();
    }
    
    public void processSessionDown(Session is, String errorText, String reason) {
        // Skipped when already stale. The reason, not errorText, becomes the service text.
        if (!_stale) processServiceDown(reason);
    }

    public void processSessionInfo(Session is, String errorText) {
    }

    public void processSessionUp(Session is, String errorText) {
        checkForRecovery();
    }
    
    /**
     * The sector list and suffix characters are chosen only on the first table. Type 2 gets sector
     * ANY with + and -, and other types get PAGE with n and p. Later tables only reapply the list
     * and recheck recovery.
     */
    public void processSourceTable(TibSourceTable tst) {
        if (_sectorList == null) {
            if (_connection.getTibSourceTable().getSrcType(_serviceName) == 2) {
                _sectorList = new Vector(1);
                _sectorList.addElement("ANY");
                
                _nextChar = "+";
                _prevChar = "-";
            } else {
                _sectorList = new Vector(1);
                _sectorList.addElement("PAGE");
                
                _nextChar = "n";
                _prevChar = "p";
            }
        }
        
        _subjectHandler.setSectorList(_sectorList);
        
        checkForRecovery();
    }
    
    /**
     * Removes by the page's symbol, the same key processNewPage used.
     */
    public void remove(TibPage page) {
        _publishers.remove(page._page.symbol());
    }
    
    protected synchronized void requestDictionary(FidDbType type) {
        if (_dictionarySubHandle == null) {
            _dictionarySubHandle = FidDbFactory.subscribe(_connection.getEventQueue(), 
                                                          type, this);
        }
    }
    
    PublishedPageService service() {
        return _service;
    }
    
    /**
     * Rewrites a trailing navigation character to the source's form. For type 2, "ABCn" becomes
     * "ABC+" and "ABCp" becomes "ABC-"; for other types, "ABC+" becomes "ABCn". Before
     * processSourceTable runs, the replacement is empty, so "ABCn" becomes "ABC".
     */
    public void setSubject(Request reply, String subject) {
        subject = new String(subject);
  
        // Replace the last character with appropriate TIB-specific character.
    
        char last = subject.charAt(subject.length()-1);

        if (_nextChars.lastIndexOf(last) >= 0) {
            subject = subject.substring(0, subject.length()-1) + _nextChar;
        } else if (_prevChars.lastIndexOf(last) >=0) {
            subject = subject.substring(0, subject.length()-1) + _prevChar;
        }
        
        super.setSubject(reply, subject);
    }

    /**
     * Same lazy, type-based choice as accessor(), fixed after the first call.
     */
    PageAttributeTester tester() {
        if (_tester == null) {
            int infraType = getInfraType();
            if (infraType == 2) {
                _tester = new AnsiPageAttributeTester();
            } else {
                _tester = new TibPageAttributeTester();
            }
        }
        
        return _tester;
    }
}
