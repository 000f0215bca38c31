/*
 * Adapts transport callbacks to the event queue by wrapping each one in a TransportData with a
 * code and queuing a command. When the queue runs that command, it dispatches by code: 1 is data,
 * 2 is connected and 3 is disconnected. cleanup() drops the wrapped client, so commands still
 * waiting in the queue return without doing anything.
 */
package com.selnono.sfc.ssl;

import com.selnono.sfc.EventQueue;
import com.selnono.ssl.api.TransportClient;
import com.selnono.ssl.api.TransportData;

/**
 * A wrapper class for processing transport events asynchronously
 * using the {@link EventQueue} mechanism.
 *
 */
public class TransportClientCmdQueue
        implements TransportClient {

    class TransportDataCmd
            implements Runnable {
        TransportData _data;

        TransportDataCmd(TransportData data) {
            _data = data;
        }

        public void run() {
            // This makes commands queued before cleanup() harmless once they run.
            if (_client == null)
                return;

            switch (_data.getCode()) {
                case 1:
                    _client.processTransportData(_data);
                    break;
                case 3:
                    // The disconnect message travels as the data of a code 3 TransportData and is
                    // turned back into a String here.
                    _client.processTransportDisconnected(new String(_data.
                            getData()));
                    break;
                case 2:
                    _client.processTransportConnected();
                    break;
            }
        }
    }


    protected EventQueue _queue;

    protected TransportClient _client;


    /**
     * Default Constructor.
     *
     * @param Queue The EventQueue instance used to process TransportEvents
     * @param client The TransportClient accepting the TransportData queued
     * by this TransportEvent queue.
     */
    public TransportClientCmdQueue(EventQueue Queue, TransportClient client) {
        _client = client;
        _queue = Queue;
    }


    /**
     * Synchronized so that concurrent callbacks add their commands to the queue one at a time.
     */
    public synchronized void processTransportData(TransportData data) {
        _queue.invokeLater(new TransportDataCmd(data));
    }

    public void processTransportConnected() {
        processTransportData(new TransportData(2));
    }

    public void processTransportDisconnected(String diagMessage) {
        processTransportData(new TransportData(3,
                                               diagMessage));
    }

    /**
     * Returns a new, empty container with code 1, the code that dispatch treats as data.
     */
    public TransportData transportData() {
        return new TransportData(1);
    }

    public void cleanup() {
        _client = null;
    }
}
