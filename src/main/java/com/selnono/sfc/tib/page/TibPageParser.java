/*
 * Parses field-based TIBCO page messages into row text and per-column attribute bytes. The
 * constructor gives each of the page's rows a TibPageRowAttributes. It then installs
 * TibPageAttributeAccessor in both accessor positions, along with TibPageAttributeTester and that
 * array as the page's attribute data. parse walks the message fields: ROW_n and UROW_n fields send
 * text to the client, and ATTR_n fields are stored in row n's attribute bytes. cleanup drops the
 * client and the array, after which parse cannot be used.
 */
package com.selnono.sfc.tib.page;

class TibPageParser implements com.selnono.sfc.sub.Parser
{
    short _maxRows;
    short _maxColumns;
    PageParserClient _client;
    TibPageRowAttributes[] _attributes;
    boolean _traceData;

    public TibPageParser(PageParserClient client, com.selnono.sfc.page.PublishedPage page, boolean flag)
    {
        _traceData = flag;
        _client = client;

        _attributes = new TibPageRowAttributes[page.maxRows()];

        _maxRows = page.maxRows();
        _maxColumns = page.maxColumns();
        int i = 0;
        // Creates one row attribute holder per row, each sized to the page's column count.
        do
        {
            if (i >= page.maxRows())
            {
                break;
            }

            _attributes[i] = new TibPageRowAttributes(page.maxColumns());
            i++;
        } while (true);

        page.setAttributes(new TibPageAttributeAccessor(), new TibPageAttributeAccessor(), new TibPageAttributeTester(), _attributes);
    }

    public void cleanup()
    {
        _client = null;
        _attributes = null;
    }

    short maxColumns()
    {
        return _maxColumns;
    }

    short maxRows()
    {
        return _maxRows;
    }

    public void parse(com.selnono.sfc.sub.SubMsg msg)
    {
        com.selnono.tibmsg.TibMsg tibmsg = ((com.selnono.sfc.tib.sub.TibSubMsg)msg).tibmsg();
        com.selnono.tibmsg.TibField field = new com.selnono.tibmsg.TibField();

        try
        {
            // status 11 marks the end of the message
            for (field.First(tibmsg); field.status != 11; field.Next())
            {
                String name = field.Name();
                int index = name.lastIndexOf("_");
                // Only names whose last underscore comes after the first character and that do not
                // end in TIME are read. ROW_3 gives suffix 3, while ROW_TIME is skipped.
                if (index > 0 && !name.endsWith("TIME"))
                {
                    String num = name.substring(index + 1, name.length());
                    try
                    {
                        if (name.startsWith("ROW") || name.startsWith("UROW"))
                        {
                            int number = Integer.parseInt(num);
                            // Rows outside 1 to maxRows, and suffixes that are not numbers, drop
                            // just that field.
                            if (number > maxRows() || number <= 0)
                                continue;
                            setField(field, (short)number);

                        }
                        else if (name.startsWith("ATTR"))
                        {
                            int number = Integer.parseInt(num);
                            if (number <= maxRows() && number > 0)
                                setFieldAttr(field, (short)number);
                        }
                    }
                    catch (NumberFormatException ex)
                    {
                        continue;
                    }
                }
            }

        }
        catch (Exception e)
        {
            // Any other failure stops the walk over the remaining fields and is reported as a
            // parse error. The trace dump, when enabled, still follows.
            _client.traceError(msg);
        }

        if (_traceData)
        {
            java.io.StringWriter sw = new java.io.StringWriter();
            tibmsg.Print(new java.io.PrintWriter(sw));
            _client.trace(sw.toString());
        }
    }

    void setField(com.selnono.tibmsg.TibField field, short row)
    {
        byte[] contents = null;
        if (!(field.Data() instanceof com.selnono.tibmsg.TibPartial))
        {
            return;
        }
        com.selnono.tibmsg.TibPartial partial = (com.selnono.tibmsg.TibPartial)field.Data();
        int i = 0;
        do
        {
            // Text stops at the first zero byte or at the end of the contents.
            if (i >= partial.contents.length)
            {
                break;
            }
            if (partial.contents[i] == 0)
            {
                break;
            }
            i++;
        } while (true);
        contents = new byte[i];
        System.arraycopy(partial.contents, 0, contents, 0, i);
        // The partial offset is 0-based, so offset 10 with contents ABC then a zero byte writes 3
        // bytes from column 11.
        _client.processParsedRegion(row, (short)(partial.offset + 1), contents);
    }

    void setFieldAttr(com.selnono.tibmsg.TibField field, short row)
    {
        if (!(field.Data() instanceof com.selnono.tibmsg.TibPartial))
        {
            return;
        }
        com.selnono.tibmsg.TibPartial partial = (com.selnono.tibmsg.TibPartial)field.Data();
        // Two attribute bytes per column. With 80 columns the copy is capped at 160 bytes less the
        // offset, and at the field size if that is smaller.
        int j = 2 * maxColumns();
        // An offset past the row's attribute bytes ignores the field, and an offset equal to it
        // copies nothing.
        if (partial.offset > j)
            return;

        int i;
        if (field.Size() < j - partial.offset)
            i = field.Size();
        else
            i = j - partial.offset;
        byte[] contents = new byte[i];
        System.arraycopy(partial.contents, 0, contents, 0, contents.length);
        // The offset is a byte offset into the row's two-bytes-per-column attribute array.
        _attributes[row - 1].setAttrib(partial.offset, contents);
    }

}
