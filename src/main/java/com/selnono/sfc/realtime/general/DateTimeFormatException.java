package com.selnono.sfc.realtime.general;

/**
 * A format exception for date and time values
 */

public class DateTimeFormatException extends Exception
{
    /**
     * Construct an exception.
     * @param msg message string to show in the log.
     */
    public DateTimeFormatException (String msg)
    {
        // The message is the only detail kept; getMessage returns it.
        super(msg);
    }
}
