/*
 * Adds a notice that a chain view has been reset.
 */
package com.selnono.sfc.realtime.chains.general;

public interface RecordChainViewClient extends RecordChainClient 
{
	public void processChainViewReset(RecordChainView aChain);
}
