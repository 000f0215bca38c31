/*
 * Keeps a table of known services keyed by name, each with a state and a format code. Adding
 * ignores a name that is already present, and updating changes only the state of an existing
 * entry. Queries treat state 0 as stale, format 2 as a record service and format 1 as a page
 * service. A name that is not in the table counts as stale and as neither kind. clear() discards
 * the table itself, so the instance can't be used afterwards.
 */
package com.selnono.sfc.ssl;

import java.util.Enumeration;
import java.util.Hashtable;

public class SSLSourceTable {

    class SSLService {
        int _state;
        String _name;
        int _format;

        SSLService(String name, int state, int format) {
            _name = name;
            _state = state;
            _format = format;
        }

        /**
         * Two entries are equal by name alone, whatever their state or format.
         */
        public boolean equals(Object obj) {
            if (obj instanceof SSLService) {
                return ((SSLService) obj)._name.equals(_name);
            }
            return false;
        }

        public int hashCode() {
            return _name.hashCode();
        }

        public boolean isStale() {
            return _state == 0;
        }

    }

    void addService(String serviceName, int state, int format) {
        // The first add for a name wins; a later add with another state or format is ignored, so
        // state changes must go through updateService.
        if (!_srcTable.containsKey(serviceName))
            _srcTable.put(serviceName, new SSLService(serviceName, state, format));
    }

    void dropService(String serviceName) {
        _srcTable.remove(serviceName);
    }

    public Enumeration getServiceList() {
        return _srcTable.keys();
    }

    boolean hasService(String serviceName) {
        return _srcTable.containsKey(serviceName);
    }

    public boolean isStale(String serviceName) {
        SSLService service = (SSLService) _srcTable.get(serviceName);
        // Unknown names count as stale, so a service that was never added is never reported as
        // usable.
        return service == null || service.isStale();
    }

    public boolean isRecordService(String serviceName) {
        SSLService service = (SSLService) _srcTable.get(serviceName);
        return service != null && service._format == 2;
    }

    public boolean isPageService(String serviceName) {
        SSLService service = (SSLService) _srcTable.get(serviceName);
        return service != null && service._format == 1;
    }

    /**
     * An unknown name is ignored rather than added.
     */
    void updateService(String serviceName, int newState) {
        SSLService service = (SSLService) _srcTable.get(serviceName);

        if (service != null)
            service._state = newState;
    }

    public void clear() {
        if (_srcTable != null) {
            _srcTable.clear();
            _srcTable = null;
        }
    }

    // keyed by service name
    Hashtable _srcTable = new Hashtable();
}
