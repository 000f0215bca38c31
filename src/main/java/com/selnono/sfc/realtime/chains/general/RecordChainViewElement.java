package com.selnono.sfc.realtime.chains.general;

/**
 * A chain element that can lie inside or outside the chain view, with its position in that view.
 */
public interface RecordChainViewElement extends RecordChainElement 
{
	public RecordChainViewElementClient chainViewElementClient();
	public boolean visible();
	public int viewIndex(); // Index within view
	/**
     * Sets the view element client of this chain element.
     * 
     * @param aClient
     */
	public void setClient(RecordChainViewElementClient aClient);
}
