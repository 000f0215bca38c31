/*
 * Decodes TS1 time series data delivered by packed realtime records and keeps it as an array of
 * TS1TimeSample objects for a TS1RecordClient. processPackedRecordComplete decodes the main
 * record. When the decoded record reports fact 'P', it opens a second packed record and decodes
 * that too before postProcessData builds the samples. Success sets _complete and reports complete;
 * failures store text and report inactive, and cleanup releases the records and the decoded data.
 */
package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.ts1.tsds.TsdsException;
import com.selnono.ts1.tsds.TsdsRecord;
import com.selnono.ts1.tsds.TsdsSample;

public class TS1Record implements PackedRecordClient
{
	TS1RecordClient _client;
	PackedRecord _record;
	PackedRecord _factDirRecord;
	boolean _complete;
	TsdsRecord tsds;
	TsdsRecord fdirtsds;
	RTRecordService _service;
	/**
	 * Sample slots are reused across decodes and the array only grows, so count() can exceed the
	 * number of samples in the latest decode.
	 */
	TS1TimeSample[]_store;
	String _text;

	public TS1Record(RTRecordService service)
	{
		_service = service;
	}

	protected boolean allocateTS1Samples()
	{
		int counter = 0;
		TsdsSample sample = null;
		int number = tsds.getNumberOfPhysSamples();
		if(_store == null)
			_store = new TS1TimeSample[number];
		else
		if(_store.length < number)
		{
			TS1TimeSample[]tmp = new TS1TimeSample[number];
			System.arraycopy(_store, 0, tmp, 0, _store.length);
			_store = tmp;
		}
		try
		{
			// Without a fact directory, the main record serves as its own directory for first and
			// next.
			if (fdirtsds == null)
				fdirtsds = tsds;
			sample = tsds.first(fdirtsds);

			TS1TimeSample ts1s = null;
			// first and next must yield at most getNumberOfPhysSamples() samples, since counter
			// indexes _store directly.
			while (sample != null)
			{
				ts1s = _store[counter];
				if(ts1s == null)
				{
					ts1s = new TS1TimeSample(sample);
					_store[counter] = ts1s;
				}
				else
				{
					ts1s.update(sample);
				}
				counter++;
				sample = tsds.next(fdirtsds);
			}
			return true;
		}
		catch (TsdsException tsdse)
		{
			_text = tsdse.text();
			return false;
		}
	}

	void cleanup()
	{
		_text = null;
		dropRecord();
		_client = null;
		if (_factDirRecord != null)
			_factDirRecord.cleanup();
		_factDirRecord = null;
		tsds = null;
		fdirtsds = null;
		_complete = false;
	}

	public boolean complete()
	{
		return _complete;
	}

	/**
	 * Throws NullPointerException if samples were never allocated.
	 */
	public int count()
	{
		return _store.length;
	}

	void dropRecord()
	{
		if (_record != null)
		{
			_record.cleanup();
		}
		_record = null;
	}

	protected boolean error()
	{
		// True once the main record has been dropped without complete data; dropping after success
		// leaves error() false.
		if (_record == null && !_complete)
			return true;
		else
			return false;
	}

	private boolean factDirectoryComplete()
	{
		return (_factDirRecord != null && _factDirRecord.complete());
	}

	/**
	 * Reads tsds, so it is only called after the main record has been decoded.
	 */
	private boolean factDirectoryRequired()
	{
		if (_complete || (_record != null && _record.complete()))
		{
			if (tsds.hasFact('P'))
				return true;
			else
				return false;
		}
		else
			return false;
	}

	public boolean hasClient(TS1RecordClient client)
	{
		return (client == _client);
	}

	int LRTLvalue()
	{
		return tsds.getLRTL();
	}

	protected void postProcessData()
	{
		if (!error())
		{
			if (allocateTS1Samples())
			{
				_complete = true;
				if (_client != null)
				{
					_client.processTS1RecordComplete(this);
				}
			}
			else
			{
				// The client is told before cleanup, because cleanup clears _client and _text.
				if (_client != null)
				{
					_client.processTS1RecordInactive(this);
				}
				this.cleanup();
			}
		}
		else
		{
			if (_client != null)
			{
				_client.processTS1RecordInactive(this);
			}
		}
	}

	public void processPackedRecordComplete(PackedRecord pr)
	{
		// A null fact directory record means this call carries the main record; otherwise the fact
		// directory has arrived.
		if (_factDirRecord == null)
		{
			try
			{
				tsds = TsdsRecord.decode(pr.data());
			}
			catch (TsdsException tsdse)
			{
				// dropRecord makes error() true, so postProcessData reports inactive before
				// cleanup clears the client.
				_text = tsdse.text() + " in " + pr.realtimeRecord().symbol();
				dropRecord();
				postProcessData();
				this.cleanup();
				return;
			}
			if (factDirectoryRequired())
			{
				String factRic = tsds.getFactRic();
				_factDirRecord = 
					new RTPackedRecord(((RTRecordServiceImplEx)_service).rtRecord(factRic, false), this);
				// An inactive directory fails the whole record. One that is already complete is
				// handled by recursion with _factDirRecord set, which takes the branch below;
				// otherwise its later sync calls back here.
				if (_factDirRecord.inactive())
				{
					_text = _factDirRecord.text();
					dropRecord();
					postProcessData();
					cleanup();
				}
				else if (_factDirRecord.complete())
					processPackedRecordComplete(_factDirRecord);
			}
			else
				postProcessData();
		}
		else
		//fact directory
		{
			// The main record stays in tsds; only the directory is decoded into fdirtsds.
			fdirtsds = new TsdsRecord();
			try
			{
				fdirtsds = TsdsRecord.decode(pr.data());
				postProcessData();
			}
			catch (TsdsException tsdse)
			{
				_text = tsdse.text() + " in fact directory " + pr.realtimeRecord().symbol();
				dropRecord();
				postProcessData();
				this.cleanup();
			}
		}
	}

	public void processPackedRecordEntitlementData(PackedRecord pr)
	{
		if (_client != null)
			_client.processTS1RecordEntitlementData(this);
	}

	public void processPackedRecordInactive(PackedRecord pr)
	{
		_text = pr.text();
		if (_client != null)
			_client.processTS1RecordInactive(this);
		cleanup();
	}

	public void processPackedRecordInfo(PackedRecord pr)
	{
		_text = pr.text();
		if (_client != null)
			_client.processTS1RecordInfo(this);
	}

	/**
	 * The base class ignores updates; TS1PrimaryRecord overrides this to decode them.
	 */
	public void processPackedRecordUpdate(PackedRecord pr)
	{

	}

	void requestResync(String symbol)
	{

	}

	public void setClient(TS1RecordClient client)
	{
		_client = client;
	}

	public String text()
	{
		return _text;
	}
}
