package com.selnono.sfc.realtime.chains.general;

/**
 * A chain seen through a viewport of viewSize elements starting at viewOffset; setView moves both
 * at once.
 */
public interface RecordChainView extends RecordChain 
{
    /** 
     * returns the current view start index
     */
	public int viewOffset();
	/**
     * returns the current view size
     */
	public int viewSize();
    /** 
     * returns a flag indicating whether the start index
     * should be stayed when the chain is updated until
     * the end of the chain is reached. If this flag is false
     * the view is always start at 0
     */
	public boolean preserveViewOffset();
	
    /**
     * sets the flag indicating whether the start index
     * should be stayed when the chain is updated until
     * the end of the chain is reached. If this flag is false
     * the view is always start at 0
     * 
     * @param preserveViewOffset
     */
	public void setViewPreserveOffset(boolean preserveViewOffset);
	/**
     * Move the viewport
     */
	public void setView( int aViewOffset, int aViewSize);
}
