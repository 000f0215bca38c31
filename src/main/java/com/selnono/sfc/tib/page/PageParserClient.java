/*
 * Receives parsed row regions and trace output from a page parser.
 */
package com.selnono.sfc.tib.page;

import com.selnono.sfc.sub.SubMsg;

public interface PageParserClient
{
	public void processParsedRegion (int row, int column, byte[] value);
	public void traceError (SubMsg m);
	public void trace (String msg);
}
