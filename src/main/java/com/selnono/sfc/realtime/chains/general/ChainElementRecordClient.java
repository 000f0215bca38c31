package com.selnono.sfc.realtime.chains.general;

import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.utility.Trace;

/**
 * An element of a real-time stock chain retrieved from the Site Feed Connection.
 *
 * an object of this class represents a single Real time record of a chain 
 * 
 * @see RecordChainElement
 */

public class ChainElementRecordClient implements RecordChainElementClient, RTRecordClient
{   
  /**
   * Constructor for a chain element
   *
   * @param aService
   *               the RTRecord service in order to create the requested record.
   *
   *  @see RTRecordService
   */
	public ChainElementRecordClient(RTRecordService aService)
	{
		super();

    // The service is stored first because every later record request goes through it.
    _service = aService;

    // _record is still null here, so nothing is dropped; this only runs the same clearing path
    // that later updates use.
    setRecord(null); // Sets the record to the value "empty".
	}	
	
	/**
	 * The client is registered on the element before the record is requested, so later element
	 * updates reach processChainElementUpdate. A null aFieldNames means the record is requested
	 * without a field list, here and on every later update.
	 */
	public void initRTRecordClient(RecordChainElement aChainElement, String[] aFieldNames)
	{
		_chainElement = aChainElement;
		_chainElement.setClient(this);
		_fields = aFieldNames;
		 
		if (_fields == null)
			setRecord(_service.rtRecord(_chainElement.value()));
		else
			setRecord(_service.rtRecord(_chainElement.value(), _fields));
	}
		 	
 	/**
  	 * Clean up routine that should be called before the client is deleted.
  	 * 
  	 * This routine can be called twice (first and at the end of the destructor)
     * because it tests for the presence of a non null value for the chain element
  	 *
  	 */
  	public void cleanUp()
  	{
  		// Each part is checked and then nulled, so a second call, for example from finalize, does
  		// nothing.
  		if (_chainElement != null)
  		{
      	_chainElement.unsetClient();
   		_chainElement = null;
  		}
  		
  		if (_record != null)
  		{
    	// If processRecordInactive has already dropped this client, _record is left set.
    	if (_record.hasClient(this))
    		{
     		_record.dropClient(this);
     		_record = null;
    		}
   		}
    }
 	
 	/** 
     * Destructor
     *
     * The cleanUp method is also called in the destructor.
     *
     */
	public void finalize()
	{
		cleanUp();
	}

	 /**
	 * Sets the RTRecord object that represents the Real-time data of this chain element.
	 *
	 * The previous record is released. A record with an empty symbol is stored but not monitored.
	 * 
	 * @param record the new record, or null
	 */
	public void setRecord(RTRecord record) 
	{
		// The old record is released before the field is replaced. The hasClient check covers
		// records whose client was dropped earlier or never added.
		if (_record != null)
		{
			if (_record.hasClient(this))
				_record.dropClient(this);
		}
		_record = record;
      
    // A record with an empty symbol is kept in _record but gets no client and no callbacks.
    if (_record != null) 
    {
   		// Make sure the record represents an instrument (symbol not empty).
   		if (_record.symbol().equals(""))
   			return;
      
		_record.addClient(this);
      
     // Order matters: the client is added before this initial callback, so processRecordInactive
     // can drop it again. The callback replays the record's current state: inactive, data present,
     // or info only.
     if (_record.active()) 
     {
         if (_record.hasData())
         	processRecordSync(_record); // Simulate the RT processRecordSync.
       else
         processRecordInfo(_record); // Simulate the RT processRecordInfo.
     }
     else 
         processRecordInactive(_record); // Simulate the RT processRecordInactive.
    }
	}
  
	/**
	 * Tests whether the current RTRecord object represents the
     * instrument with symbol aChainElement.value().
	 * @param aChainElement the chain element to be tested.
	 * @return true - if the current RTRecord object represents the
     *         instrument with symbol aChainElement.value().
     *         false - otherwise.
	 */
	public boolean isSameRecord(RecordChainElement aChainElement)
	{
   		// With no record, only an empty element value counts as the same, so clearing an already
   		// cleared client does nothing.
   		if (_record == null) 
    	{
      	return aChainElement.value().equals("");
    	}
    	else
    	{
      	return aChainElement.value().equals(_record.symbol());
    	}
	}
  
    /**
     * Reacts on updates for a chain position.
     * @param aChainElement reference to the updated chain element.
     *
     */
  	public void processChainElementUpdate(RecordChainElement aChainElement)
  	{
  		// Same symbol: the current record and its registration are kept.
  		if (this.isSameRecord(aChainElement)) return;
  	
    	// An empty value releases the record instead of requesting a new one.
    	if (aChainElement.value().equals("")) 
    	{
      	setRecord(null); 
    	}
    	else 
    	{
      	if (_fields == null)
    		setRecord(_service.rtRecord(aChainElement.value()));
			else
				setRecord(_service.rtRecord(aChainElement.value(), _fields));
    	}
    }

    /** 
     * Remove the current chain element
     * 
     * The chain element is forgotten and the record is released.
     *
     */
  	public void processChainElementRemoved(RecordChainElement aChainElement)
  	{
  		// Nulling the element first makes cleanUp skip unsetClient on the removed element, so only
  		// the record is released.
  		_chainElement = null;
  		setRecord(null);
		cleanUp();
  	}
  
    /** 
     * Stops monitoring a real time instrument that is no longer active.
     *
     */
  	public void processRecordInactive(RTRecord aRecord)
  	{
  		Trace.log("ChainElementRecordClient", 0,
                "processRecordInactive " + aRecord.symbol());

		// Only the registration is dropped. _record stays, so isSameRecord still matches this
		// symbol and an update with the same value requests nothing.
		aRecord.dropClient(this);
  	}
  
    /**
     * The RTRecord info is received but no data.
     *
     * Will not be called if the record is inactive
     *
     */
  	public void processRecordInfo(RTRecord aRecord)
  	{
  		Trace.log("ChainElementRecordClient", 0,
                "processRecordInfo " + aRecord.symbol());
  	}
  	/**
     * Implemented by default methods, which print traces. Do nothing else.
     *
     */
   	public void processRecordNotStale(RTRecord aRecord)
   	{
   		Trace.log("ChainElementRecordClient", 0,
                "processRecordNotStale " + aRecord.symbol());
   	}
  	/**
     * Does nothing.
     *
     */
   	public void processRecordResync(RTRecord aRecord)
   	{
   	}
   	/**
     * Implemented by default methods, which print traces. Do nothing else.
     *
     */
   	public void processRecordStale(RTRecord aRecord)
   	{
   		Trace.log("ChainElementRecordClient", 0,
                "processRecordStale " + aRecord.symbol());
   	}
   	/**
   	   * The RTRecord data is received, initial record display can be done.
   	   * 
   	   * Will not be called when the record is invalid or inactive. Trace data is added
   	   * to show the establishment of a real time link.
   	   *
   	   */
   	public void processRecordSync(RTRecord aRecord)
   	{
   		Trace.log("ChainElementRecordClient", 0,
                "processRecordStale " + aRecord.symbol());
   	} 
   	
   	public void processResyncComplete(RTRecord aRecord)
   	{
   		Trace.log("ChainElementRecordClient", 0,
                "processResyncComplete " + aRecord.symbol());
   	}

   	public void processUpdate(RTRecord aRecord, int aFidId)
   	{
   	}

   	public void processUpdateComplete(RTRecord aRecord)
   	{
   		Trace.log("ChainElementRecordClient", 0,
                "processUpdateComplete " + aRecord.symbol());
   	}
   	
   	
    // Attributes 
    protected 			String[]    				_fields;
	protected 			RecordChainElement 			_chainElement;		// The current chain element
	protected			RTRecordService				_service;
	protected 			RTRecord					_record;			// The corresponding RTRecord
	   	
   	public RecordChainElement chainElement()
   	{
   		return _chainElement;
   	}
}
