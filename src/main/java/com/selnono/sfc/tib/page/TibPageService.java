/*
 * Wraps a cached page service with a TIB-side proxy that handles subscribing and publishing, and
 * reads per-instance page dimensions from the connection's config store. The constructor builds
 * the proxy before reading config. cleanup tears the proxy down before the base class. deactivate
 * and reactivate forward service state changes to the proxy.
 */
package com.selnono.sfc.tib.page;

import com.selnono.sfc.page.CachedPageService;
import com.selnono.sfc.page.PagePublisherService;
import com.selnono.sfc.sub.Layer;
import com.selnono.sfc.tib.TibConnection;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;
import com.selnono.utility.config.ConfigVariable;

public class TibPageService extends CachedPageService {
    TibProxyPageService _publisherService;
    
    public TibPageService(TibConnection c, Layer parent, String name) {
        super(name);
        _publisherService = new TibProxyPageService(c, parent, this);
        
        ObjectId id = new ObjectId(c.getInstanceId(), name);
        
        ConfigDb db = c.getConfigDb();
        
        // A configured value of zero or below falls back to 25 rows. A missing or erroring
        // variable leaves the base class default as it is; columns below follow the same rule with
        // 80.
        ConfigVariable v = db.variable(id, "rowsInPage");
        if (!v.error()) {
            _maxRows = (short)v.toInteger();
            if (_maxRows <= 0) _maxRows = 25;
        }
        
        v = db.variable(id, "columnsInPage");
        if (!v.error()) {
            _maxColumns = (short)v.toInteger();
            if (_maxColumns <= 0) _maxColumns = 80;
        }
    }

    /**
     * Nulling the proxy after cleaning it means a second call skips it and only repeats the base
     * cleanup.
     */
    public synchronized void cleanup() {
        if (_publisherService != null) {
            _publisherService.cleanup();
            _publisherService = null;
        }
        
        super.cleanup();
    }

    public PagePublisherService service() {
        return _publisherService;
    }
    
    public boolean validateAccess() {
        return true;
    }
    
    public void deactivate(String errorText) {
        _publisherService.processServiceDown(errorText);
    }
    
    public void reactivate(String errorText) {
        _publisherService.processServiceUp(errorText);
    }
}
