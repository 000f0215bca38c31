/*
 * Holds one access-control entry: a service name, an operator byte, an entitlement-code count and
 * the codes themselves, all set in the constructor and only read afterwards.
 */
package com.selnono.sfc.ssl;

public class SSLAccessControl {
    String _serviceName;
    byte   _loperator;
    /**
     * Stored as given rather than taken from the array; makeAccessControlsFromLock passes the
     * array's length.
     */
    int    _numberOfEcs;
    long[] _entitlementCodes;

    public SSLAccessControl(String serviceName, byte operator, int numberofecs, long[] ecs) {
        _serviceName = serviceName;
        _loperator = operator;
        _numberOfEcs = numberofecs;
        // The array is kept by reference, and getEntitlementCodes returns that same array.
        _entitlementCodes = ecs;
    }

    public String getServiceName() {
        return _serviceName;
    }

    public byte getOperator() {
        return _loperator;
    }

    public int getNumberofEcs() {
        return _numberOfEcs;
    }

    public long[] getEntitlementCodes() {
        return _entitlementCodes;
    }
}
