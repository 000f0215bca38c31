/*
 * One parsed lock term: a 16-bit service id, an AND or OR operator and the PE numbers joined by
 * it, filled by DacsUnpackLock.parseLock in lock order.
 */
package com.selnono.sfc.dacs;

import java.util.Vector;

public class DacsLockElement  {
    private int _service;
    private int _lockOperator;
    private Vector _PEList = new Vector();

    /**
     * AND is the default, so a term without any operator nibble reads as AND.
     */
    DacsLockElement() {
        _lockOperator = DacsLockOperator.LOCK_AND_OPERATOR;
    }

    public void setService(int service) {
        _service = service;
    }
    public int getService() {
        return _service;
    }
    void setOperator(int operator) {
        _lockOperator = operator;
    }
    public int getOperator() {
        return _lockOperator;
    }
    void setPE(long pe) {
        _PEList.addElement(new Long(pe));
    }
    public Vector getPEList() {
        return _PEList;
    }
}
