package com.selnono.sfc.realtime.chains.general;

import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.utility.Trace;

/**
 * A chain element client that holds a record only while its element is visible in the chain view.
 */
public class ChainViewElementRecordClient extends ChainElementRecordClient 
										  implements RecordChainViewElementClient
{
	
	public ChainViewElementRecordClient(RTRecordService aService)
	{
		super(aService);
	}	
	
	/**
	 * This overloads the base method and is chosen when the argument is a RecordChainViewElement.
	 * Unlike the base version, it requests no record.
	 */
	public void initRTRecordClient(RecordChainViewElement aChainElement, String[] aFieldNames)
	{
		_chainElement = aChainElement;
		_chainElement.setClient(this);
		_fields = aFieldNames;
		
		/* No RTRecord object is created here; the record is requested once
		 * aChainElement becomes visible (see RecordChainViewElement).
		 */
	}
	
	
	/**
	 * Without an element the client counts as invisible, and viewIndex returns -1.
	 */
	public boolean visible()
	{
		if (_chainElement != null)
			return ((RecordChainViewElement)_chainElement).visible();
		else
			return false;
	}
	
	public int viewIndex()
	{
		if (_chainElement != null)
			return ((RecordChainViewElement)_chainElement).viewIndex();
		else
			return -1;
	}
	
    /**
     * Reacts on updates for a chain position.
     * @param aChainElement reference to the updated chain element.
     *
     */
	public void processChainElementUpdate(RecordChainElement aChainElement)
	{
		 // Updates for invisible elements are ignored; the record is picked up by
		 // processChainViewElementVisible instead.
		 if (this.visible() == true)
			 super.processChainElementUpdate(aChainElement);
	}
	
	public void processChainViewElementVisible(RecordChainViewElement aChainElement, int anIndex)
	{
	    Trace.log("ChainViewElementRecordClient", 0, "processChainElementVisible " + aChainElement.value());
		// Reuses the base update path: a record is requested only when the symbol differs from the
		// one held, and an empty value drops the record.
		super.processChainElementUpdate(aChainElement);
	}
	
    /**
     * Receive a notification that the chain element contained within this ChainViewElementRecordClient has
     * become invisible (outside the view of the chain) and drop the corresponding RTRecord object.
     *
     */
	public void processChainViewElementInvisible(RecordChainViewElement aChainElement)
	{
	    Trace.log("ChainViewElementRecordClient", 0, "processChainViewElementInvisible" + aChainElement.value());
		// The element stays attached, so a later visible notification can request the record
		// again.
		setRecord(null);
	}
	
	public RecordChainViewElement chainViewElement()
	{
		// Only elements attached through the RecordChainViewElement overload pass this cast.
		return (RecordChainViewElement)_chainElement;
	}
}
