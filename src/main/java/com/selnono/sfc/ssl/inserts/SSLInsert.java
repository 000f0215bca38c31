package com.selnono.sfc.ssl.inserts;

import com.selnono.sfc.inserts.InsertImpl;
import com.selnono.sfc.inserts.general.InsertClient;
import com.selnono.sfc.inserts.general.InsertService;

/**
 * SSLInsert
 * <p/>
 * An SSLInsert object is used to publish data values to the insert service.
 */

public class SSLInsert extends InsertImpl {

    protected SSLInsertService _sslService;

    public SSLInsert ( InsertClient client, int identifier,
                       SSLInsertService sslService ) {
        super ( client, identifier );
        _sslService = sslService;
    }

    /**
     * Drops the write silently while the service is stale, so no failure event is raised, unlike a
     * stale write through the service itself.
     */
    public void write () {
        if ( _sslService.stale () ) {
            return;
        }
        _sslService.write ( this, _itemData );
    }

    public InsertService getService() {
        return _sslService;
    }

} // SSLInsert
