/*
 * Adds notices for a finished chain update and a partial chain.
 */
package com.selnono.sfc.realtime.chains.general;

public interface RecordChainExClient extends RecordChainClient 
{
	public void processChainUpdateComplete(RecordChain aChain);
	public void processChainPartial(RecordChain aChain);
}
