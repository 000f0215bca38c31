/*
 * Converts between enumerated numbers and expanded strings, chosen per field id.
 */
package com.selnono.sfc.realtime;

public interface EnumTables
{
    public String expandedValue (int fid, int enumValue);
    public int enumValue (int fid, String expandedValue);
}
