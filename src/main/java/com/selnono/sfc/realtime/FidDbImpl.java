/*
 * Stores field definitions in two Hashtables. _fids maps a FidIdKey holding the fid number to its
 * FidDefinition, and _fht maps the field name to that same key, so a name lookup goes name, then
 * key, then definition. addFidDefinition and the remove methods update both tables together.
 * Number lookups reuse a per-thread key from getKey instead of allocating one per call. The status
 * flags record whether loading finished or failed, and are set through setComplete and
 * setErrorText.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.realtime.general.FidDefinition;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manages the FID database. Keeps a hashtable containing the FIDs and their corresponding
 * definitions (FidDefinition objects) and a hash table of all the FIDs by name
 */

public class FidDbImpl implements FidDb
{
////////////////////////////////////////////////////////////////////////////
//////  Constructors
////////////////////////////////////////////////////////////////////////////
    public FidDbImpl (FidDbType type)
    {
        // 2000 is only the initial Hashtable capacity, not a limit, since Hashtable grows as
        // needed.
        this (2000, type);
    }

    public FidDbImpl (int maxFids, FidDbType type)
    {
        _type = type;
        _complete = false;
        _error = false;
        // Until setComplete or setErrorText is called, the db is neither complete nor in error,
        // and it reports this placeholder text.
        _errorText = "Not Initialized..";

        // create a hashtable containing all defined fids by id
        _fids = new Hashtable (maxFids);

        // create a hashtable containing names of all defined fids
        _fht = new Hashtable (maxFids);
    }

////////////////////////////////////////////////////////////////////////////
//////  Properties
////////////////////////////////////////////////////////////////////////////
    /* 
     * Return the number of entries in this store
     */
    public int count ()
    {
        return _fids.size ();
    }

    /**
     * Indicates whether the fidDb is in an error state. error is false on
     * construction, and only becomes true when setErrorText() is called.
     *
     * @return boolean indicating error state
     */
    public boolean error ()
    {
        return _error;
    }

    /**
     * Obtain error descriptive text.
     *
     * @return string containing description of error
     */
    public String errorText ()
    {
        return _errorText;
    }

    /**
     * Indicates completion of intialization.
     *
     * @return boolean indicating whether initialization completed. On
     * successful completion, this will be true, and error() will return
     * false.
     */
    public boolean complete ()
    {
        return _complete;
    }

    public boolean isEmpty ()
    {
        return _fids.isEmpty ();
    }

    public boolean hasFidDef (Integer fid)
    {
        if (fid == null)
            return false;

        return hasFidDef (fid.intValue ());
    }

    public boolean hasFidDef (String fidName)
    {
        return _fht.containsKey (fidName);
    }

    public boolean hasFidDef (int fid)
    {
        return _fids.containsKey (getKey (fid));
    }

    /**
     * Obtain the fid type (specifies pedigree of the fid info)
     * @return how this fid store was initialized
     */
    public FidDbType getType ()
    {
        return _type;
    }

    public FidDefinition fidDef (Integer fid)
    {
        if (fid == null)
            return null;

        return fidDef (fid.intValue ());
    }

    public FidDefinition fidDef (String fidName)
    {
        // The name resolves to its stored key, and the definition is then fetched by number
        // through fidDef(int).
        FidIdKey fidIdKey = (FidIdKey)_fht.get (fidName);
        if (fidIdKey != null)
            return fidDef (fidIdKey.getId ());

        return null;
    }

    public FidDefinition fidDef (int fid)
    {
        return (FidDefinition)_fids.get (getKey (fid));
    }

    public int enumValue (int fid, String value)
    {
        // No enum tables are kept here: enumValue always returns 0 and expandedValue always
        // returns null.
        return 0;
    }

    public String expandedValue (int fid, int value)
    {
        return null;
    }

    public Enumeration elements ()
    {
        return _fids.elements ();
    }

////////////////////////////////////////////////////////////////////////////
//////  Operations
////////////////////////////////////////////////////////////////////////////
    public void addFidDefinition (FidDefinition fid)
    {
        if (fid == null)
            return;

        // A fresh key is stored rather than getKey's shared one. The shared key is overwritten by
        // the thread's next lookup, which would change a stored key's hash.
        FidIdKey fidIdKey = new FidIdKey (fid.fid ());
        _fids.put (fidIdKey, fid);
        // Adding a fid that is already present replaces its definition. If the name differs, the
        // old name stays in _fht and now resolves to the new definition.
        _fht.put (fid.name (), fidIdKey);
    }

    public void removeFidDefinition (FidDefinition fid)
    {
        // Removal uses the given definition's own number and name, not whatever is currently
        // stored under them.
        _fids.remove (getKey (fid.fid ()));
        _fht.remove (fid.name ());
    }

    public void removeFidDefinition (int fid)
    {
        FidDefinition fidDef =
            (FidDefinition)_fids.get (getKey (fid));
        if (fidDef != null)
            removeFidDefinition (fidDef);
    }

    public void clear ()
    {
        _fids.clear ();
        _fht.clear ();
    }

    public void setErrorText (String text)
    {
        // Setting an error also clears complete, so these two setters never leave both flags true.
        _error = true;
        _complete = false;
        _errorText = text;
    }

    public void setComplete ()
    {
        _error = false;
        _errorText = "";
        _complete = true;
    }
    
    public void dump (PrintStream out)
    {
        // Walks the name table, so only fids with a name entry are printed, once per name, in
        // Hashtable order.
        for (Enumeration itr = _fht.elements ();
             itr.hasMoreElements ();)
        {
            FidIdKey fidKey = (FidIdKey)itr.nextElement ();
            dumpFidDef (out, (FidDefinition)_fids.get (fidKey));
        }
    }

    protected void dumpFidDef (PrintStream out, FidDefinition fid)
    {
        out.print (fid.fid ());
        out.print ("\t");
        out.print (fid.name ());
        out.print ("\t");

        String type = "<Unknown>";
        // Type codes 0 to 9 have names; any other code prints as <Unknown>.
        switch (fid.type ()) 
        {
            case 0:
                type = "TimeSecs";
                break;

            case 1:
                type = "Integer";
                break;

            case 2:
                type = "Numeric";
                break;

            case 3:
                type = "Date";
                break;

            case 4:
                type = "Price";
                break;

            case 5:
                type = "Alphanumeric";
                break;

            case 6:
                type = "Enumerated";
                break;

            case 7:
                type = "Time";
                break;

            case 8:
                type = "Binary";
                break;

            case 9:
                type = "LongAlphanumeric";
                break;

            default:
                break;
        }

        out.print (type);
        out.print ("\t");

        out.print (fid.length ());
        out.print ('/');
        out.print (fid.expandedLength ());

        out.print ("\t");

        int rippleFid = fid.rippleFid ();
        out.print (rippleFid);

        // A ripple fid of 0 means none, so no name follows it. A nonzero fid with no definition
        // prints <Unknown>.
        if (rippleFid != 0)
        {
            FidDefinition rippleDef = fidDef (rippleFid);
            out.print ("\t");
            out.print (rippleDef != null ? rippleDef.name () : "<Unknown>");
        }

        out.print ("\n");
    }

    /**
     * Lets an int fid act as a Hashtable key compared by value; its hash code is the number
     * itself.
     */
    class FidIdKey
    {
        FidIdKey (int value)
        {
            _value = value;
        }

        /**
         * A key's id must not change while the key is stored in _fids, or the entry can no longer
         * be found. Only getKey's per-thread key is reset here.
         */
        void setId (int value)
        {
            _value = value;
        }

        int getId ()
        {
            return _value;
        }

        public int hashCode ()
        {
            return _value;
        }

        public boolean equals (Object object)
        {
            if (object instanceof FidIdKey)
                return _value == ((FidIdKey)object)._value;

            return false;
        }

        int _value;
    }

    // Reuses a per-thread key object for lookups.
    private FidIdKey getKey (int fid)
    {
        // Each thread gets one FidIdKey, created on first use and then overwritten for every
        // request. For example, lookups of 6 and then 22 reuse the same object, so a returned key
        // is valid only until the thread's next getKey call.
        FidIdKey key = (FidIdKey)fidIdkeys.get ();
        if (key == null)
        {
            key = new FidIdKey (fid);
            fidIdkeys.set (key);
        }

        key.setId (fid);
        return key;
    }

    protected boolean _complete;
    protected boolean _error;

    protected FidDbType _type = FidDbType.MFEED;
    protected String _errorText = new String ("");
    
    protected Hashtable _fids;
    protected Hashtable _fht;

    /**
     * The field is static, so the per-thread key is shared by every FidDbImpl instance that the
     * thread uses.
     */
    private static ThreadLocal fidIdkeys = new ThreadLocal ();

}
