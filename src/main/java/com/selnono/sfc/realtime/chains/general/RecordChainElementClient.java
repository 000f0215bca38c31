/*
 * Callbacks a chain element sends to the client attached through its setClient.
 */
package com.selnono.sfc.realtime.chains.general;

public interface RecordChainElementClient 
{
	public void processChainElementUpdate( RecordChainElement aChainElement );
 	public void processChainElementRemoved( RecordChainElement aChainElement );
}
