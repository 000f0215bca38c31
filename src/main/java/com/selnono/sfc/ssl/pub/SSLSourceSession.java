package com.selnono.sfc.ssl.pub;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServicePool;
import com.selnono.sfc.realtime.general.RTRecordServicePoolClient;
import com.selnono.sfc.ssl.SSLApiProxyPubClientEQAdapter;
import com.selnono.sfc.ssl.SSLServerConnection;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.ssl.api.SapiClient;
import com.selnono.ssl.api.SapiException;
import com.selnono.ssl.api.SapiPublisher;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents the connection between a SSL Client and the SSLServerConnection.
 */
public class SSLSourceSession implements RTRecordServicePoolClient, SapiClient
{
	/**
	 * The instance id combines the mount id and user name, so configuration is looked up per user.
	 */
	public SSLSourceSession(ObjectId id, ConfigDb configDb, SSLServerConnection connection,
										SapiPublisher publisher, String userName)
	{
		_instanceId = new ObjectId(id, userName);
		_configDb = configDb;
		_connection = connection;
		_publisher = publisher;
		_userName = userName;
		_pubServicePool = _connection.getRecordImplServicePool();
		_sourceMount = _connection.sourceMount();

		_sslMsg = new SSLMsg();

		readConfiguration();

		String m = _configDb.variable(_instanceId, "eventMechanism", "poll").toString();
		int t = _configDb.variable(_instanceId, "eventQueueSleepTime", DFLT_EVENT_QUEUE_SLEEP_TIME).toInteger();

		// create an event queue using the configured event mechanism
		_eventQueue = new EventQueue(m, t);
		// The queue exists before the adapter is built, because the adapter delivers API callbacks
		// through it.
		_eventQueue.run();

		// create a pub client adapter to handle callbacks from the API         
		_sslApiProxyPubClientEQAdapter = new SSLApiProxyPubClientEQAdapter(this, _eventQueue);
		publisher.setClient(_sslApiProxyPubClientEQAdapter);

		// Registering with the pool before walking it means services added later arrive through
		// processRTRecordServiceAdd.
		_pubServicePool.addClient(this);

		// for each pub service in the pool, create a corresponding pub service for this session
		for (Enumeration e = _pubServicePool.elements(); e.hasMoreElements();)
		{
			SSLPubRecordService pubService = (SSLPubRecordService)e.nextElement();
			SSLSourceSessionService sessionService = new SSLSourceSessionService(_instanceId, _configDb, this, pubService);
			_services.put(pubService.name(), sessionService);
		}

		// Sent last, so every listed service already has a session service to take requests.
		publishSourceTable();
	}
		
	/**
	 * Cleanup method.
	 */
	public void cleanup(boolean disconnect)
	{
		// Set first, so cleanedUp() is true even while teardown is still running.
		_cleanedUp = true;

		if (_instanceId != null)
		{
		}

		if (_services != null)
		{
			for (Enumeration e = _services.elements() ; e.hasMoreElements() ;)
				((SSLSourceSessionService)e.nextElement()).cleanup(disconnect);
		}
		// With the map null, service() returns null and later requests are logged and dropped.
		_services = null;
			
		// Disconnect is false when the API has already reported the disconnection. In that case
		// the session is not dismounted again.
		if (disconnect)
		{
			try
			{
				_publisher.dismountSession("SSLSourceSession.cleanup()");
			}
			catch (SapiException e)
			{
				Trace.log(_instanceId, 3, "Failed to dismount session: " + e.getMessage());
			}
		}

		if (_eventQueue != null)
			_eventQueue.invokeNow(new SourceSessionQueueCleanupEvent());

		_sslApiProxyPubClientEQAdapter = null;
		_connection = null;

		// No more service add or drop callbacks reach this session after this.
		if (_pubServicePool != null)
			_pubServicePool.dropClient(this);
		_pubServicePool = null;
	}

	/*
	* Runnable for EventQueues
	* inner class for cleaning up the EQ
	*/
	class SourceSessionQueueCleanupEvent implements Runnable
	{
		public void run()
		{
			_eventQueue.cleanup();
			_eventQueue = null;
		}
	}

	/**
	 * Return the username associated with this session.
	 */
	public String userName()
	{
		return _userName;
	}

	/**
	 * This method is used to determine if cleanup has been run on this object.
	 */
	public boolean cleanedUp()
	{
		return _cleanedUp;
	}

	/**
	 * Return the SSLSourceSessionService with the specified name.
	 */
	public SSLSourceSessionService service(String name)
	{
		SSLSourceSessionService sourceSessionService = null;
		if (_services != null && name != null)
			sourceSessionService = (SSLSourceSessionService)_services.get(name);
		return sourceSessionService;
	}

	/**
	 * This method posts a message back to the consuming entity that made this sourceSession.
	 */
	public void postMsg(SSLMsg msg)
	{
		try
		{
			_publisher.postMsg(msg);
		}
		catch (SapiException e)
		{
			Trace.log(_instanceId, 1, "SapiPublisherSession.postMsg failed.");
		}
	}

	/**
	 * This method returns an SSL Message to be used to post messages to the client SessionService.
	 */
	 public SSLMsg getSSLMsg()
	 {
		 // Every call returns the same instance.
		 return _sslMsg;
	 }

	/**
	 * This method is called by the MSP API Layer when the session associated with this object is disconnected.
	 */
	public void processDisconnected(String text)
	{
		Trace.log(_instanceId, 0, "SSLSourceSession.processSessionDisconnected: " +
               		_publisher.getRemoteHost() + ", text = " + text);
		// The connection must be told first, because cleanup clears _connection. _publisher is
		// kept, so the mount can still remove the session by it afterwards.
		_connection.processSessionDisconnected(_publisher.getRemoteHost(), text);
		cleanup(false);
		_sourceMount.removeSession(_publisher, this);
	}

	/**
	 * This method is called by the MSP API layer when a message is received. For each event type,
	 * the appropriate handler method is called.
	 */
	public void processDataReceived(SSLMsg msg)
	{	
		switch(msg.eventType)
		{
			case 35:
				processImageRequest(msg.serviceName, msg.itemName, msg.requestType, msg.requestId,
								msg.priorityClass, msg.priorityCount);
			break;
		
			// Both event types close the item.
			case 26:
			case 48:
				processCloseRequest(msg.serviceName, msg.itemName);
			break;
			
			case 40:
				processPriorityChange(msg.serviceName, msg.itemName,
					msg.priorityClass, msg.priorityCount);
			break;
			
			case 41:
				processPropertyChange(msg.requestType);
			break;
			
			case 31:
				processCriteriaOpen(msg.serviceName, msg.itemName, msg.requestId);
			break;
			
			case 29:
				processCriteriaClose(msg.serviceName, msg.criteriaId);
			break;
			
			case 36:
				processInsertRequest(msg.serviceName, msg.itemName, msg.requestId, msg.data, msg.dataLength);
			break;
			
			// Unknown event types are logged, not rejected.
			default:
				processUnknownMessage(msg.eventType);
			break;
		}
	}

	/**
	 * This method does nothing.
	 */
	public void processConnected() { }

	/**
	 * This method is called by the MSP API Layer when a image request is received.
	 */
    private void processImageRequest(String serviceName, String topicName, int requestType, int requestKey, short priorityClass, int priorityCount)
    {
		SSLSourceSessionService service = service(serviceName);	
		if (service == null) {
			Trace.log(_instanceId, 3,
                                "SSLSourceSession.processImageRequest - no service object for service " + serviceName);
			return;
		}
		service.processImageRequest(serviceName, topicName, requestType, requestKey, priorityClass, priorityCount);
	}

	/**
	 * This method is called by the MSP API Layer when a request to close an item is received.
	 */
	private void processCloseRequest(String serviceName, String itemName)
	{
		SSLSourceSessionService service = service(serviceName);
		if (service == null) {
			Trace.log(_instanceId, 3,
                                "SSLSourceSession.processCloseRequest - no service object for service " + serviceName);
			return;
		}
		service.processCloseRequest(serviceName, itemName);
	}
			
	/**
	 * This method is called by the MSP API Layer when a priority-change event occurs.
	 */
	private void processPriorityChange(String serviceName, String itemName, short priorityClass, int priorityCount)
	{
		SSLSourceSessionService service = service(serviceName);
		// Priority changes are only traced. They are not passed to the service.
		if (service == null)
			return;

        if (service.traceItemMessages()) {
            Trace.log(_instanceId, 0, "Received priority change event: service = "
						   + serviceName + ", item = " + itemName + ", priority = " + priorityClass + "," + priorityCount);
        }
    }

	/**
	 * Session property changes are ignored.
	 */
	private void processPropertyChange(int requestType) { }
	
	/**
	 * This method is called when an unknown message is received.
	 */
	private void processUnknownMessage(int eventType)
	{
		Trace.log(_instanceId, 2, "SSLSourceSession: Unknown source message received : SSL event type " + eventType);
	}

	/**
	 * This method is called by the MSP API Layer when a criteria open request is received.
	 */
	private void processCriteriaOpen(String serviceName, String itemName, int requestId)
	{
		SSLSourceSessionService service = service(serviceName);
		if (service == null) {
			Trace.log(_instanceId, 3,
                                "SSLSourceSession.processCriteriaOpen - no service object for service " + serviceName);
			return;
		}
		service.processCriteriaOpen(serviceName, itemName, requestId);
	}

	/**
	 * This method is called by the MSP API Layer when a criteria close request is received.
	 */
	private void processCriteriaClose(String serviceName, int criteriaId)
	{
		SSLSourceSessionService service = service(serviceName);
		if (service == null) {
			Trace.log(_instanceId, 3,
                                "SSLSourceSession.processCriteriaClose - no service object for service " + serviceName);
			return;
		}
		service.processCriteriaClose(serviceName, criteriaId);
	}

	/**
	 * This method is called by the MSP API Layer when an insert request is received.
	 */
	private void processInsertRequest(String serviceName, String itemName, int requestId,
						byte input[], int length)
	{
		SSLSourceSessionService service = service(serviceName);
		if (service == null) {
			Trace.log(_instanceId, 3,
					"SSLSourceSession.processInsertRequest - no service object for service " + serviceName);
			return;
		}

		// Rejects a negative length or one past the array end, either of which would make
		// arraycopy throw.
		if (length < 0 || length > input.length)
		{
			Trace.log(_instanceId, 3,
					"SSLSourceSession.processInsertRequest - invalid data length " + length + " for service " + serviceName);
			return;
		}

		// Example: a 1024-byte buffer with length 100 is cut to a new 100-byte array. A buffer of
		// exactly the given length is passed on without copying.
		if (input.length != length)
		{
			byte[] temp = new byte[length];
			System.arraycopy (input, 0, temp, 0, length);
			input = temp;
		}

		// Assumes every service in the pool is an SSLPubRecordService.
		SSLPubRecordService pubService = (SSLPubRecordService)service.rtRecordServiceImplEx();
		pubService.notifyInsertRequest(new SSLPubInsertRequest(this, pubService, itemName, input, requestId));
	}
	
	/**
	 * This method implements the corresponding RTRecordServicePoolClient method. It is called
	 * when a pub record service is added to the pool.
	 */
	public void processRTRecordServiceAdd(RTRecordServicePool pool, RTRecordService recordService)
	{
		// An existing session service for the same name is kept, not replaced. The source table is
		// resent either way.
		if (_services == null)
			return;
		if (!_services.containsKey(recordService.name()))
		{
			SSLSourceSessionService sessionService = new SSLSourceSessionService(_instanceId, _configDb, this, (SSLPubRecordService)recordService);
			_services.put(recordService.name(), sessionService);
		}

		publishSourceTable();
	}

	/**
	 * This method implements the corresponding RTRecordServicePoolClient method. It is called
	 * when a pub record service is dropped from the pool.
	 */
	public void processRTRecordServiceDrop(RTRecordServicePool pool, RTRecordService recordService)
	{
		// The entry in _services is left in place. Only the source table is resent.
		publishSourceTable();
	}
	
	/**
	 * Configure this object.
	 */
	protected void readConfiguration() { }

	/**
	 * This method will send all services available through this server to the consumer.
	 */
	protected void publishSourceTable()
	{
		// for each pubServiceImpl, post a source table update
		for (Enumeration e = _pubServicePool.elements(); e.hasMoreElements();)
		{
			RTRecordServiceImplEx recordService = (RTRecordServiceImplEx)e.nextElement();
   			boolean stale = recordService.stale();
			// A stale service is published with status 0; any other service is published with
			// status 1.
			int statusState = (stale ? 0 : 1);
			int openLimit = ((SSLPubRecordService)recordService).serviceOpenLimit();

			SSLMsg msg = _publisher.getSSLMsg();
                        // The lock is held while the fields are filled and posted. This stops
                        // another thread that locks the same message from changing it midway.
                        synchronized(msg)
                        {
				msg.eventType = 45;
				msg.serviceName = recordService.name();
				msg.statusState = (byte)statusState;
				msg.dataTypeFormat = 2;

				msg.openLimit = openLimit;

				postMsg(msg);
                        }
		}
	}

	protected boolean _cleanedUp = false;

	protected ObjectId _instanceId;
	protected ConfigDb _configDb;
	protected EventQueue _eventQueue;
	protected SapiPublisher _publisher;
	protected SSLServerConnection _connection;
	protected SSLApiProxyPubClientEQAdapter _sslApiProxyPubClientEQAdapter;
	protected RTRecordServicePool _pubServicePool;
	protected Hashtable _services = new Hashtable();
	protected SSLMsg _sslMsg;
	protected String _userName;
	protected SSLSourceMount _sourceMount;

	/**
	 * Kept as a string because configuration defaults are passed as text.
	 */
	protected static final String DFLT_EVENT_QUEUE_SLEEP_TIME = "1";
}
