/*
 * Abstract layer for one named service, chained with a queue layer and the subscription layer
 * below it. process splits incoming messages by format: format 0 messages are handled by type, all
 * others by action. Item state codes are mapped to client callbacks, and subclasses supply the
 * name and the service status handling.
 */
package com.selnono.sfc.ssl.sub;

import com.selnono.sfc.Session;
import com.selnono.sfc.ssl.page.SSLPage;
import com.selnono.sfc.ssl.page.SSLProxyPageService;
import com.selnono.sfc.sub.Layer;
import com.selnono.sfc.sub.QueueLayer;
import com.selnono.sfc.sub.Request;
import com.selnono.sfc.sub.RequestClient;
import com.selnono.sfc.sub.SubMsg;
import com.selnono.sfc.sub.SubProcessor;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;

public abstract class SSLItemLayer extends Layer
{

protected String _serviceName;
protected boolean _traceData;
protected Layer _queueLayer;
protected ObjectId _instanceId;

/**
 * Wires the chain in both directions: incoming messages go from the subscription layer to the
 * queue layer and then to this layer, while requests go from here through the queue layer down to
 * the subscription layer.
 */
public SSLItemLayer(ObjectId instanceId, Session session, Layer subscriptionLayer,
   String serviceName)
{
   super();
   _instanceId = new ObjectId(instanceId, serviceName);
   _serviceName = serviceName;
   _queueLayer = new QueueLayer(_instanceId, session);
   _queueLayer.setProcessor(this);
   subscriptionLayer.setProcessor(_queueLayer);
   setSubscriber(_queueLayer);
   _queueLayer.setSubscriber(subscriptionLayer);

   // Flags on instanceId that control logging functions
   _traceData = session.getConfigDb().
      variable(_instanceId, "traceData", "False").toBoolean();
}

public abstract String
name();

public void
open(Request request)
{
   super.open(request);
}

public void
process(SubMsg subMsg)
{
   if (subMsg.format() == 0)
   {
      processJSFCSubMsg(subMsg);
   }
   else
   {  // SASS message
      processSassMsg(subMsg);
   }
}

/**
 * Status 0 clears stale and 1 marks stale; 2 marks stale and closes for recovery; 3 makes the
 * client inactive; 4 passes info. Any other code reaches the client as the info text "Unknown
 * status code: n".
 */
void
processItemState(SubMsg subMsg)
{
   RequestClient client = subMsg.client();
   int status = subMsg.status();

   switch (status) {
   case 0:
   {
      client.processNotStale(subMsg.text());
      break;
   }
   case 1:
   {
      client.processStale(subMsg.text());
	  break;
   }   
   case 2:
   {
      client.processStale(subMsg.text());
   
	  // While the queue layer's retry limit for this request is not exceeded, interest in the page
	  // is registered with the SAPI connection; the close for recovery happens either way.
	  if (!((QueueLayer)_queueLayer).isExceedRetryLimit(subMsg.request())){
	      SSLPage page = (SSLPage)subMsg.request();
		  SSLProxyPageService serv = page.service();
          serv.connection().sapiClientConnection().addInterestedClient(serv.name(), page.symbol(), serv.connection().sapiClientConnection().PAGE_RECORD);
	  }
	  super.closeRecover(subMsg.request());
      break;
   }
   case 3:
   {
      // Only requests that have a subscription handle are closed here before the client is told it
      // is inactive.
      if(subMsg.request().subscriptionHandle()!=null){
         // pull-subscription
         super.close(subMsg.request());
      }
      client.processInactive(subMsg.text());
      break;
   }
   case 4:
   {
      client.processInfo(subMsg.text());
      break;
   }
   default:
   {
      String errorMsg = "Unknown status code: " + status;
      client.processInfo(errorMsg);
      errorMsg = "Unknown TIB status code: " + status;
	  break;
   }
   }
}

/**
 * Service-level types go to the abstract service hooks, with ServiceDown passing stale as true and
 * ServiceUp as false. Permanent failures close requests that have a subscription handle and make
 * the client inactive. Unknown types are only traced at level 2.
 */
protected void
processJSFCSubMsg(SubMsg subMsg)
{
   RequestClient client = subMsg.client();
   int msgType = subMsg.type();

   switch (msgType) {
   // ServiceUp reports the service up and ServiceDown reports it down.
   case SubMsg.ServiceUp:
   {
      processServiceStatus(false, subMsg.text());
      break;
   }
   case SubMsg.ServiceDown:
   {
      processServiceStatus(true, subMsg.text());
      break;
   }
   case SubMsg.ServiceDenied:
   case SubMsg.ForceLogoff:
   {
      processServiceInactive(subMsg.text());
      break;
   }
   case SubMsg.Info:
   {
      client.processInfo(subMsg.text());
      break;
   }
   case SubMsg.PermFailed:
   case SubMsg.InvalidArg:
   case SubMsg.Relinquish:
   {
      if(subMsg.request().subscriptionHandle() != null){
         // pull-subscription
         super.close(subMsg.request());
      }
      client.processInactive(subMsg.text());
      break;
   }
   default:
   {
	  // Ignore other message types.
      StringBuffer text = new StringBuffer(80);
      text.append("Ignoring message type ");
      text.append(msgType);
      text.append(" for item ");
      text.append(subMsg.request().symbol());
      trace(2, text.toString());
   }
   }
}

protected void
processSassMsg(SubMsg subMsg)
{
   // Subscriber Async Sub Messages.
   if(!(subMsg.client() instanceof RequestClient)){
      // No valid request client to deliver the message to
      return;
   }
   RequestClient client = (RequestClient)subMsg.client();
   int msgType = subMsg.type();
   int action = subMsg.action();

   // An update or state message that carries data for a client with no data yet is changed to
   // message type 0, which mapAction turns into action 0, so it is delivered as a sync instead.
   if(!client.hasData() && (action == 1 ||
      action == 2) && (subMsg.data() != null && subMsg.data().length > 0)){
      // Data before the first snapshot
      ((SSLSubMsg)subMsg).setMsgType(0);
      msgType = subMsg.type();
      action = subMsg.action();
   }

   switch (action) {
   case 0:
   {
      client.processSync(subMsg);
      break;
   }
   case 1:
   {
      client.processUpdate(subMsg);
	  break;
   }
   case 2:
   {
      processItemState(subMsg);
      break;
   }
   case 4:
   {
      client.processRename(subMsg);
      break;
   }
   default:
   {
      // Ignore other message types.
	  StringBuffer text = new StringBuffer(80);
	  text.append("Ignoring message type ");
	  text.append(msgType);
	  text.append(" for item ");
      text.append(subMsg.request().symbol());
      trace(2, text.toString());
   }
   }
}

public abstract void
processServiceInactive(String text);

public abstract void
processServiceStatus(boolean stale, String text);

/**
 * Ignores the argument, so the processor set in the constructor stays in place.
 */
public void
setProcessor(SubProcessor processor)
{
   // The processor is always the QueueLayer.
}

public void
setSubject(Request request, String subject)
{
   request.setSubject(subject);
}

public void
trace(int level, String output)
{
  Trace.log(_instanceId, level, output);
}

public boolean
traceData()
{
   return(_traceData);
}

}
