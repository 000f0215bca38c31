/*
 * Looks up enumerated values through one EnumTable per field id, held in a map keyed by Integer
 * fid that setTable fills. When a fid has no table, both lookups log at level 3 and return a
 * sentinel.
 */
package com.selnono.sfc.realtime;

import com.selnono.utility.Trace;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class EnumTablesImpl implements EnumTables
{
    public EnumTablesImpl (int size)
    {
        tables = new HashMap (size);
    }
    
    public String expandedValue (int fid, int enumValue)
    {
        EnumTable table = (EnumTable)tables.get (new Integer (fid));
        if (table == null)
        {
            Trace.log ("EnumTablesImpl", 3, "Cannot expand value For FID " + fid + ", not available in enumtype.def");
            return null;
        } else
        {
            // A number missing from a known table also yields null, so callers get the same result
            // as for a missing table.
            return (String)table.enumExpandedMap.get (new Integer (enumValue));
        }
    }

    public int enumValue (int fid, String expandedValue)
    {
        EnumTable table = (EnumTable)tables.get (new Integer (fid));
        if (table == null)
        {
            Trace.log ("EnumTablesImpl", 3, "Cannot get enum value For FID " + fid + ", not available in enumtype.def");
            return -1;
        } else
        {
            Integer enumValue = (Integer)table.expandedEnumMap.get (expandedValue);
            // A string missing from the table gives -1, the same result as a missing table.
            if (enumValue == null) return -1;
                else return enumValue.intValue ();
        }
    }
    
    public void setTable (int fid, EnumTable table)
    {
        // A second call for the same fid replaces the earlier table without cleaning it up.
        tables.put (new Integer (fid), table);
    }

    public void cleanup ()
    {
        if (tables != null)
        {
            Collection values = tables.values ();
            // Each table is cleaned before the map is cleared. Afterwards tables is null, so no
            // lookup may follow cleanup.
            for (Iterator itr = values.iterator (); itr.hasNext ();)
            {
                EnumTable table = (EnumTable)itr.next ();
                table.cleanup ();
            }
            tables.clear ();
        }
         
            
        tables = null;
    }
        
    HashMap tables;
}
