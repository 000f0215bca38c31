/*
 * Secondary TS1 record whose postProcessData always ends with cleanup. That drops the records, the
 * decoded data and the client, but leaves the sample array. requestResync reopens the realtime
 * record and marks the next completion to be reported as a resync rather than complete.
 */
package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.RTRecordService;

public class TS1SecondaryRecord extends TS1Record
{
	boolean _resyncPending = false;
	public TS1SecondaryRecord(RTRecordService service, String symbol)
	{
		super(service);
		_record = new RTPackedRecord(((RTRecordServiceImplEx)_service).rtRecord(symbol, false),this);
		if(_record.inactive())
		{
			_record = null;
		}
		else
			if(_record.complete())
			super.processPackedRecordComplete(_record);
		_resyncPending = false;
	}


	protected void postProcessData()
	{
		if(!error())
		{
			if(allocateTS1Samples())
			{
				_complete = true;
				if(_client != null)
				{
					if(_resyncPending)
					{
						_resyncPending = false;
						_client.processTS1RecordResync(this);
					}
					else
						_client.processTS1RecordComplete(this);
				}
			}
			else
			{
				// This fixed text replaces any decode text stored by allocateTS1Samples.
				_text = "TSDS first/next error.";
				if(_client != null)
					_client.processTS1RecordInactive(this);
			}
		}
		else
		{
			if(_client != null)
				_client.processTS1RecordInactive(this);
		}
		this.cleanup();
	}
	
	void requestResync(String symbol)
	{
		_complete = false;
		_resyncPending = true;
		_record = null;
		_factDirRecord = null;
		fdirtsds = null;
		_record = new RTPackedRecord(((RTRecordServiceImplEx)_service).rtRecord(symbol, false), this);
		// A record that is already complete is processed at once; otherwise its sync callback
		// starts processing later.
		if(_record.complete())
			processPackedRecordComplete(_record);
	}
}
