/*
 * Holds the state of one TIB request in plain fields: subject, subscription handle, snapshot flag
 * and lock bytes. The setters store what they are given as it is, with no checks.
 */
package com.selnono.sfc.tib.sub;

import com.selnono.sfc.sub.Request;

/**
 * Maintains state information for the generic Request API.
 */
public class TibRequest implements Request
{

    /**
     * Always false, so this request type never reports a rename.
     */
    public  boolean  rename()
    {
        return false;
    }

    public  byte[]  lock ()
    {
        return _lock;
    }

    public  void  setLock (byte[] lock)
    {
        _lock = lock;
    }

    public  void  setSnapshot (boolean isSnapshot)
    {
        _snap = isSnapshot;
    }

    public  void  setSubject (String subject)
    {
        _subject = subject;
    }

    public  void  setSubscriptionHandle (Object handle)
    {
        _handle = handle;
    }

    public  boolean  snapshot ()
    {
        return _snap;
    }

    public  String  subject ()
    {
        return _subject;
    }

    /**
     * Null until setSubscriptionHandle is called; the item layer treats a null handle as a closed
     * request and drops its messages.
     */
    public  Object  subscriptionHandle ()
    {
        return _handle;
    }

    /**
     * Reads the same field as subject(), so the symbol is whatever setSubject last stored, and
     * null before that.
     */
    public  String  symbol ()
    {
        return _subject;
    }

    // ======================================================================
    //  Data members...
    // ======================================================================

    String  _subject;
    Object  _handle;
    boolean  _snap = false;
    byte[] _lock;

}
