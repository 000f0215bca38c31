/*
 * Parses ANSI page messages by applying them to an AnsiPageData buffer and passing the changed
 * rows to the client. The constructor sizes that buffer from the page's row and column limits,
 * then installs the ANSI attribute accessors and tester on the page with the buffer as its
 * attribute data. A full image sends every row from column 1, while an update sends only each
 * changed span the buffer reports. parse must not run after cleanup, which nulls the client and
 * the buffer.
 */
package com.selnono.sfc.tib.page;

class TibAnsiParser implements com.selnono.sfc.sub.Parser
{
    PageParserClient _client;
    com.selnono.sfc.page.ansi.AnsiPageData _pageData;
    boolean _traceData;
    // store page rule dimensions
    short _maxRows;
    short _maxColumns;

    public TibAnsiParser(PageParserClient client, com.selnono.sfc.page.PublishedPage page, boolean traceData)
    {
        _traceData = traceData;
        _client = client;

        // store page rule dimensions
        _maxRows = page.maxRows();
        _maxColumns = page.maxColumns();

        _pageData = new com.selnono.sfc.page.ansi.AnsiPageData(_maxRows, _maxColumns);
        page.setAttributes(new com.selnono.sfc.page.ansi.AnsiPageAttributeAccessor(),
                           new com.selnono.sfc.page.ansi.AnsiPageFadeAttributeAccessor(),
                           new com.selnono.sfc.page.ansi.AnsiPageAttributeTester(),
                           _pageData);
    }

    /**
    *	Cleans up the parser to prepare to terminate.
    */
    public void cleanup()
    {
        _client = null;
        _pageData = null;
    }

    /**
    *	Parsing method that iterates through ANSI message.
    */
    public void parse(com.selnono.sfc.sub.SubMsg msg)
    {
        byte[] data = msg.data();

        // action 0 is a full image, anything else an update
        if (msg.action() == 0)
        {
            _pageData.applyImage(data);

            byte rowData[] = null;

            // process data region row by row obtained from caching class
            for (int i=1; i <= _pageData.rows(); i++)
            {
                // Rows reach the client 1-based, while the buffer takes a 0-based row and the
                // column range 0 to columns()-1.
                rowData = _pageData.getDataFromRegion(i-1, 0, _pageData.columns() - 1);
                _client.processParsedRegion(i, (short)1, rowData);
            }
        }
        else
        {
            _pageData.applyUpdate(data);

            byte rowData[] = null;

            boolean haveupdates = _pageData.getFirstUpdateRow();
            while (haveupdates)
            {
                short row = _pageData.getUpdateRow();
                short col = _pageData.getUpdateColumnBegin();
                int bc = (int)(_pageData.getUpdateColumnEnd() - 1);

                // Update rows and columns are 1-based. For row 3 with columns 5 to 10, the region
                // read is getDataFromRegion(2, 4, 8).
                rowData = _pageData.getDataFromRegion(row-1, col-1, bc - 1);
                _client.processParsedRegion(row, col, rowData);
                haveupdates = _pageData.getNextUpdateRow();
            }
        }

        if (_traceData)
        {
            _client.trace(com.selnono.sfc.util.impl.HexDump.hexDump(data, data.length));
        }
    }

}
