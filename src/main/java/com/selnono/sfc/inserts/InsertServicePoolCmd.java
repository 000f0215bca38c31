/*
 * Tells one pool client that a service was added to or dropped from the pool.
 */
package com.selnono.sfc.inserts;

import com.selnono.sfc.inserts.general.InsertServicePoolClient;
import com.selnono.utility.ClientNotifierCmd;

/**
 * A class encapsulating commands issued to the InsertServicePoolClients
 */

class InsertServicePoolCmd extends ClientNotifierCmd {
	protected InsertServicePoolImpl _pool;
	protected short _type;

	public InsertServicePoolCmd(InsertServicePoolImpl pool, short type) {
		_pool = pool;
		_type = type;
	}

	/**
	 * The service is read from the pool when this runs, not when built; any type besides AddCmd
	 * counts as a drop.
	 */
	public void execute(Object object) {
		if (_type == InsertServicePoolImpl.AddCmd)
			((InsertServicePoolClient) object).processInsertServiceAdd(_pool,
					_pool.lastServiceAdded());
		else
			((InsertServicePoolClient) object).processInsertServiceDrop(_pool,
					_pool.lastServiceDropped());
	}
}
