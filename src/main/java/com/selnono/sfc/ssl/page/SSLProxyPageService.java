/*
 * Stands in locally for one remote page service, wrapping a PublishedPageService and tracking each
 * page opened on it in an SSLPageWatchlist keyed by page symbol. Session, comms and status
 * callbacks set _stale and _staleImpl, then tell the published service and its pages whether it is
 * stale, inactive or in sync, closing every page when the service goes down and reopening them
 * when it comes back. Construction registers it as a connection client and reads display defaults
 * from the config database; cleanup undoes the registration and cleans every page.
 */
package com.selnono.sfc.ssl.page;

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
import com.selnono.sfc.ssl.SSLClientConnection;
import com.selnono.sfc.ssl.SSLProxyService;
import com.selnono.sfc.ssl.sub.SSLItemLayer;
import com.selnono.sfc.ssl.sub.WatchlistProvider;
import com.selnono.sfc.sub.Layer;
import com.selnono.sfc.sub.Request;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.utility.config.ConfigDb;
import com.selnono.utility.config.ConfigVariable;

import java.awt.Color;
import java.util.Enumeration;

/**
 * The SSLProxyPageService class represents a locally
 * defined proxy page publisher service as defined by the PagePublisherService
 * interface.
 */
public class SSLProxyPageService extends SSLItemLayer implements
        PagePublisherService, SessionClient, SSLProxyService {
    PublishedPageService _service;
    WatchlistProvider _publishers;
    SSLClientConnection _connection;
    PageAttributeAccessor _accessor;
    PageAttributeAccessor _fadeAccessor;
    PageAttributeTester _tester;
    /**
     * True while the proxy treats the service as down; taken from the source table at
     * construction, then changed by the down, inactive, up and indicate methods.
     */
    boolean _stale;
    /**
     * Stale state last reported through processServiceStatus; checkForRecovery weighs it with
     * _stale and the source table.
     */
    boolean _staleImpl;

    // defaulted to sensible values - overwritten by config db.
    char _defaultCharSet = 'B';
    Color _defaultfg = Color.white;
    Color _defaultbg = Color.black;
    /**
     * setSubject rewrites a trailing character found in _nextChars or _prevChars to _nextChar or
     * _prevChar.
     */
    String _nextChars = "n+";
    String _prevChars = "p-";
    String _nextChar = "+";
    String _prevChar = "-";

    /**
     * Constructs a page driven by a local published service designed
     * to represent the actual page service.
     */
    public SSLProxyPageService(
            SSLClientConnection connection,
            Layer subLayer,
            PublishedPageService service) {
        super(connection.getInstanceId(), connection, subLayer, service.name());
        ConfigVariable var;
        _connection = connection;
        _connection.addClient(this);
        _service = service;
        _publishers = new SSLPageWatchlist();
        _staleImpl = false;
        _stale = _connection.sapiClientConnection().getSourceTable().
                isStale(service.name());

        ConfigDb db = _connection.getConfigDb();

        // Only the first character of the configured value is used.
        var = db.variable(_instanceId, "defaultCharSet");
        if (!var.error()) {
            _defaultCharSet = var.toString().charAt(0);
        }
        var = db.variable(_instanceId, "defaultFgColor");
        if (!var.error()) {
            int fg = var.toInteger();
            int r, g, b = 0;
            // Only the low three bits count: 4 is red, 2 green, 1 blue, each fully on or off, so 6
            // gives (255,255,0) and 0 gives black; the background below uses the same mapping.
            r = (fg & 4) == 0 ? 0 : 255;
            g = (fg & 2) == 0 ? 0 : 255;
            b = (fg & 1) == 0 ? 0 : 255;
            _defaultfg = new Color(r, g, b);
        }
        var = db.variable(_instanceId, "defaultBgColor");
        if (!var.error()) {
            int bg = var.toInteger();
            int r, g, b = 0;
            r = (bg & 4) == 0 ? 0 : 255;
            g = (bg & 2) == 0 ? 0 : 255;
            b = (bg & 1) == 0 ? 0 : 255;
            _defaultbg = new Color(r, g, b);
        }
    }

    /**
     * Created on first use and cleared by cleanup, so a call after cleanup builds a new one;
     * fadeAccessor and tester work the same way.
     */
    PageAttributeAccessor accessor() {
        if (_accessor == null) {
            _accessor = new AnsiPageAttributeAccessor();
        }
        return _accessor;
    }

    /**
     *		Determines if the service has recovered from a comms failure
     */
    void checkForRecovery() {
        boolean status = _connection.sapiClientConnection().getSourceTable().
                isStale(_service.name());
        // While the connection is down, no up or down decision is made.
        if (!_connection.isConnected()) {
            return;
        }
        // With _stale set, the service comes up only when neither the source table nor the last
        // status report calls it stale.
        if (_stale) {
            if (!status) {
                if (!_staleImpl) {
                    processServiceUp("Service available");
                }
            }
        } else {
            // Not stale locally: goes down with "Service down" when the source table calls it
            // stale, or with the last status text when only that report did; _stale false, table
            // fresh and _staleImpl true gives processServiceDown(_service.text()).
            if (status) {
                processServiceDown("Service down");
            } else {
                if (_staleImpl) {
                    processServiceDown(_service.text());
                }
            }
        }
    }

    /**
     * Cleans up the proxy page service resources
     */
    public void cleanup() {
        _accessor = null;
        _fadeAccessor = null;
        _tester = null;
        // Each page is cleaned before the watchlist is dropped; _publishers is null afterwards, so
        // watchlist returns null.
        if (_publishers != null) {
            Enumeration e = _publishers.elements();
            while (e.hasMoreElements()) {
                SSLPage page = (SSLPage) e.nextElement();
                page.cleanup();
            }
            _publishers = null;
        }
        if (_connection != null) {
            if (_connection.hasClient(this)) {
                _connection.dropClient(this);
            }
            _connection = null;
        }
        super.cleanup();
    }

    synchronized void closeAll() {
        // elements() returns a copy, so the loop is not disturbed if the watchlist changes while
        // pages are closed; openAll relies on the same.
        for (Enumeration e = _publishers.elements(); e.hasMoreElements(); ) {
            SSLPage page = (SSLPage) e.nextElement();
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

    PageAttributeAccessor fadeAccessor() {
        if (_fadeAccessor == null) {
            _fadeAccessor = new AnsiPageFadeAttributeAccessor();
        }
        return _fadeAccessor;
    }

    /**
     * Returns the service name given to the PageService at creation.
     *
     */
    public String name() {
        return _service.name();
    }

    synchronized void openAll() {
        for (Enumeration e = _publishers.elements(); e.hasMoreElements(); ) {
            SSLPage page = (SSLPage) e.nextElement();
            open(page);
        }
    }

    /**
     * A new page has been created by a session client.
     */
    public void processNewPage(PublishedPageService service,
                               PublishedPage stream) {
        // Pages are filed under their stream symbol; several pages with one symbol share a
        // watchlist entry.
        _publishers.add(stream.symbol(), new SSLPage(this, stream));
    }

    public void processPageRenamed(String oldName, String newName) {
        _publishers.rename(oldName, newName);
    }

    /**
     * Marks stale and tells the published service, then gives every page the stale text before
     * closing them all.
     */
    public void processServiceDown(String text) {
        _stale = true;
        _service.setText(text);
        _service.indicateStale();
        Enumeration e = _publishers.elements();
        while (e.hasMoreElements()) {
            SSLPage page = (SSLPage) e.nextElement();
            page.processStale(text); // just indicate
        }
        closeAll();
    }

    public void processServiceInactive(String text) {
        _stale = true;
        _service.setText(text);
        _service.indicateInactive();
        // Checked because cleanup sets _publishers to null.
        if (_publishers != null) {
            Enumeration e = _publishers.elements();
            while (e.hasMoreElements()) {
                SSLPage page = (SSLPage) e.nextElement();
                page.processInactive(text);
            }
        }
        closeAll();
    }

    public void processServiceStatus(boolean stale, String text) {
        // Stores the reported state and text, then lets checkForRecovery choose between up, down
        // or no change.
        _staleImpl = stale;
        _service.setText(text);
        checkForRecovery();
    }

    public void processServiceUp(String text) {
        _stale = false;
        _service.setText(text);
        _service.indicateSync();
        openAll();
    }

    /**
     * A session has broken.
     */
    public void processSessionDown(Session session, String reason, String text) {
        // An already-stale service is left alone, so a repeated session drop does not close the
        // pages again.
        if (!_stale) {
            processServiceDown(text);
        }
    }

    /**
     * Session information received.
     */
    public void processSessionInfo(Session session, String text) {
    }

    /**
     * A session has come up.
     */
    public void processSessionUp(Session session, String text) {
        // checkForRecovery returns without change while the connection is not connected.
        checkForRecovery();
    }

    /**
     * Looks up the entry by the page's own symbol, which must match the key the page is stored
     * under.
     */
    public void remove(SSLPage publisher) {
        _publishers.remove(publisher.symbol(), publisher);
    }

    PublishedPageService service() {
        return _service;
    }

    PageAttributeTester tester() {
        if (_tester == null) {
            _tester = new AnsiPageAttributeTester();
        }
        return _tester;
    }

    /**
     * Sets the subject for the request. A trailing next/previous page
     * character is mapped to its canonical form, and the watchlist entry
     * is renamed if the key changed.
     */
    public void setSubject(Request callback, String key) {
        // The key must be non-empty; an empty key makes charAt(-1) throw
        // StringIndexOutOfBoundsException.
        String newKey = key;
        char lastChar = newKey.charAt(newKey.length() - 1);
        // For example "ABCn" becomes "ABC+" and "ABCp" becomes "ABC-", while "ABC+" and "ABC" stay
        // as they are.
        if (_nextChars.lastIndexOf(lastChar) >= 0) {
            newKey = newKey.substring(0, newKey.length() - 1) + _nextChar;
        } else if (_prevChars.lastIndexOf(lastChar) >= 0) {
            newKey = newKey.substring(0, newKey.length() - 1) + _prevChar;
        }
        super.setSubject(callback, newKey);
        // Only a changed key moves the watchlist entry from the key as given to the rewritten one.
        if (!key.equals(newKey)) {
            processPageRenamed(key, newKey);
        }
    }

    //---------- implements SSLProxyService

    public void indicateSync(String text) {
        _stale = false;
        // The lock on _service keeps the stale test and the following indicate calls together
        // against other code locking the same service.
        synchronized (_service) {
            // A stale service is resynced and its pages re-requested; an in-sync one only receives
            // the text as information.
            if (_service.stale()) {
                _service.setText(text);
                _service.indicateSync();
                reRequestAll();
            } else {
                _service.setText(text);
                _service.indicateInfo();
            }
        }
    }

    public void indicateStale(String text) {
        _stale = true;
        synchronized (_service) {
            // Already stale: the text is passed on as information only and pages are not marked
            // again.
            if (_service.stale()) {
                _service.setText(text);
                _service.indicateInfo();
            } else {
                _service.setText(text);
                _service.indicateStale();
                markItemsStale(text);
            }
        }
    }

    /**
     * set the individual pages to stale
     */
    protected void markItemsStale(String text) {
        Enumeration e = _publishers.elements();
        while (e.hasMoreElements()) {
            SSLPage page = (SSLPage) e.nextElement();
            // Each page is locked while it is marked, so this does not interleave with other code
            // holding that page's lock.
            synchronized (page) {
                page.processStale(text); // just indicate
            }
        }
    }

    public void reRequestAll() {
        // Pages are reopened only when the sapi is connected and the service no longer reports
        // stale; otherwise nothing is done.
        if (_connection.sapiClientConnection().sapi().isConnected()) {
            if (!_service.stale()) {
                openAll();
            }
        } else {
            return;
        }
    }

    //--------- connection client callbacks

    public void processConnectionMessage(SSLMsg msg) {
    }

    public void disable() {
    }

    /**
     * Null after cleanup.
     */
    public WatchlistProvider watchlist() {
        return _publishers;
    }

    public SSLClientConnection connection() {return _connection;}
}
