package com.selnono.sfc.tib.sub;

import com.selnono.sfc.Session;
import com.selnono.sfc.sub.Layer;
import com.selnono.sfc.sub.QueueLayer;
import com.selnono.sfc.sub.Request;
import com.selnono.sfc.sub.RequestClient;
import com.selnono.sfc.sub.SubMsg;
import com.selnono.sfc.sub.SubProcessor;
import com.selnono.sfc.tib.TibConversions;
import com.selnono.sfc.tib.TibSubjectHandler;
import com.selnono.sfc.util.TibCustomizer;
import com.selnono.tibmsg.Tib;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Vector;

public abstract class TibItemLayer extends Layer
{
    //The subject handler used to build subjects for requested symbols.
    protected TibSubjectHandler  _subjectHandler;

    //The service name to be used for determining the subject.
    protected String _serviceName;

    //An instance id to be used for obtaining configuration data and for trace output.
    protected ObjectId _instanceId;

    protected Vector  _sectorList;    // a list of the sectors for this connection.

    public  TibItemLayer (ObjectId parent, Session session, Layer subscriber, String serviceName) {
        super();
        // The instance id nests the service name under the parent, so config lookups and trace
        // output are per service.
        _instanceId = new ObjectId(parent, serviceName);
        _serviceName = serviceName;

        // create and tie the queue layer to this object and the subscriber:
        QueueLayer queue;
        // The queue sits between this layer and the subscriber in both directions: messages go
        // subscriber, queue, this layer, and requests go this layer, queue, subscriber.
        queue = new QueueLayer(_instanceId, session);
        queue.setProcessor(this);
        subscriber.setProcessor(queue);
        setSubscriber(queue);
        queue.setSubscriber(subscriber);

        _subjectHandler = new TibSubjectHandler();

        // Check to see if this data feed is broken up into sectors...
        ConfigDb configDb = session.getConfigDb();
        // An empty sector list is stored as null, so callers must test for null rather than for
        // size zero.
        _sectorList = configDb.variable(_instanceId, "sectorList").list(",");
        if (_sectorList.size() == 0) {
            _sectorList = null;
        }

        // Check if tracing of full data messages is enabled...
        _traceData = configDb.variable(_instanceId, "traceData", "False").toBoolean();
        _traceItemMessages = configDb.variable(_instanceId, "traceItemMessages", "False").toBoolean();

        // Any object may be configured here. Anything that is not a TibCustomizer is logged and
        // ignored, so open() falls back to the subject handler.
        Object result = configDb.variable(_instanceId, "tibCustomizer").value();
        if ( result != null ) {
            if (result instanceof TibCustomizer)
                _userCustomizer = (TibCustomizer) result;
            else
                Trace.log(_instanceId, 2, "Value specified for tibCustomizer config parameter is not a valid implementation of TibCustomizer .. "
                                                    + " Default implementation will be used for guessing Tib 4-part subjects");
        }
    }

    public  abstract  String  name ();

    TibCustomizer _userCustomizer;

    /**
     * Request a symbol.
     * 
     * @param request symbol request to process.
     */
    public  void  open (Request request)
    {
        // The customizer is used only for symbols it claims. All other symbols go through the
        // subject handler. The subject must be set before super.open() so the opened request
        // already carries it.
        if ( _userCustomizer != null && 
             _userCustomizer.makesSubjectFor(_serviceName, request.symbol()) )
            request.setSubject( _userCustomizer.makeSubject(_serviceName, request.symbol()) );
        else // we let the TibSubjectHandler do the work.
            setSubject (request, request.symbol ());

        // The trace text is only built when debug tracing is on.
        if (Trace.debugEnabled ()) {
            StringBuffer   trace = new StringBuffer (50);
            trace.append ("Requesting ");
            trace.append (request.symbol ());
            trace.append (" with subject ");
            trace.append (request.subject ());
            trace (0, trace.toString ());
        } // end if()
        super.open (request);
    } // end open ()

    /**
     * Process a subscription message.
     * 
     * @param msg subscription message to process.
     */
    public  void  process (SubMsg msg)
    {
        // Format 0 goes to the JSFC path. Every other format is treated as a SASS message.
        if (msg.format() == 0)
            processJSFCSubMsg (msg);
        else
            processSassMsg (msg);
    }

    /**
     * Process a "Symbol has stale status" notification message.
     * 
     * @param msg subscription message to process.
     */
     void  processItemState (SubMsg msg)
    {
        RequestClient client = msg.client ();
        // The status code is derived from both the message type and the record status.
        int  status = TibConversions.getStatusType (msg.type (), msg.status ());
        switch (status) {
            case 0:
                client.processInfo (msg.text ());
                break;
            case 1:
                client.processNotStale (msg.text ());
                break;
            case 2:
                client.processStale (msg.text ());
                break;
            // Status 4 reports the item as stale and then closes it for recovery, in that order.
            case 4:
                client.processStale (msg.text ());
                super.closeRecover (msg.request ());
                break;
            case 3:
                // the close() method cannot be called on a request that has been set
                // to void, so only close requests that still have a subscription handle.
                if (msg.request ().subscriptionHandle () != null)
                    super.close (msg.request ());

                // notify the client.
                client.processInactive (msg.text ());
                break;
            // An unknown status is passed to the client as info rather than dropped.
            default:
                client.processInfo ("Unknown status code: " + status);
                StringBuffer output = new StringBuffer ();
                output.append ("Unknown TIB status code: ");
                output.append (status);
                trace (2, output.toString ());
                break;

        } // end switch()
    }

    protected  void  processJSFCSubMsg (SubMsg msg)
    {
        RequestClient client = msg.client();
        int    type = msg.type ();
        if (traceItemMessages ()) {
            StringBuffer   output = new StringBuffer (100);
            // The symbol is only traced when there is a client, since otherwise the message may
            // not belong to an item.
            if (client != null) {
                output.append ("ProcessMessage: ");
                output.append ("symbol = ");
                output.append (msg.request ().symbol ());
                output.append (", ");
            }
            output.append ("type  = ");
            output.append (SubMsg.MsgTypeString (type));
            output.append (", text = ");
            output.append (msg.text ());
            trace (0, output.toString ());
        } // end if(...)

        switch (type) {
            // Codes 1000 to 1003 are service-level: they go to the abstract service handlers and
            // never touch the client.
            case SubMsg.ServiceUp:
                processServiceStatus (false, msg.text ());
                break;
            case SubMsg.ServiceDown:
                processServiceStatus (true, msg.text ());
                break;
            case SubMsg.ServiceDenied:
            case SubMsg.ForceLogoff:
                processServiceInactive(msg.text());
                break;
            case SubMsg.Info:
                client.processInfo (msg.text ());
                break;
            case SubMsg.PermFailed:
            case SubMsg.InvalidArg:
            case SubMsg.Relinquish:
                // the close() method cannot be called on a request that has been set
                // to void, so only close requests that still have a subscription handle.
                if (msg.request ().subscriptionHandle () != null)
                    super.close (msg.request ());

                // notify the client.
                client.processInactive (msg.text ());
                break;
            // Unhandled item messages are only traced at level 2; the client is not told.
            default:
                StringBuffer   output = new StringBuffer (80);
                output.append ("Ignoring message type ");
                output.append (type);
                output.append (" for item ");
                output.append (msg.request ().symbol ());
                trace (2, output.toString ());
                break;
        } // end switch()
    }

    protected  void  processSassMsg (SubMsg msg)
    {
        // bail immediately if we don't have a client to deal with (should not be possible)
        if (!(msg.client () instanceof RequestClient)) {
            // Messages without a RequestClient are dropped silently.
            return;
        }

        RequestClient client = msg.client ();
        int    mcrType = msg.type ();
        int    action = msg.action ();
        // do we have a Subscription Handle?  If not, we can simply discard the message because the user
        // has already close()d the item and has been notified of this state change.
        if (msg.request ().subscriptionHandle () == null)
            return;

        // An image or update message carrying data for a client that has no data yet
        // is turned into a sync message.
        if (client.hasData () == false &&
            (action == 1 || action == 2) &&
            msg.data () != null && msg.data ().length > 0 ) {

            // OK:  There is data that we can use to make this a valid sync message...
            ((TibSubMsg) msg).setMsgType (8);
            // setMsgType() remaps the action, so both values are read again. Type 8 gives action
            // 0, which the switch below sends to processSync().
            mcrType = msg.type ();
            action = msg.action ();
        } // end if()

        if (traceItemMessages ()) {
            StringBuffer   output = new StringBuffer (100);
            output.append ("ProcessMessage: ");
            output.append ("symbol = ");
            output.append (msg.request ().symbol ());
            output.append (", ");
            output.append ("MSG_TYPE = ");
            output.append (Tib.MsgTypeString (mcrType));
            output.append (", ");
            output.append ("REC_STATUS = ");
            output.append (TibConversions.getRecStatusStr (msg.status ()));
            output.append (", text = ");
            output.append (msg.text ());
            trace (0, output.toString ());
        } // end if(...)

        // Action 3, the catch-all action from TibSubMsg.mapAction(), falls to the default and is
        // ignored.
        switch (action) {
            case 0:
                client.processSync (msg);
                break;
            case 1:
                client.processUpdate (msg);
                break;
            case 2:
                // Action 2 carries status rather than data, so it goes through processItemState().
                processItemState (msg);
                break;
            case 4:
                client.processRename (msg);
                break;
            default:
                StringBuffer   output = new StringBuffer (80);
                output.append ("Ignoring message type ");
                output.append (mcrType);
                output.append (" for item ");
                output.append (msg.request ().symbol ());
                trace (2, output.toString ());
                break;
         } // end switch(...)
    }

    public  abstract  void  processServiceInactive (String text);

    public  abstract  void  processServiceStatus (boolean stale, String text);

    /**
     * Error: This should be the only processor for the tib subscriber.
     * 
     * @param processor ignored
     */
    public  void  setProcessor (SubProcessor processor)
    {
        // Error: This should be the only processor for the tib subscriber.
    }

    public  void  setSubject (Request request, String symbol)
    {
        // The service name is part of every generated subject.
        request.setSubject( _subjectHandler.makeSubject (_serviceName, symbol) );
    }

    public  void  trace (int level, String text) 
    {
        Trace.log (_instanceId, level, text);
    }

    public  boolean  traceData () 
    { 
        return _traceData; 
    }

    public  boolean  traceItemMessages () 
    { 
        return _traceItemMessages; 
    }

    protected boolean _traceItemMessages;
    protected boolean _traceData;
}
