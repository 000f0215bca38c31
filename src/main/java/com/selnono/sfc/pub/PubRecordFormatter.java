package com.selnono.sfc.pub;

import com.selnono.sfc.realtime.RTRecordImplEx;

/**
 * interface for any formatting of output to publisher output streams.
 */
public interface PubRecordFormatter
{
   /** 
    * @return a VERIFY byte message for outputting a full record 
    * @param record the record to send out .
    */
    public byte[] makeVerify(RTRecordImplEx record);

    /**
     * @return a regular update message reflecting the fields that have changed.
     *
     * @param record - the record to build the message for
     */
    public byte[] makeUpdate(RTRecordImplEx record);

    /**
     * @return a correction message reflecting the fields that have changed.
     *
     * @param  record - the record to correct
     */
    public byte[] makeCorrection(RTRecordImplEx record);

    /**
     * @return a closing message for the fields that have been updated.
     *
     * @param  record - the record to close
     */
    public byte[] makeClosing(RTRecordImplEx record);

    /**
     * @return the message formatted as a response
     *
     * @param  record - the record to response to 
     */
    public byte[] makeResponse(RTRecordImplEx record);
}
