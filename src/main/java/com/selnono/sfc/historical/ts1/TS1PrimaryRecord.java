/*
 * Primary TS1 record for one symbol: it opens a realtime packed record, decodes its bytes into a
 * TsdsRecord and, after the data completes, reads the secondary RICs carried in it. After
 * post-processing, the realtime record is dropped. Later updates decode the new data, refresh the
 * secondary list and rebuild the samples, then report update or inactive to the client.
 */
package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.ts1.tsds.TsdsException;
import com.selnono.ts1.tsds.TsdsRecord;

import java.util.Vector;

public class TS1PrimaryRecord extends TS1Record
{
	protected Vector _ricStore;

	public TS1PrimaryRecord(RTRecordService service, String symbol)
	{
		super(service);
		_record = new RTPackedRecord(((RTRecordServiceImplEx)_service).rtRecord(symbol, false), this);
		// An inactive record is discarded at once, so error() holds from the start. A record
		// already complete is processed here, before setClient can have run, so no client hears
		// that completion.
		if (_record.inactive())
		{
			_record = null;
		}
		else if (_record.complete())
			super.processPackedRecordComplete(_record);
	}

	void cleanup()
	{
		super.cleanup();
		if(_ricStore != null)
			_ricStore.removeAllElements();
	}
	
	private void extractSecondaryRics()
	{
		// An existing list is emptied and reused; a new one is made only when there is at least
		// one secondary RIC, so with none it stays null and numberOfSecondaryRICs returns 0.
		int n = tsds.getnsecrics();
		if(_ricStore != null)
		{
			_ricStore.removeAllElements();
		}
		else if(n > 0)
		{
			_ricStore = new Vector(n);
		}
		String secRic = null;
		int i = 0;
		while(i < n)
		{
			try
			{
				secRic = tsds.getsecric(i);
			}
			catch(TsdsException tse)
			{
				// A failed read ends the loop by setting i to n, keeping the RICs read so far.
				i = n;
				secRic = null;
			}
			if(secRic != null)
			_ricStore.addElement(secRic);
			i++;
		}
		
	}
	
	private boolean factDirRecordChanged()
	{
		return false;	
	}
	
	/**
	 * The index is 1-based: iThSecondaryRic(1) returns the first stored RIC.
	 */
	protected String iThSecondaryRic(int i)
	{
		return (String)_ricStore.elementAt(i - 1);
	}
	
	public int numberOfSamplesAvailable()
	{
		return tsds.getNumberOfSamples();
	}
	public int numberOfSecondaryRICs()
	{
		if(_ricStore == null) 
			return 0;
		else
			return _ricStore.size();
	}
	protected void postProcessData()
	{
		// Secondary RICs are read here only when none are stored yet; processPackedRecordUpdate
		// rereads them on every update.
		if(!error() && _ricStore == null)
			extractSecondaryRics();
		super.postProcessData();
		// After the record is dropped, error() depends on _complete alone.
		dropRecord();
	}
	
	public void processPackedRecordUpdate(PackedRecord pr)
	{
		try
		{
			tsds = TsdsRecord.decode(pr.data());
		}
		catch (TsdsException tsdse)
		{
			// On a decode failure, the record is dropped and marked incomplete before
			// super.postProcessData(), so error() is true and the client hears inactive before
			// cleanup clears it.
			_text = tsdse.text();
			this.dropRecord();
			_complete = false;
			super.postProcessData();
			cleanup();
			return;
		}
		if(!factDirRecordChanged())
		{
			extractSecondaryRics();
			if(allocateTS1Samples())
			{
				if(_client != null)
					_client.processTS1RecordUpdate(this);
			}
			else
			{
				if(_client != null)
					_client.processTS1RecordInactive(this);
				cleanup();
			}
		}
	}
}
