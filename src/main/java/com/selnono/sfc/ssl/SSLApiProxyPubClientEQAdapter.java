/*
 * Wraps a SapiClient so that its data and disconnect callbacks run on an EventQueue instead of on
 * the calling thread. Each callback is packed into an inner Runnable command tagged with its kind
 * and queued with invokeLater. When the queue runs the command, it calls the matching method on
 * the wrapped client. getSSLMsg hands out a new message on each call.
 */
package com.selnono.sfc.ssl;

import com.selnono.sfc.EventQueue;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.ssl.api.SapiClient;

public class SSLApiProxyPubClientEQAdapter implements SapiClient {
    protected SapiClient  _client;
    protected EventQueue  _eventQueue;

    /**
     * Kind tags stored in each queued command so that run knows which wrapped-client method to
     * call.
     */
    protected static final int processSessionDisconnectedEvent = 0;
    protected static final int processMsgEvent = 1;

    public SSLApiProxyPubClientEQAdapter(SapiClient client, EventQueue eventQueue) {
        _client = client;
        _eventQueue = eventQueue;
    }

    public SSLMsg getSSLMsg() {
        return new SSLMsg();
    }

    public void processDataReceived(SSLMsg msg) {
        SSLApiProxyPubClientEventCmd cmd = new SSLApiProxyPubClientEventCmd(msg);
        _eventQueue.invokeLater(cmd);
    }

    public void processDisconnected(String text) {
        SSLApiProxyPubClientEventCmd cmd = new SSLApiProxyPubClientEventCmd(text);
        _eventQueue.invokeLater(cmd);
    }

    public void processConnected() {
    }

    class SSLApiProxyPubClientEventCmd implements Runnable {
        int    _type;
        SSLMsg _sslMsg;
        String _text;

        public SSLApiProxyPubClientEventCmd(SSLMsg sslMsg) {
            _type = processMsgEvent;
            _sslMsg = sslMsg;
        }

        public SSLApiProxyPubClientEventCmd(String text) {
            _type = processSessionDisconnectedEvent;
            _text = text;
        }

        /**
         * Only the disconnected tag goes to processDisconnected; any other tag is treated as a
         * received message.
         */
        public void run() {
            if (_type == processSessionDisconnectedEvent) {
                _client.processDisconnected(_text);
            } else {
                _client.processDataReceived(_sslMsg);
            }
        }
    }
}
