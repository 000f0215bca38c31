/*
 * Wraps an EntitlementData together with a DACS access manager and builds its SSL access controls
 * only on first request, then caches them; the wrapped data stays available unchanged.
 */
package com.selnono.sfc.ssl.pub;

import com.selnono.sfc.dacs.DacsAccessManager;
import com.selnono.sfc.dacs.DacsEntitlementData;
import com.selnono.sfc.ssl.SSLAccessControl;
import com.selnono.sfc.ssl.SSLDacsAccessManager;
import com.selnono.sfc.util.EntitlementData;

import java.io.InvalidObjectException;

/**
 * SSL subclass of EntitlementData.
 */
public class SSLEntitlementData extends DacsEntitlementData
{
    SSLAccessControl[] _acls;
    EntitlementData _eData;
    DacsAccessManager _accessManager;
    public SSLEntitlementData(DacsAccessManager manager, EntitlementData eData)
    {_eData = eData; _accessManager = manager;}

    public SSLAccessControl[] getAccessControls()
    {
        // A failed conversion returns null and leaves the cache empty, so the next call tries
        // again.
        if(_acls == null)
            try
            {_acls = SSLDacsAccessManager.makeAccessControlsFromLock(_accessManager, _eData);}
            catch(InvalidObjectException ex)
            {return null;}
       return _acls;
        }

    public EntitlementData getEntitlementData()
        {return _eData;}
}
