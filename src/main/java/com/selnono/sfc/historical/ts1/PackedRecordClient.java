/*
 * Callbacks by which a PackedRecord reports completion, entitlement data, inactivity, info and
 * updates to the object that owns it.
 */
package com.selnono.sfc.historical.ts1;

public abstract interface PackedRecordClient
{
	public abstract void processPackedRecordComplete(PackedRecord pr);

	public abstract void processPackedRecordEntitlementData(PackedRecord pr);

	public abstract void processPackedRecordInactive(PackedRecord pr);

	public abstract void processPackedRecordInfo(PackedRecord pr);

	public abstract void processPackedRecordUpdate(PackedRecord pr);
}
