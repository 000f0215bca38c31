package com.selnono.sfc.realtime.chains.general;

/**
 *  Interface with (callback) methods that any decent ChainViewElementClient
 *  should have. There may be more methods, but these are the ones
 *  you're sure to see in the real time service. And all you should need. 
 */
public interface RecordChainViewElementClient extends RecordChainElementClient 
{
	/**
	 * ChainViewElementRecordClient ignores anIndex and requests the record for the element's
	 * current value.
	 */
	public void processChainViewElementVisible(RecordChainViewElement aChainElement, int anIndex);
	public void processChainViewElementInvisible(RecordChainViewElement aChainElement);
}
