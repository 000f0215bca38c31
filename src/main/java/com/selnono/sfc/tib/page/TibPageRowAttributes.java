/*
 * Holds one row's cell attributes, two bytes per column, and one character set per column, all
 * indexed from 0.
 */
package com.selnono.sfc.tib.page;

class TibPageRowAttributes
{
    byte[] _attribs;
    char[] _charSets;

    TibPageRowAttributes(int i)
    {
        _attribs = new byte[2 * i];
        _charSets = new char[i];
    }

    byte[] getAttribs()
    {
        return _attribs;
    }

    char[] getCharSets()
    {
        return _charSets;
    }

    void setAttrib(int offset, byte[] data)
    {
        // The offset plus the data length must stay within twice the column count.
        System.arraycopy(data, 0, _attribs, offset, data.length);
    }

    void setCharSet(int offset, char charset)
    {
        _charSets[offset] = charset;
    }
}
