package com.selnono.sfc.realtime;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;

/**
 * Wraps a client so that each service callback is queued on the EventQueue and delivered to the
 * wrapped client later, not on the caller's thread.
 */
public class RTRecordServiceImplClientEQAdapter implements RTRecordServiceImplClient{

	public RTRecordServiceImplClientEQAdapter(RTRecordServiceImplClient client, EventQueue queue) {
		_client = client;
		_eventQueue = queue;
	}

    /** Indicates that the service was initialized and is ready to be used.
    * <p>
    * @param service the service that was initialized.
    */
	public void processServiceInitialized(RTRecordServiceImpl service){
		_eventQueue.invokeLater(new RTRecordServiceImplClientEventCmd(processServiceInitializedEvent, service, null));
	}

    /** Indicates that the service is non-operational.
    * <p>
    * @param service the service marked as inactive.
    */
	public void processServiceInactive(RTRecordServiceImpl service, String text){
		_eventQueue.invokeLater(new RTRecordServiceImplClientEventCmd(processServiceInactiveEvent, service, text));
	}

    /** Generate an informational message for the given service.
    * <p>
    * @param service the service to which the text applies to.
    * @param text the informational message.
    */
	public void processServiceInfo(RTRecordServiceImpl service, String text){
		_eventQueue.invokeLater(new RTRecordServiceImplClientEventCmd(processServiceInfoEvent, service, text));
	}

	/**
	 * One queued callback; run() dispatches on the type code and does nothing for a code other
	 * than the three below.
	 */
	class RTRecordServiceImplClientEventCmd implements Runnable{
		public RTRecordServiceImplClientEventCmd(int type, RTRecordServiceImpl service, String text){
			_type = type;
			_service = service;
			if (text != null) {
				// A null text leaves _text null, and it is passed on as null.
				_text = new String(text);
			}
		}
		
		public void run(){
			if (_type == processServiceInitializedEvent){
				_client.processServiceInitialized(_service);
			}
			else if (_type == processServiceInactiveEvent){
				_client.processServiceInactive(_service, _text);
			}
			else if (_type == processServiceInfoEvent){
				_client.processServiceInfo(_service, _text);
			}
		}
		
		protected int _type;
		protected RTRecordServiceImpl _service;
		protected RTRecordImpl _record;
		protected String _text;
	}

	protected RTRecordServiceImplClient _client;
	protected EventQueue _eventQueue;

	/**
	 * Event codes of this adapter only, separate from the command codes in RTRecordServiceImplEx.
	 */
	protected static final int processServiceInitializedEvent = 0;
	protected static final int processServiceInactiveEvent = 1;
	protected static final int processServiceInfoEvent = 2;
}
