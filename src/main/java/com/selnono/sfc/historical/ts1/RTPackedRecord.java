/*
 * Packed record fed by a realtime RTRecord: it registers itself as the record's client. When the
 * record syncs, it packs the row fields and reports complete to its PackedRecordClient, or
 * inactive if a field is missing.
 */
package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.SnapRecordClient;

public class RTPackedRecord extends PackedRecord implements SnapRecordClient
{
	RTRecord _record;

	public RTPackedRecord(RTRecord record, PackedRecordClient client)
	{
		super(client);
		_record = record;
		_record.addClient(this);
	}

	void cleanup()
	{
		super.cleanup();
		// cleanup can run more than once; after the first call _record is null, so no second drop
		// is attempted.
		if (_record != null)
		{
			if (_record.hasClient(this))
			{
				_record.dropClient(this);
			}
		}
		_record = null;
	}

	public boolean complete()
	{
		if (_record != null && _record.hasData() && !_error)
			return true;
		else
			return false;
	}

	public boolean inactive()
	{
		if (_record == null || !_record.active())
			return true;
		else
			return false;
	}

	public void processRecordInactive(RTRecord record)
	{
		_text = null;
		// Setting _error makes complete() return false from now on.
		_error = true;
		_client.processPackedRecordInactive(this);
	}

	public void processRecordInfo(RTRecord record)
	{
		_text = null;
		_client.processPackedRecordInfo(this);
	}

	public void processRecordSync(RTRecord record)
	{
		// Clearing _text lets text() fall back to the realtime record's text unless
		// allocateBinaryData stores an error message.
		_text = null;
		allocateBinaryData();
		if (_error)
			_client.processPackedRecordInactive(this);
		else
			_client.processPackedRecordComplete(this);
	}

	public RTRecord realtimeRecord()
	{
		return _record;
	}

}
