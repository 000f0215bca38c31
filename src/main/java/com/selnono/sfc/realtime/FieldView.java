/*
 * Tracks a requested set of fields, first as pending fid numbers or names in _fids, then as
 * resolved FidDefinitions in _fidDefinitions. markValid moves a matching entry from pending to
 * resolved when it is given its definition. Until at least one field has resolved, complete is
 * false and every contains and containsAny call answers false. unknownFids exposes what is still
 * pending.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.utility.Set;

import java.util.Enumeration;
import java.util.Vector;

///////////////////////////////////////////////////////
// CLASS FieldView
///////////////////////////////////////////////////////
public class FieldView
{
    ////////////////////////////////////////////////////////////////////////////
    ////// Constructors
    ////////////////////////////////////////////////////////////////////////////
    public FieldView (Set flds)
    {
        // _fids is a "pending" list of fids, resolved later through markValid ().
        _fids = flds;
        _fidDefinitions = new Set ();
    }

    public FieldView (int[] fids)
    {
        // _fids is a "pending" list of fids, resolved later through markValid ().
        _fids = intsToSet (fids);
        _fidDefinitions = new Set ();
    }

    public FieldView (String [] names)
    {
        // See above note...
        _fids = stringsToSet (names);
        _fidDefinitions = new Set ();
    }

    ////////////////////////////////////////////////////////////////////////////
    ////// Properties
    ////////////////////////////////////////////////////////////////////////////
    public boolean complete ()
    {
        // Complete means at least one field has resolved, not that all have; unresolved entries
        // may still sit in _fids.
        return !_fidDefinitions.isEmpty ();
    }

    public boolean isEmpty ()
    {
        // The view is empty only when nothing was requested and nothing has resolved.
        return _fidDefinitions.isEmpty () && _fids.isEmpty ();
    }

    public boolean contains (String fidName)
    {
        if (!complete ())
            return false;

        // Scans the resolved definitions one by one; pending names are never matched.
        Enumeration fids = _fidDefinitions.elements ();
        while (fids.hasMoreElements ())
        {
            FidDefinition fidDef = (FidDefinition)fids.nextElement ();
            if (fidDef.name ().equals (fidName))
            {
                return true;
            }
        }

        return false;
    }
    
    public boolean contains (int fid)
    {
        if (!complete ())
            return false;

        Enumeration fids = _fidDefinitions.elements ();
        while (fids.hasMoreElements ())
        {
            FidDefinition fidDef = (FidDefinition)fids.nextElement ();
            if (fidDef.fid () == fid)
                return true;
        }

        return false;
    }

    public boolean contains (FidDefinition fidDefinition)
    {
        // Matches through containment in the resolved set, not by fid number or name.
        if (!complete ())
            return false;
        else return _fidDefinitions.contains (fidDefinition);
    }

    public boolean containsAny (Enumeration fieldsEnum)
    {
        if (!complete ())
            return false;

        while (fieldsEnum.hasMoreElements ())
        {
            RTField field = (RTField)fieldsEnum.nextElement ();
            FidDefinition fieldDef = field.fidDefinition ();
            // Returns at the first field whose definition has resolved here, so the enumeration
            // may be only partly consumed.
            if (this.contains (fieldDef))
                return true;
        }

        return false;
    }
    
    public boolean containsAny (Vector fields)
    {
        if (!complete ())
            return false;

        // Performs the same test as the Enumeration version, but by index, leaving the Vector's
        // contents unchanged.
        int numFields = fields.size ();
        for (int i = 0; i < numFields; ++i)
        {
            RTField field = (RTField)fields.elementAt (i);
            
            FidDefinition fieldDef = field.fidDefinition ();
            if (this.contains (fieldDef))
                return true;
        }

        return false;
    }
    
    public Enumeration elements ()
    {
        return _fidDefinitions.elements ();
    }

    public Set fidDefinitions ()
    {
        // Returns the set held by this view, not a copy.
        return _fidDefinitions;
    }

    public Set fids ()
    {
        Set theFids = new Set ();
        // Builds a new set of Integer fid numbers from the resolved definitions only; pending
        // entries are left out.
        for (Enumeration e = _fidDefinitions.elements (); e.hasMoreElements ();)
        {
            FidDefinition fd = (FidDefinition)e.nextElement ();
            theFids.add (new Integer (fd.fid ()));
        }

        return theFids;
    }

    public Set unknownFids ()
    {
        // Returns the pending set itself, which shrinks as markValid resolves entries.
        return _fids;
    }

    public int size ()
    {
        return _fidDefinitions.size ();
    }
    
    public void markValid (FidDefinition def)
    {
        // A pending entry may be keyed by name or by fid number.
        boolean nameRemoved = _fids.remove (def.name ());
        // Both removals run even when the first succeeds, so a field listed by name and by number
        // clears both pending entries in one call. A definition that matches no pending entry is
        // not added.
        boolean fidRemoved = _fids.remove (new Integer (def.fid ()));

        if (nameRemoved || fidRemoved)
            _fidDefinitions.add (def);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    ////// Helpers
    ////////////////////////////////////////////////////////////////////////////
    protected Set stringsToSet (String [] stringFids)
    {
        Set theFids = new Set ();
        try
        {
            // The loop ends when indexing past the end throws ArrayIndexOutOfBoundsException,
            // which is caught below. Null and empty strings are skipped, so for {"BID", "", null}
            // only BID is added.
            for (int i = 0;; ++i)
            {
                if (stringFids [i] != null && stringFids [i].compareTo ("") != 0)
                    theFids.add (stringFids [i]);
            }
        } catch (ArrayIndexOutOfBoundsException ex)
        {}
        
        return theFids;
    }

    protected Set intsToSet (int [] intFids)
    {
        Set theFids = new Set ();
        try
        {
            // Uses the same end-of-array exit, and every number is added, including 0 and negative
            // values.
            for (int i = 0;; ++i)
                theFids.add (new Integer (intFids [i]));
        } catch (ArrayIndexOutOfBoundsException ex)
        {}

        return theFids;
    }
    
    /**
     * MEMBERS
     */
    private Set _fids;
    private Set _fidDefinitions;
}
