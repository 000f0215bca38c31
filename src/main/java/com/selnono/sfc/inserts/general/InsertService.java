/*
 * Declares what an insert service provides: its name, text, and stale and active state. It also
 * registers InsertServiceClient listeners and creates each new Insert bound to the InsertClient
 * that receives its write callbacks.
 */
package com.selnono.sfc.inserts.general;

// The interface for a Serice which allows insert creation.  
public abstract class InsertService
{
	public abstract String name()					;
	public abstract String text()			 		;
	public abstract boolean stale()					;
	public abstract boolean active()				;
	public abstract void addClient( InsertServiceClient _client );
	public abstract void dropClient( InsertServiceClient _client );
	public abstract boolean hasClient( InsertServiceClient _client );
	public abstract Insert newInsert( InsertClient _client );
}
