/*
 * Links DACS entitlement events to an SSLServerConnection and turns DACS locks into
 * SSLAccessControl arrays. When permissioning is enabled, the manager registers itself as its own
 * client at construction and unregisters in cleanup. Forced-logout and repermission callbacks do
 * not act directly: they pass Runnables to the connection's addEvent, whose run deactivates or
 * revalidates it. makeAccessControlsFromLock parses a DACS-format lock and builds one access
 * control per element, taking service names from configuration when permissioning is off and from
 * the DACS principal when it is on.
 */
package com.selnono.sfc.ssl;

import com.selnono.dacs.jDacsException;
import com.selnono.dacs.jDacsPrincipal;
import com.selnono.sfc.dacs.DacsAccessClient;
import com.selnono.sfc.dacs.DacsAccessManager;
import com.selnono.sfc.dacs.DacsLockElement;
import com.selnono.sfc.dacs.DacsUnpackLock;
import com.selnono.sfc.util.EntitlementData;
import com.selnono.sfc.util.EntitlementDataFormat;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;

import java.io.InvalidObjectException;
import java.util.Vector;

public class SSLDacsAccessManager extends DacsAccessManager implements DacsAccessClient {

    protected SSLServerConnection _connection;

    public SSLDacsAccessManager(SSLServerConnection connection, ObjectId iid, ConfigDb configDb) throws InstantiationException {
        super(iid, configDb);
        _connection = connection;
        _configDb = configDb;
        if (isPermissionEnabled()) {
            addClient(this);
        }
    }

    public void cleanup() {
        if (isPermissionEnabled()) {
            dropClient(this);
        }
        super.cleanup();
    }

    /**
     * Unregisters first so that no further DACS callbacks reach this manager; the connection is
     * deactivated later by the queued event.
     */
    public void processForcedLogout(jDacsPrincipal princ) {
        dropClient(this);
        _connection.addEvent(new ConnectionDeactivateEvent());
    }

    public void processRepermission(jDacsPrincipal princ) {
        _connection.addEvent(new ConnectionRevalidateEvent());
    }

    class ConnectionDeactivateEvent implements Runnable {
        public void run() {
            // The deactivation reason names the user returned by getUser.
            _connection.deactivateConnection("User <" + getUser() + "> forced logout");
        }
    }

    class ConnectionRevalidateEvent implements Runnable {
        public void run() {
            _connection.revalidateConnection();
        }
    }

    /**
     * Throws InvalidObjectException on a null lock, a non-DACS format, null data or zero parsed
     * elements; otherwise returns exactly one entry per parsed element, in parse order.
     */
    public static SSLAccessControl[] makeAccessControlsFromLock(DacsAccessManager dacsAccessManager, EntitlementData lock)
            throws InvalidObjectException {
        if (lock == null) {
            throw new InvalidObjectException("Null Lock specified");
        }
        if (lock.getFormat() != EntitlementDataFormat.DACS) {
            throw new InvalidObjectException("Invalid Lock format");
        }
        byte[] dacsLock = lock.getData();
        if (dacsLock == null) {
            throw new InvalidObjectException("Lock contents empty");
        }
        Vector<DacsLockElement> entry = new Vector<DacsLockElement>();
        DacsUnpackLock.parseLock(dacsLock, entry);
        long lockSize = entry.size();
        if (lockSize == 0) {
            throw new InvalidObjectException("Lock contents empty");
        }
        SSLAccessControl[] acs = new SSLAccessControl[(int) lockSize];
        for (int i = 0; i < lockSize; i++) {
            DacsLockElement lockElement = (DacsLockElement) entry.elementAt(i);
            // Copies the element's PE list into a long array by unboxing each entry; its length
            // becomes the entitlement count.
            long[] pe = new long[lockElement.getPEList().size()];
            for (int j = 0; j < lockElement.getPEList().size(); j++) {
                pe[j] = (Long) lockElement.getPEList().elementAt(j);
            }
            // Service name comes from the configuration when permissioning is off, otherwise from the DACS principal
            String serviceName = null;
            try {
                if (!dacsAccessManager.isPermissionEnabled()) {
                    // The numeric service id is looked up by its decimal string, so id 5 is looked
                    // up as "5".
                    serviceName = dacsAccessManager.getServiceName(Integer.toString(lockElement.getService()));
                    if (serviceName == null) {
                        throw new InvalidObjectException("Unable to create Access Control from Lock, reason =  Service name could not be found for id " +
                                                         lockElement.getService());
                    }
                } else {
                    serviceName = dacsAccessManager.getDacsPrincipal().LookupServiceName(lockElement.getService());
                }
                // An element operator of 11 is stored as '|' and any other value as '&'.
                acs[i] = new SSLAccessControl(serviceName,
                                              (byte) ((lockElement.getOperator() == 11) ? '|' : '&'), pe.length, pe);
            } catch (jDacsException e) {
                throw new InvalidObjectException("Unable to create Access Control from Lock, reason = " +
                                                 e.getResult().GetResultString());
            }
        }
        return acs;
    }
}
