package com.selnono.sfc.realtime.chains;

import com.selnono.sfc.realtime.chains.general.RecordChainElementClient;

/* This class represents internal events.
 * Every instance of the object represents an internal event related to a single RecordChainElement. 
 * The possible event types are:
 * Update - an update to the element record or attributes is received;
 * Remove - the element is removed from the chain. 
 */

public class RecordChainElementEvent {
	/**
	 * Types are ordered by priority: setType keeps the highest one, so Remove outranks Update and
	 * None is the starting value.
	 */
	public static final int None = 0;
	public static final int Update = 1;
	public static final int Remove = 2;
	ServiceDefinedChainElement _element;
	int _type;
	
		
	/*
	 * RecordChainElementEvent() constructor
	 */
	public RecordChainElementEvent(ServiceDefinedChainElement element) { _element = element; }
	
	
	/*
	 * setType() sets type of event to be delivered, unless the event for the same RecordChainElement had been pending
	 * to be delivered (object was on the delivery queue) and type of the event had been more important.
	 */
	public void setType(int type) { 
		// Only raises the type, so a pending Remove is never lowered back to Update by a later
		// update.
		if(type > _type) _type = type; 
	}
	
		
	/*
	 * fireEvent() sends event to the RecordChainElementClient through RecordChainElementClient interface methods which MUST be implemented 
	 * by user. These interface methods are:
	 * processChainElementUpdate(ServiceDefinedChainElement), processChainElementRemoved(ServiceDefinedChainElement)
	 */
	
	public void fireEvent() {
		_element.clearEvent();
		RecordChainElementClient client = _element.client();
		if( client != null) {
			switch(_type) {
				case RecordChainElementEvent.Update:	
					client.processChainElementUpdate(_element);
					break;
				case RecordChainElementEvent.Remove:
					client.processChainElementRemoved(_element);
					// Cleanup runs after the callback so the client still sees a live element, and
					// it happens on Remove even with no client.
					_element.cleanUp();
					break;
			}
		}
		else if (_type == RecordChainElementEvent.Remove) _element.cleanUp();
		// Dropping the element makes the event single-use; a second fireEvent would throw
		// NullPointerException at clearEvent.
		_element = null;
	}
}
