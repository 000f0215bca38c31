/*
 * Holds a raw DACS lock byte array as entitlement data and reports its format as DACS; the array
 * is stored and returned as given.
 */
package com.selnono.sfc.dacs;

import com.selnono.sfc.util.EntitlementData;
import com.selnono.sfc.util.EntitlementDataFormat;

public class DacsEntitlementData implements EntitlementData {
    protected byte[] _lockData;

    public void setData(byte[] lockData) {
        _lockData = lockData;
    }

    public byte[] getData() {
        return _lockData;
    }

    public EntitlementDataFormat getFormat() {
        return EntitlementDataFormat.DACS;
    }
}
