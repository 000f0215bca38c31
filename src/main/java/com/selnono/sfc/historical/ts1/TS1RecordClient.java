/*
 * Callbacks by which a TS1Record reports completion, updates, entitlement data, inactivity, info
 * and a finished resync to its client.
 */
package com.selnono.sfc.historical.ts1;

public abstract interface TS1RecordClient
{
	public abstract void processTS1RecordComplete(TS1Record rec);
	public abstract void processTS1RecordUpdate(TS1Record rec);
	public abstract void processTS1RecordEntitlementData(TS1Record rec);
	public abstract void processTS1RecordInactive(TS1Record rec);
	public abstract void processTS1RecordInfo(TS1Record rec);
	public abstract void processTS1RecordResync(TS1Record rec);
}
