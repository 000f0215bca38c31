/*
 * Reads per-cell attributes and character sets for a page whose attribute data is a
 * TibPageRowAttributes array, one per row, with 1-based rows and columns.
 */
package com.selnono.sfc.tib.page;

class TibPageAttributeAccessor implements com.selnono.sfc.page.PageAttributeAccessor
{
    TibPageAttributeAccessor()
    {
    }

    public int getAttr(com.selnono.sfc.page.PublishedPage page,
                       short row,
                       short col)
    {
        TibPageRowAttributes ra = getRowAttributes(page, row);
        short b1 = ra.getAttribs()[2*(col-1)];
        if (b1<0)
            b1 += 256;
        short b2 = ra.getAttribs()[2*(col-1)+1];
        if (b2<0)
            b2 += 256;

        // Each column has two signed bytes, each made unsigned before they are joined. Bytes 0x12
        // and -16 give 0x12F0.
        return (b1<<8) | b2;
    }

    public int getCharSet(com.selnono.sfc.page.PublishedPage page,
                          short row,
                          short col)
    {
        TibPageRowAttributes ra = getRowAttributes(page, row);
        return ra.getCharSets()[col-1];
    }

    TibPageRowAttributes getRowAttributes(com.selnono.sfc.page.PublishedPage page, short row)
    {
        TibPageRowAttributes[] ta = (TibPageRowAttributes[])page.getAttribData();
        return ta[row-1];
    }
}
