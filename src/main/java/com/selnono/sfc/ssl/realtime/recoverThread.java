/*
 * Background thread that requests a batch of records again by key. It looks up each record from
 * the service and, while holding that record's lock, asks the request queue for it unless the
 * queue already knows the symbol. Records that end up queued get an info status, and an exception
 * stops the remaining keys and is only printed.
 */
package com.selnono.sfc.ssl.realtime;

import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;

/* ---------------------------------------------------------------
 * Recover thread object
---------------------------------------------------------------*/
class recoverThread extends Thread
{
protected SSLRecordRequestQueue _recordRequestQueue;
protected Object[] _keys;
protected RTRecordServiceImplEx _service;

recoverThread(Object[] keys, SSLRecordRequestQueue queue, RTRecordServiceImplEx service)
{
	_recordRequestQueue = queue;
	_keys = keys;
	_service = service;
	// The thread starts from the constructor, so every field must be set before this call.
	start();
}

public void run()
{
	RTRecordImplEx record;
	try
	{
		for(int i = 0; i < _keys.length; i++)
		{
			record = _service.rtRecordImplEx(_keys[i].toString());
			synchronized(record)
			{
				if(!_recordRequestQueue.requestExists(record))
				{
					_recordRequestQueue.makeRequest(record);
					if (_recordRequestQueue.isWaiting(record.symbol()))
					{
						record.setText("Request queued");
						record.indicateInfo();
					}
				}
			}
		}
	}
	catch(Exception ex)
	{
		System.err.println("Exception " + ex.getMessage());
	}
}
}
