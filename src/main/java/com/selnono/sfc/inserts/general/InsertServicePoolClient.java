package com.selnono.sfc.inserts.general;

// This interface is the callback interface for any client of an InsertServicePool.
public interface InsertServicePoolClient
{
	 /**
	  * Both callbacks pass the pool, so one client can listen to several pools.
	  */
	 public void processInsertServiceAdd( InsertServicePool _pool, InsertService _service );
	 public void processInsertServiceDrop( InsertServicePool _pool, InsertService _service );
}
