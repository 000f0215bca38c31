/*
 * Callback that receives the source table after it parses a service list.
 */
package com.selnono.sfc.tib;

public interface TibSourceTableClient {
	public void processSourceTable(TibSourceTable table);
}
