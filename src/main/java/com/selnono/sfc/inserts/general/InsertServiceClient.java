package com.selnono.sfc.inserts.general;

import com.selnono.sfc.realtime.general.FidDb;

// The interface for any client who desires state information from a InsertService *and*
// that the InsertService name is not already known.
public interface InsertServiceClient
{
	/**
	 * Every callback passes the service or FidDb itself, so one client can watch several services.
	 */
	public void processServiceSync( InsertService _service )   ;
	public void processServiceStale( InsertService _service )   ;
	public void processServiceInfo( InsertService _service )   ;
	public void processServiceInactive( InsertService _service )   ;
	public void processFidDbComplete( FidDb _fidDb )	;
}
