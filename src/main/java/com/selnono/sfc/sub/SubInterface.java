package com.selnono.sfc.sub;

/**
 * Subscription data provider interface
 */
public interface SubInterface {

	/**
	 * Ends use of this provider. The methods below open, close and recover single requests.
	 */
	public void cleanup();

    /**
     * Closes a previously opened request.
     */
    public void close(Request request);

	/**
	 * Interface method to close a previously recoverable request.
	 * 
	 * @param request
	 *            The previously recoverable Request to close and recover.
	 */
	public void closeRecover(Request request);
	
	/**
	 * The call to open the subscription
	 */
	public void open(Request request);
}
