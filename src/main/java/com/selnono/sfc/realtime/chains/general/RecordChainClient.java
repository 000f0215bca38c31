/*
 * Callbacks through which a chain, once given this client by RecordChain.setClient, reports its
 * state changes and the sub-lists of elements added or removed.
 */
package com.selnono.sfc.realtime.chains.general;

import java.util.Vector;

public interface RecordChainClient 
{
	public void processChainInvalid(RecordChain aChain);
	public void processChainError(RecordChain aChain);
	public void processChainComplete(RecordChain aChain);
	public void processChainStale(RecordChain aChain);
	public void processChainNotStale(RecordChain aChain);
	public void processChainInfo(RecordChain aChain);
	public void processChainAddElements(RecordChain aChain, Vector aSubList);
	public void processChainRemoveElements(RecordChain aChain, Vector aSubList);
} /* end interface RecordChainClient */
