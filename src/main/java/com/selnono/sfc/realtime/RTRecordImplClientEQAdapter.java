/*
 * Defers record-client callbacks onto an event queue. Each of the three callback methods wraps its
 * arguments in a command tagged with a type code and passes it to invokeLater. When the queue runs
 * that command, it calls the same method on the wrapped client. The caller returns at once, and
 * the wrapped client is called on whichever thread drains the queue.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordImplClient;

public class RTRecordImplClientEQAdapter implements RTRecordImplClient {
    protected RTRecordImplClient _client;
    protected EventQueue _eventQueue;

    /**
     * Type codes shared by the enqueueing methods and by run's dispatch, so the values must stay
     * distinct.
     */
    protected final static int processHasEventClientEvent = 0;
    protected final static int processNotHasEventClientEvent = 1;
    protected final static int processRecordInactiveEvent = 2;

    public RTRecordImplClientEQAdapter(RTRecordImplClient client, EventQueue queue) {
        _client = client;
        _eventQueue = queue;
    }

    public void processHasEventClient(RTRecordImpl rec) {
        _eventQueue.invokeLater(new RTRecordImplClientEventCmd(processHasEventClientEvent, rec, ""));
    }

    public void processNotHasEventClient(RTRecordImpl rec) {
        _eventQueue.invokeLater(new RTRecordImplClientEventCmd(processNotHasEventClientEvent, rec, ""));
    }

    public void processRecordInactive(RTRecordImpl rec, String text) {
        _eventQueue.invokeLater(new RTRecordImplClientEventCmd(processRecordInactiveEvent, rec, text));
    }

    class RTRecordImplClientEventCmd implements Runnable {
        protected int _type;
        protected RTRecordImpl _record;
        protected String _text;

        public RTRecordImplClientEventCmd(int t, RTRecordImpl rec, String text) {
            _type = t;
            _record = rec;
            // A null text leaves _text null, so in that case the inactive callback receives null.
            if (text != null)
                _text = new String(text);
        }

        /**
         * Any unknown type code falls through and does nothing.
         */
        public void run() {
            if (_type == processHasEventClientEvent) {
                _client.processHasEventClient(_record);
            } else if (_type == processNotHasEventClientEvent) {
                _client.processNotHasEventClient(_record);
            } else if (_type == processRecordInactiveEvent) {
                _client.processRecordInactive(_record, _text);
            }

        }
    }
}
