package com.selnono.sfc.ssl;

import com.selnono.sfc.EventQueue;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.ssl.api.SapiClient;

/**
 * A class implementing SapiClient. This is used to implement
 * event queuing on asynchronous behavior made by the SapiClientImpl instance
 * it encapsulates.
 *
 */
public class SapiClientCmdQueue
        implements SapiClient {

    class SSLMsgDataCmd
            implements Runnable {
        SSLMsg _msg;
        SapiClient _client;

        SSLMsgDataCmd(SapiClient client,
                      SSLMsg msg) {
            _client = client;
            _msg = msg;
        }

        public void run() {
            _client.processDataReceived(_msg);
        }

    }

    class SSLMsgConnectCmd
            implements Runnable {
        SapiClient _client;

        SSLMsgConnectCmd(SapiClient client) {
            _client = client;
        }

        public void run() {
            _client.processConnected();
        }
    }

    class SSLMsgDisconnectCmd
            implements Runnable {
        String _text;
        SapiClient _client;

        SSLMsgDisconnectCmd(SapiClient client, String text) {
            _client = client;
            _text = text;
        }

        public void run() {
            _client.processDisconnected(_text);
        }
    }

    /**
     * Default Constructor for SapiClientCmdQueue.
     * @param Queue The EventQueue used to process asynchronous events
     *        for this SapiClientCmdQueue instance.
     * @param msghandler The SapiClientImpl instance to enqueue
     *        asynchronous behaviours for.
     *
     */
    public SapiClientCmdQueue(EventQueue Queue, SapiClient msghandler) {
        _client = msghandler;
        _queue = Queue;
    }

    public synchronized void processDataReceived(SSLMsg msg) {
        // The message is stored by reference until the command runs. The caller must not reuse it
        // in the meantime.
        _queue.invokeLater(new SSLMsgDataCmd(_client, msg));
    }

    public void processDisconnected(String text) {
        SSLMsg msg = getSSLMsg();

        msg.eventClass = 5;
        msg.eventClass = 18;
        msg.text = text;

        // Only the text is passed on; the client gets processDisconnected(text).
        _queue.invokeLater(new SSLMsgDisconnectCmd(_client, text));
    }

    public void processConnected() {
        SSLMsg msg = getSSLMsg();

        msg.eventClass = 5;
        msg.eventClass = 17;

        // The wrapped client's processConnected runs when the queue gets to this command.
        _queue.invokeLater(new SSLMsgConnectCmd(_client));
    }

    public SSLMsg getSSLMsg() {
        return new SSLMsg();
    }

    protected final SapiClient _client;
    protected final EventQueue _queue;
}
