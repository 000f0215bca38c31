package com.selnono.sfc.inserts.general;

// The call back interface for a client who has called Insert.write(). This typically
// would be some object that had navigated to a particular page.
public interface InsertClient
{
	/**
	 * Called back with the same insert whose write() was requested.
	 */
	public void processInsertSucceeded( Insert _insert )	;
	public void processInsertFailed( Insert _insert )		;
}
