/*
 * Keeps a record's fields in a local Vector ordered by ascending fid and answers field queries
 * from that cache instead of the parent record. putCachedFields does a sorted insert, field(int) a
 * binary search over that order, and fieldByName a linear scan. The typed accessors and hasField
 * variants all go through these two lookups under the object's monitor. clearCachedFields empties
 * the cache for reuse, while cleanupCachedFields discards it.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.RTAlphanumericField;
import com.selnono.sfc.realtime.general.RTDateTimeField;
import com.selnono.sfc.realtime.general.RTEnumeratedField;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTIntegerField;
import com.selnono.sfc.realtime.general.RTNumericField;
import com.selnono.sfc.realtime.general.RTPriceField;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Record that keeps its fields in a local cache sorted by fid.
 * Field lookups by fid use a binary search over the cache,
 * lookups by name iterate over it.
 */
public class Sass3RTRecordImplEx extends RTRecordImplEx
{
    //  Storage mechanism for the fields, kept in ascending fid order
    private Vector _cachedFields = new Vector(100,50);  
    
    public Sass3RTRecordImplEx(RTRecordServiceImplEx service, String symbol)
    {
        super(service, symbol);
    }
    
    /**
     * Inserts before the first cached field with a larger fid, keeping ascending order; for cached
     * fids 3,10,22, inserting 15 lands at index 2. A field with a fid already present goes after
     * the existing one, so duplicates are kept. After cleanupCachedFields the call does nothing.
     */
    public void putCachedFields(RTField field)
    {       
        int size;
        if (_cachedFields != null)
        {   
            boolean found = false;
            size = _cachedFields.size();
            for (int i = 0; i < size; i++)
            {
                RTField elem = (RTField)_cachedFields.elementAt(i);
                if (elem.fid() > field.fid())
                {
                    _cachedFields.insertElementAt(field, i);
                    found = true;
                    break;
                }
            }
            if (!found)
                _cachedFields.addElement(field);
        }
    }
    
    public void clearCachedFields()
    {
        if (_cachedFields != null)
            if (!_cachedFields.isEmpty())
                _cachedFields.clear();
    }
    
    public void cleanupCachedFields()
    {
        if (_cachedFields != null)
            _cachedFields.clear();
        
        // After this the null checks in putCachedFields and clearCachedFields turn them into
        // no-ops.
        _cachedFields = null;
    }
    
    /////////////////////////// Intercepted RTRecordImplEx Methods ////////////////////
    
    public synchronized int count()
    {
        return _cachedFields.size();
    }
    
    public synchronized Enumeration elements()
    {   
        return _cachedFields.elements();
    }
    
    /**
     * Relies on the ascending order kept by putCachedFields. Searching fid 22 in 3,10,15,22:
     * middle 1 (10) moves bottom to 2, middle 2 (15) moves bottom to 3, middle 3 matches.
     */
    public synchronized RTField field(int fid)
    {   
        // Binary search
        int bottom = 0;
        int middle = 0;
        int top = _cachedFields.size() - 1;
        RTField field = null;
        
        while (bottom <= top)
        {
            middle = (bottom + top)/2;
            field = (RTField)_cachedFields.elementAt(middle);
            // Compare the keys
            int key = field.fid();
            if (fid < key)
                top = middle - 1;       // Search Lower Half
            else if (fid > key)
                bottom = middle + 1;    // Search Upper Half
            else// fid == key
                return field;
        }
        // Return if we didn't find it in the cache!
        return null;
    }
    
    /**
     * Bypasses the cache and asks the parent record directly.
     */
    public synchronized RTField getField(int fid)
    {   
        return super.field(fid);
    }
    
    public synchronized RTField fieldByName(String name)
    {
        // O(n) linear search
        RTField field = null;
        
        int size = _cachedFields.size();
        // The loop stops as soon as field stays non-null, so the first cached field with a
        // matching name is returned, or null if none matches.
        for (int i = 0; ((i < size) && (field == null)); i++)
        {
            field = (RTField)_cachedFields.elementAt(i);
            if (!field.name().equals(name))
                field = null;
        }
        return field;
    }
    
    /////////////////////////// Intercepted RTRecordImpl Methods. ////////////////////
    
    public synchronized RTAlphanumericField alphanumeric(int fid)
    {
        // A field of a different kind under this fid raises ClassCastException; the other typed
        // accessors behave the same way.
        return (RTAlphanumericField)field(fid);
    }
    
    public synchronized RTAlphanumericField alphanumericByName(String name)
    {       
        return (RTAlphanumericField)fieldByName(name);
    }
    
    public synchronized RTDateTimeField date(int fid)
    {
        return (RTDateTimeField)field(fid);
    }
    
    public synchronized RTDateTimeField dateByName(String name)
    {
        return (RTDateTimeField)fieldByName(name);
    }
    
    public synchronized RTEnumeratedField enumerated(int fid)
    {
        return (RTEnumeratedField)field(fid);
    }
    
    public synchronized RTEnumeratedField enumeratedByName(String name)
    {
        return (RTEnumeratedField)fieldByName(name);
    }
        
    public synchronized RTIntegerField integer(int fid)
    {
        return (RTIntegerField)field(fid);
    }
    
    public synchronized RTIntegerField integerByName(String name)
    {
        return (RTIntegerField)fieldByName(name);
    }
    
    public synchronized RTNumericField numeric(int fid)
    {
        return (RTNumericField)field(fid);
    }
    
    public synchronized RTNumericField numericByName(String name)
    {
        return (RTNumericField)fieldByName(name);
    }
    
    public synchronized RTPriceField price(int fid)
    {
        return (RTPriceField)field(fid);
    }
    
    public synchronized RTPriceField priceByName(String name)
    {
        return (RTPriceField)fieldByName(name);
    }
    
    /**
     * Answers from the cache only, not from the parent record.
     */
    public synchronized boolean hasField(int fid)
    {
        return field(fid) != null;
    }
        
    public synchronized boolean hasFieldByName(String name)
    {
        return fieldByName(name) != null;
    }   
}
