/*
 * Manages one named insert service over the SSL connection. It publishes item data, tracks each
 * outstanding insert until the service replies or a timer expires, and follows the service's
 * up/down status. A write puts the insert in the `_waiting` table and sends it. The reply arrives
 * in processConnectionMessage, and a periodic timer reports inserts that are overdue. Results are
 * not handled on the calling thread: they are wrapped in SSLInsertServiceEventCmd runnables and
 * queued on the connection. When those run, processSuccessEvent or processFailureEvent removes the
 * entry and notifies the insert. `_waiting` is shared between these paths and is guarded by the
 * object's monitor.
 */
package com.selnono.sfc.ssl.inserts;

import com.selnono.sfc.inserts.InsertIdentifier;
import com.selnono.sfc.inserts.InsertImpl;
import com.selnono.sfc.inserts.InsertServiceImpl;
import com.selnono.sfc.inserts.general.Insert;
import com.selnono.sfc.inserts.general.InsertClient;
import com.selnono.sfc.inserts.general.InsertServiceClient;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.ssl.SSLClientConnection;
import com.selnono.sfc.ssl.SSLProxyService;
import com.selnono.sfc.util.impl.FidDbClient;
import com.selnono.sfc.util.impl.FidDbFactory;
import com.selnono.sfc.util.impl.GlobalTimer;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

public class SSLInsertService extends InsertServiceImpl implements FidDbClient, SSLProxyService {
    SSLClientConnection _connection;
    boolean _enabled;

    /**
     * Pending timer task; a new one is created each time the timer is scheduled.
     */
    protected InsertTimerTask _insertTimerTask;
    /**
     * Outstanding inserts keyed by Integer identifier; the same key is used for reply lookup and
     * for removal.
     */
    protected Hashtable _waiting;

    /**
     * Non-null only while a dictionary subscription is open; requestDictionary and the cleanup
     * paths use it as the "already subscribed" flag.
     */
    protected Object _dictionarySubHandle;

    /**
     * Event kinds dispatched by SSLInsertServiceEventCmd.run.
     */
    static public final int INFO = 1;
    static public final int SUCCESS = 2;
    static public final int FAILURE = 3;

    /**
     * Starts stale and registers with the client connection so that processConnectionMessage
     * receives traffic; the queued INFO event publishes the initial text once the connection's
     * event queue runs it.
     */
    public SSLInsertService(ObjectId instanceId, String name, ConfigDb vdb, SSLClientConnection connection) {
        super(instanceId, name, vdb);
        _connection = connection;
        setStale();
        setText("Waiting for insert service...");

        _waiting = new Hashtable();

        _connection.sapiClientConnection().addInsertService(this);

        _connection.addEvent(new SSLInsertServiceEventCmd(INFO));
    }

    public void addClient(InsertServiceClient insertClient) {
        // The dictionary is requested only when the service is already active and up; otherwise
        // indicateSync requests it later, once clients exist.
        super.addClient(insertClient);
        if (active() && !stale()) {
            requestDictionary();
        }
    }

    protected void cleanup() {
        // Disables first, then detaches from the connection so no further messages arrive, then
        // drops any dictionary subscription so a new instance can subscribe afresh.
        super.cleanup();
        disable();

        _connection.sapiClientConnection().dropInsertService(this);

        if (_dictionarySubHandle != null) {
            FidDbFactory.unsubscribe(_dictionarySubHandle);
            _dictionarySubHandle = null;
        }
    }

    protected synchronized void addWaitingInsert(InsertImpl insertImpl) {
        // The deadline is the current time plus `_timeOutSeconds`; insertTimerFired compares
        // against this value.
        insertImpl.setTimeStamp(System.currentTimeMillis() + _timeOutSeconds);
        _waiting.put(new Integer(insertImpl.identifier()), insertImpl);
    }

    /**
     * Failures found before sending (stale service, disconnected link, send exception) are not
     * reported directly; they are queued as FAILURE events, so the client always learns the
     * outcome through the connection's event queue.
     */
    public void write(InsertImpl insertImpl, byte[] data) {
        if (stale()) {
            SSLInsertServiceEventCmd event = new SSLInsertServiceEventCmd(FAILURE, "Service is down.", (SSLInsert) insertImpl);
            _connection.addEvent(event);
            return;
        }

        if (!_connection.sapiClientConnection().isConnected()) {
            SSLInsertServiceEventCmd event = new SSLInsertServiceEventCmd(FAILURE, "The connection is not connected.", (SSLInsert) insertImpl);
            _connection.addEvent(event);
            return;
        }

        String svc = insertImpl.getService().name();
        String itemName = insertImpl.getItemName();
        int insertIdentifier = insertImpl.identifier();

        try {
            // The insert is registered before it is sent, so a fast reply can always find it in
            // `_waiting`. The timer starts only when the table goes from empty to one entry,
            // because insertTimerFired keeps rescheduling itself while entries remain.
            synchronized (this) {
                addWaitingInsert(insertImpl);
                if (_waiting.size() == 1)
                    scheduleInsertTimer();
            }

            _connection.sapiClientConnection().insert(svc, itemName, insertIdentifier, data);
        } catch (Exception e) {
            SSLInsertServiceEventCmd event = new SSLInsertServiceEventCmd(FAILURE, e.toString(), (SSLInsert) insertImpl);
            _connection.addEvent(event);
            return;
        }
    }

    /**
     * Returns null while the service is stale, so callers must check the result; each insert gets
     * a fresh identifier from InsertIdentifier.
     */
    public Insert newInsert(InsertClient insertClient) {
        if (stale()) {
            return null;
        }
        return new SSLInsert(insertClient, InsertIdentifier.getInteger(), this);
    }

    public void processFidDbComplete(FidDb source) {
        indicateFidDb(source);
    }

    /**
     * The subscription handle is cleared so that a later requestDictionary can subscribe again;
     * the status shown afterwards depends on whether the service is already stale.
     */
    public void processFidDbError(FidDb source) {
        String txt = new String("Error requesting Mfeed dictionary: " + source.errorText());
        Trace.log(_instanceId, 3, txt);

        if (_dictionarySubHandle != null) {
            FidDbFactory.unsubscribe(_dictionarySubHandle);
            _dictionarySubHandle = null;
        }

        if (stale()) {
            indicateInfo();
        } else {
            indicateInactive(txt);
        }
    }

    /**
     * Idempotent: a second call while a subscription is open does nothing.
     */
    protected synchronized void requestDictionary() {
        if (_dictionarySubHandle == null) {
            _dictionarySubHandle = FidDbFactory.subscribe(_connection.getEventQueue(), FidDbType.MFEED, this);
        }
    }

    public void indicateSync(String message) {
        super.indicateSync(message);
        if (_notifier.count() > 0)
            requestDictionary();
    }

    public void reRequestAll() {
        if (!_connection.sapiClientConnection().isConnected()) {
            return;
        }
        if (stale()) {
            return;
        }
    }

    public void processConnectionMessage(SSLMsg msg) {
        // Event class 2 carries the response to an insert request.
        if (msg.eventClass == 2) {
            int id = msg.requestId;
            // The key is rebuilt as an Integer with the same value as the one stored by
            // addWaitingInsert, so equals-based lookup matches; a reply whose insert is no longer
            // waiting is logged and dropped.
            SSLInsert insert = (SSLInsert) _waiting.get(Integer.valueOf(Integer.toString(id)));
            if (insert == null) {
                Trace.log(_instanceId, 1, "Invalid requestId received : " + id);
                return;
            }

            // Event type 13 is reported as success; any other event type in this class is reported
            // as failure with the message text.
            if (msg.eventType == 13) {
                _connection.addEvent(new SSLInsertServiceEventCmd(SUCCESS, msg.text, insert));
            } else {
                _connection.addEvent(new SSLInsertServiceEventCmd(FAILURE, msg.text, insert));
            }
        } else if ( msg.eventType == 45 ) {
            // Status state 1 brings a stale service up and resyncs it, and state 0 marks a live
            // service stale; a repeat of the current state only refreshes info. Other state values
            // are ignored.
            if (msg.statusState == 1) {
                if ( stale() ) {
                    setNotStale();
                    super.indicateSync();
                } else {
                    super.indicateInfo();
                }
            } else if (msg.statusState == 0) {
                if (!stale()) {
                    setStale();
                    super.indicateStale();
                } else {
                    super.indicateInfo();
                }
            }
        }
    }

    /**
     * The flag is set before connecting and reverted if the connection is still not up afterwards,
     * so isEnabled reflects only a successful enable.
     */
    public synchronized void enable() {
        if (!isEnabled()) {
            _enabled = true;

            _connection.sapiClientConnection().connect();

            if (!_connection.isConnected()) {
                disable();
            }
        }
    }

    public synchronized void disable() {
        if (isEnabled()) {
            _enabled = false;
        }
    }

    public boolean isEnabled() {
        return _enabled;
    }

    /**
     * With an empty table the text is updated but no success is signalled; otherwise the entry is
     * removed and the insert notified.
     */
    protected synchronized void processSuccessEvent(SSLInsert insert, String text) {
        insert.setText(text);
        if (_waiting.size() == 0) {
            return;
        }

        Integer value = new Integer(insert.identifier());

        _waiting.remove(value);
        insert.notifySuccess();
    }

    /**
     * Unlike success, failure is always signalled, even when the table is already empty.
     */
    protected synchronized void processFailureEvent(SSLInsert insert, String text) {
        insert.setText(text);
        if (_waiting.size() == 0) {
            insert.notifyFailure();
            return;
        }

        Integer value = new Integer(insert.identifier());
        _waiting.remove(value);
        insert.notifyFailure();
    }

    /**
     * Expired entries are not removed here: a FAILURE event is queued ahead of other events, and
     * processFailureEvent removes the entry when that event runs. The timer is rescheduled while
     * anything is still waiting.
     */
    protected synchronized void insertTimerFired() {
        long currentTime = System.currentTimeMillis();
        Enumeration enumeration = _waiting.elements();
        InsertImpl insert = null;
        while (enumeration.hasMoreElements()) {
            insert = (InsertImpl) enumeration.nextElement();
            if (currentTime >= insert.timeStamp()) {
                SSLInsertServiceEventCmd event = new SSLInsertServiceEventCmd(FAILURE, "Timeout: No response from service.", (SSLInsert) insert);
                _connection.addEventFirst(event);
            }
            insert = null;
        }

        if (_waiting.size() > 0)
            scheduleInsertTimer();
    }

    protected void scheduleInsertTimer() {
        _insertTimerTask = new InsertTimerTask();
        // Runs at one sixth of the timeout value. For example, with `_timeOutSeconds` of 30000 the
        // timer fires every 5000, so an insert is reported at most about one period after its
        // deadline.
        GlobalTimer._timer.schedule(_insertTimerTask, _timeOutSeconds / 6);
    }

    class InsertTimerTask extends TimerTask {
        public void run() {
            insertTimerFired();
        }
    } // InsertTimerTask

    /**
     * Carries an outcome from any thread to the connection's event queue; run then calls the
     * synchronized handlers. The one-argument constructor leaves text and insert null and is used
     * only for INFO.
     */
    class SSLInsertServiceEventCmd implements Runnable {
        protected int _type;
        protected int _msgSize;
        protected String _text;
        protected SSLInsert _insert;

        public SSLInsertServiceEventCmd(int type, String text, SSLInsert insert) {
            _type = type;
            _text = text;
            _insert = insert;
        }

        public SSLInsertServiceEventCmd(int type) {
            _type = type;
        }

        public void run() {
            switch (_type) {
            case INFO:
                indicateInfo();
                break;
            case SUCCESS:
                processSuccessEvent(_insert, _text.trim());
                break;
            case FAILURE:
                processFailureEvent(_insert, _text.trim());
                break;
            }

        }
    }
} // SSLInsertService
