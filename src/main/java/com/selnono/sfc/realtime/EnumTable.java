/*
 * Keeps a two-way lookup between enumerated numbers and their expanded strings for one field.
 * cleanup empties and nulls both maps, so the table can't be used afterwards.
 */
package com.selnono.sfc.realtime;

import java.util.HashMap;
import java.util.Map;

public class EnumTable
{
    public EnumTable (int size)
    {
        enumExpandedMap = new HashMap (size);
        expandedEnumMap = new HashMap (size);
    }
    
    public void addEnum (int enumValue, String expandedValue)
    {
        Integer enumIntegerValue = new Integer (enumValue);
        enumExpandedMap.put (enumIntegerValue, expandedValue);
        // If a string is added again under a second number, the reverse map points to the later
        // number.
        expandedEnumMap.put (expandedValue, enumIntegerValue);
    }

    public void cleanup ()
    {
        if (enumExpandedMap != null) enumExpandedMap.clear ();
        enumExpandedMap = null;

        if (expandedEnumMap != null) expandedEnumMap.clear ();
        expandedEnumMap = null;
    }
    Map enumExpandedMap;
    Map expandedEnumMap;
}
