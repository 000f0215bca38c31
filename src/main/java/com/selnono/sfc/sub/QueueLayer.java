/*
 * Routes opens through a RequestQueue instead of sending them straight to the layer below. The
 * queue calls back through the DataProvider methods: queueRequest reports Request sent upward and
 * then opens on _subscriber, queueInfo and queueRelinquish post messages for _processor through
 * the session as events, and queueCancel closes below. close, and any upward message with action
 * 0, drop the request's item from the queue.
 */
package com.selnono.sfc.sub;

import com.selnono.sfc.Session;
import com.selnono.utility.ObjectId;

import java.util.Vector;

public class QueueLayer extends Layer
  implements DataProvider 
{
  RequestQueue	_queue;
  Session				_session;
  
  public QueueLayer (ObjectId oid, Session session)
  {
    _session = session;
    _queue = new RequestQueue (oid, session.getConfigDb (), this);
  }
  
  public void cleanup ()
  {
    if (_queue != null)
    {
      _queue.removeAndCloseAllRequests ();
      _queue = null;
    }
    _session = null;
    super.cleanup ();
  }
  
  public void close (Request request)
  {
    // The new item equals the queued one because equality follows the request instance.
    _queue.removeRequest (new QueueItem (request, this));
    super.close (request);
  }

  public void closeRecover (Request request)
  {
    _queue.closeRecoverRequest (request, this);
    super.closeRecover (request);
  }
  
  public void open (Request request)
  {
    // Not passed to super here; the subscriber is opened later, when the queue calls queueRequest.
    _queue.makeRequest (new QueueItem (request, this));
  }

  public void process(SubMsg m)
  {
    if (m.action () == 0)
    {
      _queue.removeRequest (new QueueItem (m.request (), this));
    }
    super.process (m);
  }
  
  public void queueCancel (Request request)
  {
    _subscriber.close (request);
  }

  public void queueInfo (Request request, String message)
  {
    SubMsg subm = new SubMsg (SubMsg.Info, request);
    subm.setText (message);
    _session.addEventFirst (new SubCmd (_processor, subm));
  }

  public void queueRelinquish (Request request, String message)
  {
    SubMsg subm = new SubMsg (SubMsg.Relinquish, request);
    subm.setText (message);
    _session.addEventFirst (new SubCmd (_processor, subm));
  }

  public void queueRequest (Request request)
  {
    SubMsg msg = new SubMsg (SubMsg.Info, request);
    msg.setText ("Request sent");
    _processor.process (msg);
    _subscriber.open (request);
  }

  public void queueRequest (Vector itemVector)
  {
    int		i;

    for (i = 0; i < itemVector.size (); i++)
    {
      ((QueueItem) itemVector.elementAt (i)).makeRequest ();
    }
  }
  
  public void queueVector (Vector itemVector)
  {
    int i;
    
    for (i = 0; i < itemVector.size (); i++)
    {
      ((QueueItem) itemVector.elementAt (i)).makeRequest ();
    }
  }
  
	/**
	 * Looks up the queued item by symbol and falls back to a fresh item whose count is 0. A limit
	 * of 0 or less disables the check; with a limit of 3, a count of 4 exceeds it but a count of 3
	 * does not.
	 */
	public boolean isExceedRetryLimit (Request request)
	{
		QueueItem qi = _queue.getQueueItem(request.symbol());
		if ( qi == null )
			qi = new QueueItem (request, _queue._batchDataProvider);
		boolean retVal = ((_queue._recoveryRetryLimit > 0) && 
				qi._recoveryRetryCount > _queue._recoveryRetryLimit);
		return (retVal);
	}

}
