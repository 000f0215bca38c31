package com.selnono.sfc.pub;

import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.general.RTField;

import java.util.Enumeration;

/** 
 * Formats data into a GENERIC form that is needed for Consumers of these records
 * The assumption is always get a message ready for NON-RCC consumers (ie. MarketFeed or RTCache)
 * and if you are writing to an RCC consumer like Kobra or a republisher like ERP then do the
 * conversion at that point. 
 * The formatter has a single buffer which is refilled for each message and returned
 * as a new byte array.
 */
public class MFPubRecordFormatter implements PubRecordFormatter
{
    /**
     * the buffer that we will be "filling up" with FID data for the current message
     */
    protected StringBuffer _buffer = new StringBuffer(1500);

    /**
     * the default server tag for the qualified symbol that is used in MFEED type messages
     */
    public static final String DEFAULT_SERVER_TAG = new String("XX");

    /**
     * protocol version sent as part of the image header
     */
    public static final int DEFAULT_RTL = 1;

    // these are all the MFEED message types this class can format
    public static final int VERIFY     = 318;
    /**
     * These codes are written as the first header value after the leading FS.
     */
    public static final int CLOSING    = 312;
    public static final int CORRECTION = 317;
    public static final int UPDATE     = 316;
    public static final int RESPONSE   = 340;

    /**
     * return an MFEED Verify message
     *
     * @param record - the record to return the message for
     *
     * @return - the message bytes
     */
    public synchronized byte[] makeVerify(RTRecordImplEx record)
    {
        // All make* methods share one _buffer, so they are synchronized to keep messages from
        // interleaving.
        return getPackedData(record,VERIFY);
    }

    /**
     * return an MFEED Update message
     *
     * @param record - the record to return the message for
     *
     * @return - the message bytes
     */
    public synchronized byte[] makeUpdate(RTRecordImplEx record)
    {
        return getPackedData(record,UPDATE);
    }


    /**
     * return an MFEED Correct message
     *
     * @param record - the record to return the message for
     *
     * @return - the message bytes
     */
    public synchronized byte[] makeCorrection(RTRecordImplEx record)
    {
        return getPackedData(record,CORRECTION);
    }

    /**
     * return an MFEED Closing message
     *
     * @param record - the record to return the message for
     *
     * @return - the message bytes
     */
    public synchronized byte[] makeClosing(RTRecordImplEx record)
    {
        return getPackedData(record,CLOSING);
    }

    /**
     * return an MFEED Response message
     *
     * @param record - the record to return the message for
     *
     * @return - the message bytes
     */
    public synchronized byte[] makeResponse(RTRecordImplEx record)
    {
        return getPackedData(record,RESPONSE);
    }


    /**
     * internal function used to create the correct HDR structure in the buffer
     *
     * @param symbol  - the full qualified symbol
     * @param msgType - the message type
     * @param templateNo - the MarketFeed template number for this image
     */
    protected void buildImageHeader(String symbol,
                                    int msgType,
                                    int templateNo)
    {
        // reset the buffer
        initialize();

        // write out the message type first
        writeFsValue (msgType);

        // write out the server tag, we always use XX
        writeUsValue (DEFAULT_SERVER_TAG);

        // write out the full symbol
        writeGsValue (symbol);

        // if we have a template number write that here, otherwise this field is empty
        if (templateNo != 0)
            writeUsValue(templateNo);
        else
            writeUs();

        // and finally the protocol version
        writeUsValue(DEFAULT_RTL);
    }

    /**
     * internal function used to create the correct HDR structure in the buffer
     *
     * @param symbol    - the full qualified symbol
     * @param msgType   - the message type
     * @param sequence  - the sequence number of this update if any
     */
    protected void buildUpdateHeader(String symbol,
                                     int msgType,
                                     int sequence)
    {
        // reset the buffer
        initialize();

        // write out the message type first
        writeFsValue(msgType);

        // write out the server tag
        writeUsValue(DEFAULT_SERVER_TAG);

        // write out the full symbol
        writeGsValue(symbol);

        // write out the sequence number
        if (sequence != -1)
            writeUsValue(Integer.toString(sequence));
        else
            writeUs();
    }


    /**
     * returns the data in the buffer as an MFEED "packed" form
     * 
     * @param  message - the record to get the message for
     * @param  type    - what message type this is
     *
     * @return    - a packed byte array
     *
     */
    protected byte[] getPackedData(RTRecordImplEx message,
                                   int type)
    {
        // Only CLOSING and UPDATE drop rippled fields. CORRECTION shares the update header and
        // updated fields but keeps its ripples.
        boolean isUpdate = false;
        Enumeration fields = null;

        // first build the correct HDR portion of the image for this message
        switch (type)
        {
        // all these messages can use the updated fields
        case MFPubRecordFormatter.CLOSING:
        // No break here: CLOSING and UPDATE fall through to CORRECTION to share its header and
        // field set.
        case MFPubRecordFormatter.UPDATE:
            isUpdate = true;
        case MFPubRecordFormatter.CORRECTION:
            // Example for UPDATE on symbol ABC with sequence 7 and fid 22 = 10.5: FS 316 US XX GS
            // ABC US 7 RS 22 US 10.5 FS.
            buildUpdateHeader(message.symbol(),type,message.sequenceNo());
            fields = message.updatedElements();
            break;

        // here we build full images regardless of the update count
        case MFPubRecordFormatter.VERIFY:
        case MFPubRecordFormatter.RESPONSE:
            // A template number of 0 leaves the template slot empty. The header then ends with US
            // 1 for the protocol version.
            buildImageHeader(message.symbol(),type,message.recordTemplateNumber());
            fields = message.elements();
            break;

        // dont know how we got here, but bail...
        default:
            // For an unknown type no header is built and fields stays null, so only the trailing
            // FS is appended.
            break;
        }

        // now iterate all the fields we have and add them to the buffer
        while (fields != null && fields.hasMoreElements())
        {
            RTField field = (RTField)fields.nextElement();

            // if this is a ripple field and this is an update message, then just continue
            // we only send ripples for full image messages
            if (isUpdate && field.isRippledTo())
                continue;

            // Each field is written as RS fid US value.
            writeValue(field.string(), field.fid());
        }
    

        // write out the end of message
        messageComplete();

        // copy the buffer to a new byte array and return that new byte array
        return data();  
    }

    /**
     * write an MFEED field separator into the buffer
     */
    protected void writeFs()
    {
        _buffer.append('\u001c');
    }

    /**
     * write an MFEED unit separator into the buffer
     */
    protected void writeUs()
    {
        _buffer.append('\u001f');
    }

    /**
     * write an MFEED record separator into the buffer
     */
    protected void writeRs()
    {
        _buffer.append('\u001e');
    }

    /**
     * write an MFEED record separator into the buffer and add a numerical value 
     * 
     * @param number the integer to write after the record separator 
     */
    protected void writeRsValue(int number)
    {
        writeRs();

        _buffer.append(Integer.toString(number));
    }

    /**
     * write an MFEED record separator into the buffer and add a string value 
     *
     * @param string the string to write after the record separator 
     */
    protected void writeRsValue(String string)
    {
        writeRs();

        _buffer.append(string);
    }

    /**
     * write an MFEED group separator into the buffer 
     */
    protected void writeGs()
    {
        _buffer.append('\u001d');
    }

    /**
     * write a string after the FS delimeter
     *
     * @param string the string to write
     */
    protected void writeFsValue(String string)
    {
        writeFs();

        _buffer.append(string);
    }

    /**
     * write an integer after the FS delimeter
     *
     * @param number the integer to write
     */
    protected void writeFsValue(int number)
    {
        writeFs();

        // StringBuffer.append(int) writes the decimal digits, the same text Integer.toString
        // gives.
        _buffer.append(number);
    }

    /**
     * write a string after the US delimeter
     *
     * @param string the string to write
     */
    protected void writeUsValue(String string)
    {
        writeUs();

        _buffer.append(string);
    }

    /**
     * write an integer after the US delimeter
     *
     * @param number the integer to write
     */
    protected void writeUsValue(int number)
    {
        writeUs();

        _buffer.append(number);
    }

    /**
     * write a string after the GS delimeter
     *
     * @param string the string to write
     */
    protected void writeGsValue(String string)
    {
        writeGs();

        _buffer.append(string);
    }

    /**
     * write a value and it's fid to the buffer in the correct MFEED format
     * <RS>{fid}<US>{value}
     *
     * @param value  the value to append
     * @param fid    the field id to write before it
     */
    protected void writeValue (String value, int fid)
    {
        writeRsValue (fid);
        writeUsValue (value);
    }

    /**
     * write a value and it's fid to the buffer in the correct MFEED format
     *
     * @param value  the value to append
     * @param fid    the field id to write before it
     */
    protected void writeINTValue (int value, int fid)
    {
        writeRsValue (fid);
        writeUsValue (Integer.toString(value));
    }

    /**
     * reset the memory buffer and "rewind" it so we can start appending again
     */
    protected void initialize()
    {
        // setLength(0) empties the buffer, so each message starts clean.
        _buffer.setLength(0);
    }

    /**
     * write the finish of an MFEED message (trail it with a field separator)
     */
    protected void messageComplete()
    {
        // Every message ends with an FS, including those with no fields.
        writeFs();
    }

    // Access methods.
    /**
     * Obtain the data in the current buffer as a new array of bytes
     *
     * @return a new byte[] of the current building message
     */
    public synchronized byte[] data()
    {
        String data = _buffer.toString();
        byte[] b = null;
        // getBytes() uses the platform default charset, so the bytes for non-ASCII values depend
        // on it.
        b = data.getBytes();
        return b;
    }

    /**
     * only used for debugging - prints out the formatted buffer 
     */
    public synchronized void print()
    {
        System.out.println(" Buffer Length = " + _buffer.length() + " " + _buffer);
    }

    /**
     * return the buffer length - what has been formatted into the buffer
     */
    public synchronized int length()
    {
        return _buffer.length();
    }
}
