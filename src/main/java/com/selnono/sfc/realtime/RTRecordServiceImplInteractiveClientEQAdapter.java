/*
 * Queues the two callbacks of an RTRecordServiceImplInteractiveClient instead of calling the
 * wrapped client at once. Each call packs its arguments into a
 * RTRecordServiceImplInteractiveClientEventCmd and hands it to the event queue's invokeLater. When
 * the queue later runs the command, the command forwards the saved arguments to the wrapped
 * client. An integer tag records which callback to replay, and the argument slot that callback
 * does not use is left null.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.realtime.general.PubInsertRequest;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplInteractiveClient;

public class RTRecordServiceImplInteractiveClientEQAdapter
    implements RTRecordServiceImplInteractiveClient
{
	
	protected RTRecordServiceImplInteractiveClient _client;
	protected EventQueue _eventQueue;
    
    /**
     * Tags stored in each queued command so that run() knows which client callback to replay.
     */
    protected static final int processNewRecordImplEvent = 0;
    protected static final int processInsertRequestEvent = 1;

	public RTRecordServiceImplInteractiveClientEQAdapter( RTRecordServiceImplInteractiveClient client, EventQueue queue )
	{
		_client = client;
		_eventQueue = queue;
	}

	
	public void processNewRecordImpl( RTRecordServiceImpl service, RTRecordImpl record )
	{
		// No insert request goes with a new-record event, so that slot is null.
		RTRecordServiceImplInteractiveClientEventCmd cmd = new RTRecordServiceImplInteractiveClientEventCmd( processNewRecordImplEvent, service, record, null );
		_eventQueue.invokeLater( cmd );
	}

	
	public void processInsertRequest( RTRecordServiceImpl service, PubInsertRequest insertRequest )
	{
		RTRecordServiceImplInteractiveClientEventCmd cmd = new RTRecordServiceImplInteractiveClientEventCmd( processInsertRequestEvent, service, null, insertRequest );
		_eventQueue.invokeLater( cmd );
	}
	
	
	// inner class for dealing with events inside event queue
	class RTRecordServiceImplInteractiveClientEventCmd
		implements Runnable
	{
		
		protected int _type;
		protected RTRecordServiceImpl _service;
		protected RTRecordImpl _record;
		protected PubInsertRequest _insertRequest;
		
		public RTRecordServiceImplInteractiveClientEventCmd( int type, RTRecordServiceImpl service, RTRecordImpl record, PubInsertRequest insertRequest )
		{
			_type = type;
			_service = service;
			_record = record;
			_insertRequest = insertRequest;
		}
		
		/**
		 * Runs when the event queue picks the command up. A tag other than the two constants calls
		 * nothing.
		 */
		public void run()
		{
			if ( _type == processNewRecordImplEvent ) {
				_client.processNewRecordImpl( _service, _record );
			}
			else if ( _type == processInsertRequestEvent  ) {
				_client.processInsertRequest( _service, _insertRequest );
			}
		}
	}

}
