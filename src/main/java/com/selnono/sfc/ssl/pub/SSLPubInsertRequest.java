package com.selnono.sfc.ssl.pub;

import com.selnono.sfc.realtime.general.PubInsertRequest;
import com.selnono.sfc.util.impl.HexDump;
import com.selnono.ssl.api.SSLMsg;

/**
 * Interface to indicate the status of an insert request.
 */
public class SSLPubInsertRequest
    implements PubInsertRequest
{
    /**
     * Ctor for this class
     */
    public SSLPubInsertRequest (SSLSourceSession sourceSession, SSLPubRecordService service,
        String symbol, byte[] data, int insertId)
    {
        _sourceSession = sourceSession;
        _service = service;
        _symbol = symbol;
        _data = data;
        _insertId = insertId;
    }

    public String  dump(boolean dumpData)
    {
        StringBuffer sb = new StringBuffer();
        // The data length is always reported. The hex dump follows only when dumpData is true.
        sb.append("Service = " + _service.name()  + ", item = " + _symbol +", insertId = " + _insertId + ", dataLength = " + _data.length + "\n");
        if(dumpData)
        sb.append(HexDump.hexDump(_data,_data.length));
        return (sb.toString());
    }
    //implementation of interface PubInsertRequest
    /**
     * Returns the symbol to be used.
     * @return the symbol to be used.
     */
    public String symbol()
        {return _symbol;}

    /**
     * Returns the data to be used.
     * @return the data to be used.
     */
    public byte[] data()
        {return _data;}

    /**
     * Indicates the request succeeded.
     *
     * @param status
     *            a user supplied String describing the status
     * @return true if the status was accepted, false otherwise
     */
    public boolean indicateSucceeded(String status )
    {
        // If canSendResponse() refuses, nothing is posted and the reason is left in errorText().
        if ( canSendResponse( ) == false ) {
            return false;
        }
        // The status text is encoded with the platform default charset. A null status throws
        // NullPointerException here, after the checks have passed.
        byte [] buf = status.getBytes();
        SSLMsg updMsg = _sourceSession._publisher.getSSLMsg();
        updMsg.eventType  = 13;
        updMsg.serviceName = _service.name();
        updMsg.itemName = _symbol;
        updMsg.requestId = _insertId;
        updMsg.dataLength = buf.length;
        updMsg.data = buf;
        _sourceSession.postMsg(updMsg);
        return true;
    }

    /**
     * Indicates the request failed.
     *
     * @param status
     *            a user supplied String describing the status
     * @return true if the status was accepted, false otherwise
     */
    public boolean indicateFailed(String status)
    {
        if ( canSendResponse( ) == false ) {
            return false;
        }

        byte [] buf = status.getBytes();
        SSLMsg updMsg = _sourceSession._publisher.getSSLMsg();
        updMsg.eventType  = 14;
        updMsg.serviceName = _service.name();
        updMsg.itemName = _symbol;
        updMsg.requestId = _insertId;
        updMsg.dataLength = buf.length;
        updMsg.data = buf;
        // Only the failure reply sets a status code. The success reply leaves that field as
        // getSSLMsg() returned it.
        updMsg.statusCode = 2;
        _sourceSession.postMsg(updMsg);
        return true;
    }

    /**
     * Returns the error text
     *
     * @return String
     */
    public String errorText()
    {
        return _errorText;
    }
    //------------
    // helpers
    //-----------
    protected boolean canSendResponse()
    {
        // The checks run in the order session, active, stale. errorText() reports only the first
        // failing reason and is never cleared, so it can still hold text from an earlier refused
        // reply.
        if ( _sourceSession.cleanedUp() ) {
            _errorText = "Source session was dismounted/disconnected";
            return false;
        }
        if ( !_service.active() ) {
            _errorText = "Service " + _service.name() + " is inactive";
            return false;
        }
        if ( _service.stale() ) {
            _errorText = "Service " + _service.name() + " is stale";
            return false;
        }
        return true;
    }

    //
    // instance data
    //
    SSLSourceSession  _sourceSession;
    SSLPubRecordService  _service;
    protected String _symbol;
    protected byte[] _data;
    protected int _insertId;
    protected String _errorText;
}
