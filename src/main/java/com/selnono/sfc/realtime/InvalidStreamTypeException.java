/*
 * Unchecked exception that carries only a message string, so callers need not declare it.
 */
package com.selnono.sfc.realtime;

public class InvalidStreamTypeException extends RuntimeException
{
    private static final long serialVersionUID = 3887720228989672217L;
    public InvalidStreamTypeException (String s)
    {
        super (s);
    }
}
