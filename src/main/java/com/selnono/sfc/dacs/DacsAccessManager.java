/*
 * Connects a process to the DACS permissioning library: the constructor reads configuration and,
 * when permissioning is enabled, builds the principal and usage reason, then login() signs the
 * configured user, position and application in. Registered DacsAccessClient objects are polled on
 * a shared timer by DacsPollTimerTask, which forwards forced-logout and repermission events
 * through one reused DacsEventNotifierCmd. The validate methods check service, item or lock access
 * through the same principal and turn denials into IllegalAccessException. The first addClient
 * starts the timer, dropping the last client stops it, and cleanup() stops polling before logging
 * the principal out.
 */
package com.selnono.sfc.dacs;

import com.selnono.dacs.jDacsException;
import com.selnono.dacs.jDacsLoginException;
import com.selnono.dacs.jDacsPrincipal;
import com.selnono.dacs.jDacsResult;
import com.selnono.dacs.jDacsUsageReason;
import com.selnono.sfc.util.impl.GlobalTimer;
import com.selnono.sfc.util.impl.ServiceType;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.io.InvalidObjectException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

public class DacsAccessManager {
    // types of notify events
    static final int DACS_REPERMISSION = 1;
    static final int DACS_FORCED_LOGOUT = 2;

    protected ObjectId _instanceId;
    protected ConfigDb _configDb;
    /**
     * Null when permissioning is disabled, because the constructor only creates it in the enabled
     * branch; login, addClient and the poll task all check for that.
     */
    protected jDacsPrincipal _principal;
    protected jDacsUsageReason _usageReason;
    protected String _user;
    protected String _position;
    protected Integer _applicationId;
    /**
     * Created by the first successful addClient and cancelled and cleared when the last client is
     * dropped, so at most one poll task is scheduled per manager.
     */
    protected DacsPollTimerTask _dacsPollTimerTask;

    protected boolean _permEnabled = true;
    /**
     * Value is in seconds and is multiplied by 1000 before scheduling, so the default 60 gives a
     * 60000 ms first delay and period.
     */
    protected int _dacsPollRate = 60; // 60 seconds

    protected ClientNotifier _clientNotifier;
    protected DacsEventNotifierCmd _notifierCmd;
    /**
     * Once set by the poll task, every later tick re-sends the forced-logout event until a
     * successful login() clears it.
     */
    protected boolean _forcedLogout = false;
    protected DacsUnpackLock _lockUnpack = new DacsUnpackLock();
    /**
     * From the "traceLock" setting; when true, validateItemWithLock unpacks and logs each lock
     * before verifying it.
     */
    protected boolean _traceLock = false;

    /**
     * Sticky error state: set on construction or login failures and on forced logout, and never
     * cleared by the code here.
     */
    protected boolean _error = false;
    protected String _errorText = "";

    /**
     * Maps a DACS system id to a service name; it is only filled when permissioning is disabled,
     * so with permissioning on getServiceName returns null.
     */
    protected Hashtable _svcIdMap = new Hashtable();

    /**
     * Set by the first successful login; the validate methods use it to decide whether a
     * jDacsLoginException denies access.
     */
    protected boolean _loggedIn = false;

    /**
     * Shared by all instances so the library properties are pushed only once, by whichever manager
     * is constructed first.
     */
    static boolean _dacsPropertiesInitialized = false;
    /**
     * Configuration names, paired index by index with the library property names in
     * DACS_ALIAS_CONFIG_VARS, so both arrays must keep the same length and order.
     */
    final static String[] DACS_CONFIG_VARS = {
            "dacsDaemon",
            "dacsRetryRate",
            "dacsUsagePath",
            "dacsUsageSize"
    };
    final static String[] DACS_ALIAS_CONFIG_VARS = {
            "dacs.daemon",
            "dacs.retry-rate",
            "dacs.usage-path",
            "dacs.usage-size"
    };

    /**
     * readConfiguration must run first because it decides _permEnabled. A failure to create the
     * usage reason or principal records the library's result string in _errorText and aborts
     * construction with InstantiationException.
     */
    protected DacsAccessManager(ObjectId id, ConfigDb configDb) throws InstantiationException {
        _configDb = configDb;
        _instanceId = new ObjectId(id, "DacsAccessManager");
        readConfiguration();
        if (_permEnabled) {
            setDacsLibProperties(_configDb);

            try {
                _usageReason = new jDacsUsageReason();
                _principal = new jDacsPrincipal();
            } catch (jDacsException e) {
                _error = true;
                _errorText = new String(e.getResult().GetResultString());
                throw new InstantiationException(_errorText);
            }

            StringBuffer sb = new StringBuffer("DACS permissioning enabled. Properties: ");

            // Logs the library's current values for each property; if one lookup fails, the loop
            // stops and the text gathered so far is still logged.
            try {
                for (int i = 0; i < DACS_ALIAS_CONFIG_VARS.length; i++)
                    sb.append(" " + DACS_ALIAS_CONFIG_VARS[i] + " - " +
                            jDacsPrincipal.getProperty(DACS_ALIAS_CONFIG_VARS[i]));
            } catch (jDacsException e) {
                // ok, if we can't lookup the value, do nothing
            }

            Trace.log(_instanceId, 1, sb.toString());
        } else
            Trace.log(_instanceId, 2, "DACS permissioning disabled");
    }

    /**
     * Cancels polling before logging out so the timer cannot test a principal that is being logged
     * out; the notifier references are dropped, but registered clients are not told.
     */
    protected void cleanup() {
        if (null != _dacsPollTimerTask)
            _dacsPollTimerTask.cancel();
        if (null != _principal)
            _principal.Logout();
        if (null != _clientNotifier)
            _clientNotifier = null;
        if (null != _notifierCmd)
            _notifierCmd = null;
    }

    public boolean error() {
        return _error;
    }

    public String errorText() {
        return _errorText;
    }

    //Throws ConnectException so caller knows that a retry is necessary
    public void login() throws ConnectException, IllegalAccessException {
        jDacsResult res;
        // Does nothing when permissioning is off or the principal is already logged in, so
        // repeated calls are cheap.
        if (_permEnabled && (null == _principal || !_principal.isUserLoggedIn())) {
            if (null == _principal) {
                Trace.log(_instanceId, 3, "DACS login failed for User: " + _user +
                        " Position: " + _position +
                        " ApplicationId: " + _applicationId +
                        " REASON : DacsPrincipal not initialized! ");
                _error = true;
                _errorText = "Principal not initialized";
                throw new IllegalAccessException(_errorText);
            }
            // User information is re-read on every login attempt, so configuration changes take
            // effect on the next retry.
            getUserInformation();
            res = _principal.Login(_usageReason, _user, _position, _applicationId);

            // Success is judged by the principal's state, not by the returned result; the result
            // is only used to explain a failure.
            if (_principal.isUserLoggedIn()) {
                Trace.log(_instanceId, 1, "DACS login succeeded for User: " + _user +
                        " Position: " + _position +
                        " ApplicationId: " + _applicationId);
                _forcedLogout = false;
                _loggedIn = true;
                return;
            } else {
                Trace.log(_instanceId, 3, "DACS login failed for User: " + _user +
                        " Position: " + _position +
                        " ApplicationId: " + _applicationId +
                        " REASON : " + res.GetResultString());
                // Only error code 33 is reported as ConnectException so the caller retries; every
                // other code marks the manager in error and throws IllegalAccessException.
                if (res.GetErrorCodeVal() != 33) {
                    // some fatal error detected, log the error and throw an exception
                    _error = true;
                    _errorText = "DACS login failed " + res.GetResultString();
                    throw new IllegalAccessException(_errorText);
                } else
                    throw new ConnectException(res.GetResultString());
            }
        }
    }

    public jDacsPrincipal getDacsPrincipal() {
        return _principal;
    }

    public boolean isPermissionEnabled() {
        return _permEnabled;
    }

    public boolean isPrincipalLoggedIn() {
        if (null != _principal && _principal.isUserLoggedIn())
            return true;
        else
            return false;
    }

    // returns the service name mapped to this DacsSysId
    public String getServiceName(String dacsSysId) {
        return (String) _svcIdMap.get(dacsSysId);
    }

    /**
     * Refuses registration when permissioning is off or the principal is missing, so clients never
     * get events a poll task could not produce. A null client also returns false.
     */
    public synchronized boolean addClient(DacsAccessClient svc) {
        if (!_permEnabled) {
            if (Trace.debugEnabled())
                Trace.log(_instanceId, 0, "addClient failed because DACS permission not enabled");
            return false;
        } else if (null == _principal) {
            if (Trace.debugEnabled())
                Trace.log(_instanceId, 0, "addClient failed because DACS principal is not initialized");
            return false;
        }
        if (svc != null) {
            // The notifier and its command are created lazily together, so the poll task can rely
            // on both being present once it runs.
            if (_clientNotifier == null) {
                _clientNotifier = new ClientNotifier();
                _notifierCmd = new DacsEventNotifierCmd();
            }
            _clientNotifier.addClient(svc);

            if (null == _dacsPollTimerTask) {
                _dacsPollTimerTask = new DacsPollTimerTask();
                // Seconds to milliseconds, used for both the first delay and the period; e.g. a
                // rate of 30 polls first at 30000 ms and then every 30000 ms.
                int pollRate = _dacsPollRate * 1000;
                GlobalTimer._timer.schedule(_dacsPollTimerTask, pollRate, pollRate);
            }
            return true;
        } else
            return false;
    }

    /**
     * Unknown clients and calls before any addClient are ignored; removing the last registered
     * client cancels and clears the poll task so a later addClient schedules a fresh one.
     */
    public synchronized void dropClient(DacsAccessClient svc) {
        if (_clientNotifier == null)
            return;

        if (_clientNotifier.hasClient(svc)) {
            _clientNotifier.dropClient(svc);

            // if no more services cancel timer task
            if (_clientNotifier.count() == 0) {
                _dacsPollTimerTask.cancel();
                _dacsPollTimerTask = null;
            }
        }
    }

    public synchronized boolean hasClient(DacsAccessClient svc) {
        return _clientNotifier != null && _clientNotifier.hasClient(svc);
    }

    /**
     * Static and synchronized so concurrent constructors cannot push properties twice. Empty
     * configuration values are skipped, set failures are ignored, and the flag is set even if some
     * properties failed; a null configDb leaves the flag clear so a later call can still apply
     * them.
     */
    synchronized static void setDacsLibProperties(ConfigDb configDb) {
        if (null != configDb && !_dacsPropertiesInitialized) {
            for (int i = 0; i < DACS_CONFIG_VARS.length; i++) {
                // Reads with an empty ObjectId and an empty default, so an unset variable yields
                // an empty string and is skipped.
                String val = configDb.variable(new ObjectId(""), DACS_CONFIG_VARS[i], "").toString();
                if (val.length() > 0) {
                    if (Trace.debugEnabled())
                        Trace.log("", 0, "Setting " + DACS_ALIAS_CONFIG_VARS[i] + " to " + val);
                    try {
                        jDacsPrincipal.setProperty(DACS_ALIAS_CONFIG_VARS[i], val);
                    } catch (jDacsException e) {
                        // property could not be set; ignored
                    }
                }
            }
            _dacsPropertiesInitialized = true;
        }
    }

    /**
     * CONTRIBUTOR is verified exactly like PUBLISHER. Any result value other than 1 is a denial. A
     * jDacsLoginException only denies access after a successful login; before that the method
     * returns normally.
     */
    public void validateServiceAccess(ServiceType service, String svcName) throws IllegalAccessException {
        if (isPermissionEnabled()) {
            try {
                jDacsResult accessResult;
                if (service == ServiceType.SUBSCRIBER)
                    accessResult = _principal.VerifySubscription(svcName);
                else if (service == ServiceType.PUBLISHER)
                    accessResult = _principal.VerifyPublication(svcName);
                else if (service == ServiceType.CONTRIBUTOR)
                    accessResult = _principal.VerifyPublication(svcName);
                else
                    throw new IllegalAccessException("Validation failed because serviceType is unknown");
                if (accessResult.GetResultVal() != 1)
                    throw new IllegalAccessException(accessResult.GetResultString());
            } catch (jDacsLoginException e) {
                // if logged in, drop request to client
                if (_loggedIn)
                    throw new IllegalAccessException(e.getMessage());
            } catch (jDacsException e) {
                // other verification errors deny access
                throw new IllegalAccessException(e.getMessage());
            }
        }
    }

    /**
     * Same rules as validateServiceAccess, but checks one item; publisher and contributor checks
     * also pass the current usage reason.
     */
    public void validateItemAccess(ServiceType service, String svcName, String item) throws IllegalAccessException {
        if (isPermissionEnabled()) {
            try {
                jDacsResult accessResult;
                if (service == ServiceType.SUBSCRIBER)
                    accessResult = _principal.VerifySubscription(svcName, item);
                else if (service == ServiceType.PUBLISHER)
                    accessResult = _principal.VerifyPublication(_usageReason, svcName, item);
                else if (service == ServiceType.CONTRIBUTOR)
                    accessResult = _principal.VerifyPublication(_usageReason, svcName, item);
                else
                    throw new IllegalAccessException("Validation failed because serviceType is unknown");
                if (accessResult.GetResultVal() != 1)
                    throw new IllegalAccessException(accessResult.GetResultString());
            } catch (jDacsLoginException e) {
                // if logged in, drop request to client
                if (_loggedIn)
                    throw new IllegalAccessException(e.getMessage());
            } catch (jDacsException e) {
                // other verification errors deny access
                throw new IllegalAccessException(e.getMessage());
            }
        }
    }

    /**
     * Checks a subscription against an entitlement lock. Tracing failures never block validation,
     * because an unparsable lock is only logged and the library still decides.
     */
    public void validateItemWithLock(String svcName, String item, byte[] lock) throws IllegalAccessException {
        if (!isPermissionEnabled())
            return;

        try {
            // parseLock clears and fills lockVector; the InvalidObjectException it raises is
            // caught here only for logging.
            if (_traceLock) {
                Vector lockVector = new Vector();
                try {
                    DacsUnpackLock.parseLock(lock, lockVector);
                    Trace.log(_instanceId, 0,
                            "Validating Lock for service = " + svcName +
                                    ", item = " + item +
                                    ", lock contents = " + DacsUnpackLock.toString(lockVector));
                } catch (InvalidObjectException e) {
                    Trace.log(_instanceId, 0,
                            "Validating Lock for service = " + svcName +
                                    ", item = " + item +
                                    ", Invalid lock " + e.getMessage());
                }
            }
            jDacsResult accessResult = _principal.VerifySubscription(_usageReason, svcName, item, lock);
            if (accessResult.GetResultVal() != 1)
                throw new IllegalAccessException(accessResult.GetResultString());
        } catch (jDacsLoginException e) {
            // if logged in, drop request to client
            if (_loggedIn)
                throw new IllegalAccessException(e.getMessage());
        } catch (jDacsException e) {
            // other verification errors deny access
            throw new IllegalAccessException(e.getMessage());
        }
    }

    /**
     * Reads with instance-scoped names and defaults: enablePermission "true", dacsPollRate "60",
     * traceLock "false".
     */
    protected void readConfiguration() {
        _permEnabled = _configDb.variable(_instanceId, "enablePermission", "true").toBoolean();
        _dacsPollRate = _configDb.variable(_instanceId, "dacsPollRate", "60").toInteger();
        _traceLock = _configDb.variable(_instanceId, "traceLock", "false").toBoolean();
        // "dacsSvcIdMap" is a comma-separated list; e.g. "feedA:42, feedB:7" maps "42" to "feedA"
        // and "7" to "feedB", and entries without a colon are skipped.
        if (!_permEnabled) {
            // entries of the form "serviceName:dacsSysId"
            Enumeration svcs = _configDb.variable(_instanceId, "dacsSvcIdMap").list(",").elements();
            while (svcs.hasMoreElements()) {
                String entry = (String) svcs.nextElement();
                // The first colon splits the entry, so "a:b:c" maps "b:c" to "a".
                int ix = entry.indexOf(":");
                if (ix != -1) {
                    String svcName = entry.substring(0, ix).trim();
                    String svcId = entry.substring(ix + 1, entry.length()).trim();
                    _svcIdMap.put(svcId, svcName);
                }
            }
        }
    }

    /**
     * Fallback chain: the configured "username", then the user.name system property, then
     * "Unknown"; a null property makes length() throw, which the catch turns into "Unknown".
     */
    protected void getUserInformation() {
        _user = _configDb.variable(_instanceId, "username", "").toString();
        if (_user.length() == 0) {
            try {
                _user = System.getProperty("user.name");
                if (_user.length() == 0)
                    _user = "Unknown";
            } catch (Exception e) {
                _user = "Unknown";
            }
        }
        _position = _configDb.variable(_instanceId, "position", "").toString();
        if (_position.length() == 0) {
            try {
                _position = new String(InetAddress.getLocalHost().getHostAddress() + "/" +
                        InetAddress.getLocalHost().getHostName());
            } catch (Exception e) {
                _position = "Unknown";
            }
        }
        // Application id comes from "application", default 256.
        _applicationId = new Integer(_configDb.variable(_instanceId, "application",
                "256").toInteger());
    }

    /**
     * Runs on the timer thread each period. The checks go in priority order, so a pending forced
     * logout stops repermission testing, and only one kind of event is sent per tick. A null
     * principal cancels the task itself.
     */
    class DacsPollTimerTask extends TimerTask {
        public void run() {
            if (_principal == null) {
                cancel();
                return;
            }
            // Already forced out: re-notify clients each tick until login() clears the flag.
            if (_forcedLogout) {
                _notifierCmd.setEventType(DACS_FORCED_LOGOUT);
                _clientNotifier.notifyClients(_notifierCmd);
            } else if (jDacsPrincipal.GlobalTestForceLogout()) {
                _error = true;
                _errorText = "DACS system forced logout";
                Trace.log(_instanceId, 1,
                        _errorText +
                                " received for user: " + _user +
                                " position: " + _position +
                                " application Id: " + _applicationId +
                                "  ... Notifying all the clients ");
                _forcedLogout = true;
                _notifierCmd.setEventType(DACS_FORCED_LOGOUT);
                _clientNotifier.notifyClients(_notifierCmd);
            } else if (_principal.TestRePermission()) {
                Trace.log(_instanceId, 1, " DACS repermission event received. Notifying all the clients ");
                try {
                    // Usage reason is set to 1 while clients handle the repermission and to 3
                    // afterwards; errors from either change are ignored so notification still
                    // happens.
                    _usageReason.SetUsageReason(1);
                } catch (jDacsException e) {
                }
                _notifierCmd.setEventType(DACS_REPERMISSION);
                _clientNotifier.notifyClients(_notifierCmd);
                try {
                    _usageReason.SetUsageReason(3);
                } catch (jDacsException e) {
                }
                // Reset only after all clients were notified, so the same repermission is not
                // reported on the next tick.
                _principal.ResetRePermission();
            }
        }
    }

    /**
     * One instance is reused for every notification; the poll task must call setEventType before
     * notifyClients because execute reads _etype for each client.
     */
    class DacsEventNotifierCmd extends ClientNotifierCmd {
        int _etype;

        /**
         * Casts each node to DacsAccessClient and passes it the shared principal; an event type
         * other than the two constants is only logged.
         */
        public void execute(Object node) {
            DacsAccessClient client = (DacsAccessClient) node;
            switch (_etype) {
                case DACS_REPERMISSION:
                    client.processRepermission(_principal);
                    break;
                case DACS_FORCED_LOGOUT:
                    client.processForcedLogout(_principal);
                    break;
                default:
                    Trace.log(_instanceId, 3, "DacsEventNotifierCmd: unrecognized dacs event received");
            }
        }

        public void setEventType(int etype) {
            _etype = etype;
        }
    }

    /**
     * Null until login() has read the user information.
     */
    public String getUser() {
        return _user;
    }
}
