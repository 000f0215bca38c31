package com.selnono.utility;

import com.selnono.utility.config.ConfigVarRepresentation;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
  The Trace class can be used to log debugging information into your server  
  log file.  Multiple severity level supported allows you to turn the trace  
  off except for informational and/or more severe messages.
  @see ObjectId
*/ 
public class Trace
{
    /** Minimum severity level a message needs in order to be written. */
    protected static int _selector = Trace.SEVERITY_INFO;
    /**
      Traces are prepended with a header that includes the instance name of 
      the object.
     */  
    protected static boolean _prependHeader = true;
    
    /** API User:  This method is NOT for external use.  It is publicly   
        acessible only because the configuration package interface must   
        be public.  */
    public static boolean enabled()
    {
        // Only the debug selector (0) turns this on; every higher selector reports false.
        return _selector <= SEVERITY_DEBUG;
    }

    /** API User:  This method is NOT for external use.  It is publicly   
        acessible only because the configuration package interface must   
        be public.  */
    public static boolean debugEnabled()
    {
        return enabled();
    }

    /** API User:  This method is NOT for external use.  It is publicly   
        acessible only because the configuration package interface must   
        be public.  */
    public static boolean infoEnabled()
    {
        return _selector <= SEVERITY_INFO;
    }

    /** API User:  This method is NOT for external use.  It is publicly   
        acessible only because the configuration package interface must   
        be public.  */
    public static boolean errorEnabled()
    {
        return _selector <= SEVERITY_ERROR;
    }

    /** API User:  This method is NOT for external use.  It is publicly   
        acessible only because the configuration package interface must   
        be public.  */
    public static boolean warningEnabled()
    {
        return _selector <= SEVERITY_WARNING;
    }

    /**
      Set debug messages on or off.
      
      @param foo is the new trace state.  If false, debug trace is disabled,  
      and SEVERITY_INFO is used as the selector.
     */  
    public static void setTrace(boolean foo)
    {
        if (foo)
        {
            _selector = SEVERITY_DEBUG;
        }
        else
        {
            _selector = SEVERITY_INFO;
        }
    }

    /**
      Turns debug tracing off.  Same as having called
      setSelector(Trace.SEVERITY_INFO).
     */  
    public static void disableTrace()
    {
        _selector = SEVERITY_INFO;
    }

    /** Turn info tracing off.
      Same as having been called with the SEVERITY_WARNING selector.
    */
    public static void disableInfoTrace()
    {
        _selector = SEVERITY_WARNING;
    }

    /** Turn error tracing off.
      Same as having been called with the SEVERITY_NONE selector.  
    */
    public static void disableErrorTrace()
    {
        _selector = SEVERITY_NONE;
    }

    /** Turn debug tracing on.
      Same call as
      Trace.setTrace()
      with an argument value of true.
     */  
    public static void enableTrace()
    {
        _selector = SEVERITY_DEBUG;
    }

    /** Turn informational tracing on.
      Same as having been called with the SEVERITY_INFO selector. */
    public static void enableInfoTrace()
    {
        _selector = SEVERITY_INFO;
    }

    /** Turn error tracing on.  
      Same as having been called with the SEVERITY_ERROR selector. */
    public static void enableErrorTrace()
    {
        _selector = SEVERITY_ERROR;
    }

    /**
      Choose a trace selector. Trace selector determines the minimum severity 
      level required in order to output a message.  When the selector is at 
      "SEVERITY_NONE" (4), all message output is disabled. Beware up level 
      selectors such as SEVERITY_INFO, SEVERITY_WARNING and SEVERITY_ERROR  
      because these will disable output from lower levels.  

      @param level is the severity level selector for tracing.
     */  
    public static void setSelector(int level)
    {
        // Only 0 through 4 are accepted. Any other value prints a console notice and falls back to
        // info.
        if (level >= SEVERITY_DEBUG && level <= SEVERITY_NONE)
        {
            _selector = level;
        }
        else
        {
            System.out.println("Invalid Trace selector specified.  Defaulting to \"info\". ");
            _selector = SEVERITY_INFO;
        }
    }

    /**
      Choose a trace selector. Trace selector determines the minimum severity 
      level required in order to output a message.  When the selector is at 
      "none" (4), all message output is disabled. Beware up level 
      selectors such as warning and error because these will disable output
      from lower levels.

      @param name is the severity level string selector for tracing.
     */  
    public static void setSelector(String name)
    {
        try
        {
            // Only IllegalArgumentException is caught, so only unknown names fall back to info.
            _selector = stringToSeverityLevel(name);
        }
        catch(IllegalArgumentException e)
        {
            System.out.println("Invalid Trace selector specified.  Defaulting to \"info\". ");
            _selector = SEVERITY_INFO;
        }
    }

    /**
      Choose whether to put a line at the top of each trace message.  True 
      meaning to put a header line at the top.  
      
      @param foo [true, false] true by default.
     */  
    public static void setPrependHeader(boolean foo)
    {
        _prependHeader = foo;
    }

    /**
      Register to receive trace events in an asynchronous fashion.  The client
      (queue passed in as the first operand) will be delivered trace events as
      they happen.
      
      @param queue the client's queue where incoming trace messages are delivered.

      @param instanceId identifies the messages that the client wants to receive.
      
      @param selector matches the severity setting of the log message of interest.
      
      @see Trace#log
     */  
    public static synchronized void addInterest(Vector queue, ObjectId instanceId, int selector)
    {
        // The id is stored unchanged. Incoming ObjectId sources are matched against it with
        // conformsTo.
        _clients.addElement(new ClientInfo(queue, instanceId, selector));
    }

    /**
      Register to receive trace events in an asynchronous fashion.  The client
      (queue passed in as the first operand) will be delivered trace events as
      they happen.
      
      @param queue the client's queue where incoming trace messages are delivered.

      @param scope identifies the messages that the client wants to receive.
      
      @param selector matches the severity setting of the log message of interest.
      
      @see Trace#log
     */  
    public static synchronized void addInterest(Vector queue, String scope, int selector)
    {
        // Null and empty scopes both normalise to "*". For ObjectId sources that scope matches
        // with conformity 0, so it only receives events logged by name.
        if (scope == null)
        {
            scope = new String("");
        }

        StringBuffer buffer = new StringBuffer(scope);

        if (buffer.length() == 0 || buffer.charAt(0) != '*')
        {
            // A leading '*' lets the first identifier match at any depth of the source's
            // hierarchy.
            buffer.insert(0, '*');
        }

        // The buffer cannot be empty here because a '*' has just been ensured at the front.
        char lastCharacter = buffer.charAt(buffer.length() - 1);

        // A scope part is compared only when a separator follows it, so the appended '*' makes the
        // last identifier count. For example "a.b" becomes "*a.b*", and "a." stays "*a.".
        if (lastCharacter != '.' && lastCharacter != '*')
        {
            buffer.append('*');
        }

        _clients.addElement(new ClientInfo(queue, buffer.toString(), selector));
    }

    /**
      Removes every interest previously registered with addInterest() for
      the queue passed in.  Nothing happens if no such interest exists.
      
      @param queue is the client vector your code specified when you started receiving
        log events.
     */  
    public static void removeInterest(Vector queue)
    {
        // Walk backwards so removals don't skip the following entry
        for (int i = _clients.size() - 1; i >= 0; i--)
        {
            ClientInfo client = (ClientInfo)_clients.elementAt(i);
            // This is an identity test, so only the very same Vector instance is removed, not an
            // equal one.
            if (client._vector == queue)
            {
                _clients.removeElementAt(i);
            }
        }
    }

    /**
      Log a tracing message.  This method supports artificial severity level  
      selectors, such as error or warning, plus suppression of output by  
      setting the selector to SEVERITY_NONE.

      @param objectId unique identifier for the Object that is the source of
        this message.
      @param severity used to filter-out less interesting trace messages.
      @param message is a human readable message describing this message.
     */  
    public static synchronized void log(ObjectId objectId, int severity, String message)
    {
        // Subscribers are served before the console filter, each against its own selector. A
        // subscriber can therefore receive messages the console drops, including SEVERITY_NONE
        // ones.
        if(_clients.size() > 0)
        {
            String instanceId = null;
            notifyClients(objectId, instanceId, severity, message);
        }

        // SEVERITY_NONE messages are never written, even when the selector would let them pass.
        if (severity == SEVERITY_NONE || severity < _selector)
        {
            return;
        }

        // A single leading dot is dropped from the id before it goes into the header.
        String instanceId = instanceIdToString(objectId);

        writeMessage(instanceId, severity, message);
    }

    /**
      Log a tracing message. This version uses a string to identify
      the source of the message rather than an ObjectId.

      @param name individual identifying the source object.
      @param severity used to filter-out less interesting trace messages.
      @param message is a human readable message describing this message.
     */
    public static synchronized void log(String name, int severity, String message)
    {
        if(_clients.size() > 0)
        {
            ObjectId objectId = null;
            notifyClients(objectId, name, severity, message);
        }

        if (severity == SEVERITY_NONE || severity < _selector)
        {
            return;
        }

        writeMessage(name, severity, message);
    }

    /**
      Logs trace messages.
      @param instanceId identifies the source of the message in the header.
     */  
    protected static void writeMessage(String instanceId, int severity, String message)
    {
        if (_prependHeader)
        {
            // The header buffer, date and date string are shared static state and are reset on
            // every call.
            _header.setLength(0);
            _date.setTime(System.currentTimeMillis());
            _dateStr = _dateFormat.format(_date);

            _header.append('<');

            // An empty id leaves out the "id : " part, giving "<Info : date>" instead of "<src :
            // Info : date>".
            if (instanceId.length() > 0)
            {
                _header.append(instanceId);
                _header.append(" : ");
            }

            _header.append(severityLevelToString(severity));
            _header.append(" : ");
            _header.append(_dateStr);
            _header.append('>');

            System.out.println(_header);
        }

        System.out.println(message);

        // With headers on, a blank line follows each message to separate entries.
        if (_prependHeader)
        {
            System.out.println();
        }
    }

    /**
      This returns a String describing a severity level value.
      Appropriate values are SEVERITY_DEBUG through SEVERITY_ERROR.
      Any other value will make this method return "???".

      @param severity the severity level selector
      @return a string describing the selector passed in
     */  
    public static String severityLevelToString(int severity)
    {
        switch (severity)
        {
            case SEVERITY_DEBUG:
            return "Debug";

            case SEVERITY_INFO:
            return "Info";

            case SEVERITY_WARNING:
            return "Warning";

            case SEVERITY_ERROR:
            return "Error";

            // SEVERITY_NONE also ends up here and prints as "???".
            default:
            return "???";
        }
    }

    /**
      Converts a string which matches "Debug", "Info", "Warning", "Error", or
      "None" (ignoring case) to a defined constant.

      @param severity string representation of the severity selector
      @return specified defined constant for selector.

      @exception IllegalArgumentException the exception thrown for bad parameters.
      @see Trace#setSelector
    */
    public static int stringToSeverityLevel(String severity) throws IllegalArgumentException
    {
        final String debugStr = "debug";
        final String infoStr = "info";
        final String warningStr = "warning";
        final String errorStr = "error";
        final String noneStr = "none";

        // The -1 is never returned because every branch below either assigns or throws.
        int result = -1;

        // Matching ignores case, so "WARNING" and "Warning" both give SEVERITY_WARNING. A null
        // argument throws NullPointerException here.
        if (severity.equalsIgnoreCase(debugStr))
        {
            result = SEVERITY_DEBUG;
        }
        else if (severity.equalsIgnoreCase(infoStr))
        {
            result = SEVERITY_INFO;
        }
        else if (severity.equalsIgnoreCase(warningStr))
        {
            result = SEVERITY_WARNING;
        }
        else if (severity.equalsIgnoreCase(errorStr))
        {
            result = SEVERITY_ERROR;
        }
        else if (severity.equalsIgnoreCase(noneStr))
        {
            result = SEVERITY_NONE;
        }
        else
        {
            String reason = "Invalid severity string";
            IllegalArgumentException e = new IllegalArgumentException(reason);
            throw e;
        }

        return result;
    }

    /** Used for notifying objects interested in these trace events.
        Stops notifying as soon as a client's scope can't be evaluated.
    */
    protected static void notifyClients(ObjectId instance, String instanceStr, int severity, String message)
    {
        Enumeration eReg = _clients.elements();
        while (eReg.hasMoreElements())
        {
            ClientInfo client = (ClientInfo)eReg.nextElement();

            // Each subscriber filters by its own selector, independently of the console selector.
            if (severity < client._selector)
            {
                continue;
            }

            if (client._instanceId != null)
            {
                // A source named by a string reaches ObjectId subscribers only when their id is
                // empty.
                if (instance == null)
                {
                    // Only send trace events to subscribers that registered
                    // an empty ObjectId.

                    if (client._instanceId.count() == 0)
                    {
                        notifyEvent(client._vector, instanceStr, severity, message);
                    }
                }
                else if (instance.conformsTo(client._instanceId))
                {
                    notifyEvent(client._vector, instanceIdToString(instance), severity, message);
                }
            }
            else if (client._scope != null)
            {
                // A source named by a string reaches scope subscribers only when their scope is
                // exactly "*".
                if (instance == null)
                {
                    if (client._scope.equals("*"))
                    {
                        notifyEvent(client._vector, instanceStr, severity, message);
                    }
                }
                else
                {
                    int conformity;
                    try
                    {
                        conformity = ConfigVarRepresentation.getConformity(instance, client._scope);
                    }
                    catch (Exception e)
                    {
                        return;
                    }

                    // At least one identifier must match. A bare "*" scope scores 0 and so never
                    // receives ObjectId sources.
                    if (conformity >= 1)
                    {
                        notifyEvent(client._vector, instanceIdToString(instance), severity, message);
                    }
                }
            }
        }
    }
    
    /** Sends the event notification described by the other formal
        parameters.
    */
    protected static void notifyEvent(Vector queue, String instanceId, int severity, String messageText)
    {
        // notify() needs the queue's monitor. A consumer waiting on the same Vector is woken after
        // each event is added.
        synchronized (queue)
        {
            queue.addElement(new TraceEvent(instanceId, severity, messageText));
            try
            {
                queue.notify();
            }
            catch (IllegalMonitorStateException e)
            {
                // This notify has to be synchronized, so this exception
                // should never be thrown.
                e.printStackTrace();
                System.out.println(e.getMessage());
            }
        }
    }
    
    /** Returns a string representation of instanceId. A single leading dot   
        is stripped off.
    */
    protected static String instanceIdToString(ObjectId instanceId)
    {
        String idStr = instanceId.toString();
        // Only one dot is removed, so "..a" becomes ".a".
        if (idStr.length() > 0 && idStr.charAt(0) == '.')
        {
            return idStr.substring(1);
        }
        else
        {
            return idStr;
        }
    }
    
    
    /**
     * Holds ClientInfo entries in registration order, and subscribers are notified in that order.
     */
    protected static Vector _clients = new Vector();

    /**
     * The levels ascend by importance, and every "selector <=" and "severity <" test relies on
     * this order.
     */
    public final static int SEVERITY_DEBUG = 0;
    public final static int SEVERITY_INFO = 1;
    public final static int SEVERITY_WARNING = 2;
    public final static int SEVERITY_ERROR = 3;
    public final static int SEVERITY_NONE = 4;

    protected static Date _date = new Date();
    /**
     * The header date uses a fixed US locale, so its format does not follow the default locale.
     */
    protected static DateFormat _dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
    protected static String _dateStr;
    protected static StringBuffer _header = new StringBuffer();
}
