package com.selnono.utility;

/** This class defines the objects used to communicate events   
    identified to registered clients.
*/
public class TraceEvent
{
    /** Constructor.  Just set up the attributes of the trace event.
      
        @param instanceId The trace instance that fired this event.
        @param severity The severity of this trace event.
        @param text The text generated for this event by the observed object.
    */
    TraceEvent(String instanceId, int severity, String text)
    {
        // The constructor is package-private, so events are built only inside this package, by
        // Trace when it notifies a queue.
        _instanceId = instanceId;
        _severity = severity;
        _text = text;
    }

    /**
      This returns the identifier associated with    
      the source of this trace event.    
      
      @return the instanceId passed into the registered observer.
      @see Trace#addInterest
     */  
    public String instanceId()
    {
        // For ObjectId sources the leading dot has already been stripped. For named sources this
        // is the name passed to log.
        return _instanceId;
    }

    /**
      This returns the severity level of this event. It is in fact the
      same as the severity value specified in the
      log(ObjectId, int, String) method call.
      
      @return the severity of this event.
     */  
    public int severity()
    {
        return _severity;
    }

    /**
      This returns the text that was provided by the source Object that was
      written to Trace.
      
      @return the body of the text associated with this event.
     */  
    public String text()
    {
        return _text;
    }

    protected String _instanceId;
    protected int _severity;
    protected String _text;
}
