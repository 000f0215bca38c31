package com.selnono.sfc.tib;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.ServerClient;
import com.selnono.sfc.Session;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Session that keeps a table of source services.
 */
public abstract class TibConnection extends Session {

	TibSourceTable _tibSourceTable = new TibSourceTable();

    protected TibConnection(ObjectId instanceId, ConfigDb configDb) {
        super(instanceId, configDb);
    }

    protected void cleanup() {
        // After cleanup the table reference is null, so getTibSourceTable returns null from then
        // on.
        _tibSourceTable = null;
        super.cleanup();
    }

    /**
     * returns the event queue
     */
    public EventQueue getEventQueue() {
        return _eventQueue;
    }

    public void setError(String errorText) {
        _error = true;
        _errorText = errorText;
    }

    public void setUnrecoverable() {
        _recoverable = false;
    }

	public TibSourceTable getTibSourceTable(){
		return _tibSourceTable;
	}
	/**
 	 * Creates the page services named in the "pageServices" configuration variable.
	 * Multiple names are delimited by "," e.g. "pageServices = DF, MF, SSE, NY"
	 */
	protected void initPageServices(){

		// check "pageServices" in configuration
		Vector pageServices = _configDb.variable(_instanceId, "pageServices").list(",");
		// An empty or unset "pageServices" creates no page services.
		if (pageServices.size() == 0) return;

		for(Enumeration e = pageServices.elements(); e.hasMoreElements(); ) {
			String pageServiceName = (String)e.nextElement();
			// Each name is trimmed, so "DF, MF" asks for "MF" and not " MF".
			getPageService(pageServiceName.trim());
		}
	}
	/**
	* <p> Server clients are supported by the SSL publisher only. </p>
	*/
	public void addServerClient(ServerClient s) {
		// In this class the three server-client methods always throw.
		throw new UnsupportedOperationException("Specified for SSL Publisher only");
	}
	public void dropServerClient(ServerClient s) {
		throw new UnsupportedOperationException("Specified for SSL Publisher only");
	}
	public boolean hasServerClient(ServerClient s) {
		throw new UnsupportedOperationException("Specified for SSL Publisher only");
	}
}
