/*
 * Bottom subscription layer that connects page requests to the SAPI client connection: open and
 * close issue sink open and sink close calls. Connection messages are fanned out to the
 * watchlist's listeners as SSLSubMsg commands on the session's event queue. When the app thread
 * runs a command, process maps the bus event type to an action and passes the message to the
 * processor set from above. name and the status indications delegate to the publisher service, so
 * setPublisherService and setWatchlistProvider must be called before use.
 */
package com.selnono.sfc.ssl.sub;

import com.selnono.sfc.ssl.SSLClientConnection;
import com.selnono.sfc.ssl.SSLProxyService;
import com.selnono.sfc.ssl.SapiClientConnection;
import com.selnono.sfc.ssl.page.SSLPage;
import com.selnono.sfc.sub.Layer;
import com.selnono.sfc.sub.Request;
import com.selnono.sfc.sub.SubCmd;
import com.selnono.sfc.sub.SubMsg;
import com.selnono.sfc.sub.SubProcessor;
import com.selnono.ssl.api.SSLMsg;

import java.util.Enumeration;

public class SSLLayer extends Layer implements SSLProxyService{

   SapiClientConnection _connection;
   SSLClientConnection _session;
   SubProcessor _processor;
   SSLProxyService _service;
   WatchlistProvider _watchlist;

   public SSLLayer(SSLClientConnection session)
   {
      super();
      _session = session;
      _connection = session.sapiClientConnection();
   }

   public void cleanup()
   {
      _connection = null;
      _session = null;
      _processor = null;
      _watchlist = null;
   }

   public void
   close(Request request)
   {
      // The sink is closed only when at most one listener remains for the symbol, so a page shared
      // by other watchers stays open.
      if(request != null && _watchlist.getElementCount(request.symbol()) <= 1){
	     synchronized(request){
            ((SSLPage)request).setRequested(false);
            _connection.sinkClose(name(),request.symbol(), SapiClientConnection.PAGE_RECORD);
         }
      }
   }

   public void
   closeRecover(Request request)
   {
      close(request);
   }

   void map(SubMsg msg)
   {
      ((SSLSubMsg)msg).mapAction();
   }

   public void
   open(Request request)
   {
      ((SSLPage)request).setRequested(true);
      _connection.sinkOpen(name(),request.symbol(),false);
   }

   public void
   process(SubMsg subMsg)
   {
      // Map busType to action
      map(subMsg);
      // A sync for a page that is no longer marked as requested is dropped; everything else goes
      // up to the processor.
      if(subMsg.action() == 0 && !((SSLPage)subMsg.request()).isRequested()){
      }
      else{
         _processor.process(subMsg);
      }
   }

   /**
    * Builds one message for one listener and queues it on the session as a command instead of
    * processing it on the calling thread.
    */
   public void
   processItemSubscriptionResponse(int eventType, int statusState, String symbol,
      String usymbol, String errorText, byte[] data, Object subscriber)
   {
	  SubCmd subCmd;
	  SSLSubMsg subMsg;

      subMsg = new SSLSubMsg(eventType, statusState, symbol,
         usymbol, errorText, data, subscriber);
	  subCmd = new SubCmd(this, subMsg);

	  // Send the SubCmd to the app thread queue
	  _session.addEvent(subCmd);
   }

   public
   void setProcessor(SubProcessor processor)
   {
      _processor = processor;
   }

   public String
   name()
   {
      return(_service.name());
   }

   public void
   indicateSync(String infoText)
   {
	  _service.indicateSync(infoText);
   }

   public void
   indicateStale(String infoText)
   {
     _service.indicateStale(infoText);
   }

   public void
   processConnectionMessage(SSLMsg mmsg)
   {
      Enumeration list = null;
      if (mmsg.eventType == 25)  // Directory refresh image goes to every watchlist entry
      {
         list = (Enumeration)_watchlist.elements();
      }
      else
      {
       // Other events go only to the listeners registered under the item name; a null result means
       // there are none.
       list = (Enumeration)_watchlist.get(mmsg.itemName);
      }


      if (list != null)
      {
         Object listener;
         while (list.hasMoreElements())
         {
			listener = list.nextElement();
            processItemSubscriptionResponse(mmsg.eventType, mmsg.statusState, mmsg.itemName,
              mmsg.nextName, mmsg.text, mmsg.data, listener);
         }
      }
   }

   public void disable()
   {
   }

   public void
   setPublisherService(SSLProxyService service)
   {
      _service = service;
   }

   public void
   setWatchlistProvider(WatchlistProvider provider)
   {
      _watchlist = provider;
   }

}
