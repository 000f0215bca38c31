/*
 * Notifier command that, when executed against a listener, calls its processNewService with the
 * stored connection and _serviceName.
 */
package com.selnono.sfc.ssl;

import com.selnono.utility.ClientNotifierCmd;

class SSLConnectionNewServiceCmd extends ClientNotifierCmd {

    protected SapiClientConnection _connection;

    protected String _serviceName;

    SSLConnectionNewServiceCmd(SapiClientConnection connection) {
        _connection = connection;
    }

    /**
     * The listener object must be a SapiClientConnectionClient or the cast throws
     * ClassCastException.
     */
    public void execute(Object object) {
        ((SapiClientConnectionClient) object).processNewService(_connection, _serviceName);
    }

    /**
     * Only the connection reference is cleared; _serviceName is left as is.
     */
    public void cleanup() {
        _connection = null;
    }
}
