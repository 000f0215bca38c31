package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.historical.general.TSValDefDb;
import com.selnono.utility.ClientNotifierCmd;

/**
 * TSValDefDbCmd is a command sent to clients of the TSValDefDb to inform them
 * of state changes: either the database is complete or it has been updated.
 *
 * @see ClientNotifierCmd
 */
public class TSValDefDbCmd extends ClientNotifierCmd {
	int _type;
	TSValDefDb _db;

	/**
	 * SyncCmd signals completion, UpdateCmd signals a record being removed.
	 */
	static final short SyncCmd = 1;
	static final short UpdateCmd = 2;

	TSValDefDbCmd(TSValDefDb db, int type) {
		_type = type;
		_db = db;
	}

	/**
	 * Executes the command on the client passed in.
	 */
	public void execute(Object client) {
		// Any type other than SyncCmd is delivered as an update.
		if (_type == SyncCmd)
			((TSValDefDbClient)client).processDefDbComplete(_db);
		else
			((TSValDefDbClient)client).processDefDbUpdate(_db);
	}
}
