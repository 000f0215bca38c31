/*
 * Runs one service event against a client by calling the InsertServiceClient callback chosen by
 * its command code, passing the service, or for the FidDb code, the FidDb it carries.
 */
package com.selnono.sfc.inserts;

import com.selnono.sfc.inserts.general.InsertService;
import com.selnono.sfc.inserts.general.InsertServiceClient;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.utility.ClientNotifierCmd;

class InsertServiceImplCmd extends ClientNotifierCmd {
	protected short _cmd;
	protected InsertService _service;
	protected FidDb _fidDb;

	public InsertServiceImplCmd(InsertService service, short cmd) {
		_service = service;
		_cmd = cmd;
	}

	/**
	 * Only the FidDb code reads the carried FidDb; the other constructor leaves it null.
	 */
	public InsertServiceImplCmd(InsertService service, short cmd, FidDb fidDb) {
		_service = service;
		_cmd = cmd;
		_fidDb = fidDb;
	}

	/**
	 * object must be an InsertServiceClient or the cast fails; an unmatched code does nothing.
	 */
	public void execute(Object object) {
		switch (_cmd) {
		case InsertServiceImpl.SyncCmd:
			((InsertServiceClient) object).processServiceSync(_service);
			break;
		case InsertServiceImpl.InfoCmd:
			((InsertServiceClient) object).processServiceInfo(_service);
			break;
		case InsertServiceImpl.StaleCmd:
			((InsertServiceClient) object).processServiceStale(_service);
			break;
		case InsertServiceImpl.InactiveCmd:
			((InsertServiceClient) object).processServiceInactive(_service);
			break;
		case InsertServiceImpl.FidDbCmd:
			((InsertServiceClient) object).processFidDbComplete(_fidDb);
			break;
		}
	}
}
