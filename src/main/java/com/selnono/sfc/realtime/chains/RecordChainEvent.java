package com.selnono.sfc.realtime.chains;

import com.selnono.sfc.realtime.chains.general.RecordChainClient;
import com.selnono.sfc.realtime.chains.general.RecordChainExClient;

import java.util.Vector;

/* This class represents internal events.
 * Every instance of the object represents an internal event related to a single RecordChain. 
 * The possible event types are ( all delivered with the event object back to the RecordChainClient (RecordChainExClient)interface 
 * implemented and provided in the constructor):
 * Info -  record chain just received a record, which contained ChainHeader message. It has a name of the chain, total  
 * 		   number of elements in the chain and maximum number of the elements the client application wants receive due to 
 * 		   chain resize operation; 
 * Stale - record chain just detected stale this will happen after record chain received CENote indicating the end of 
 * 	   	   chain snapshot and record chain request is still pending - record chain is ready to be processed by user,
 * 	   	   however it can contain stale content;
 * NotStale - polarity of the condition detected in record chain Stale state changed;
 * Complete - record chain just detected complete : all chain elements records received, ready for use;
 * Partial - no record updates received within 'TickInterval' period for partial record chain, which is still pending:
 * 		     set .partial() property to be able to easily checkup; Partial will go through ONLY from Stale state;
 * UpdateComplete - Partial condition goes back from pending state, all element records are available and subsequent updates
 * 				    should keep chain in 'UpdateComplete' condition;
 * Add - element record just added to the record chain (resulted in Complete or Partial eventually);
 * Remove - element record just removed from the record chain;
 * Error - an unrecoverable error; 
 */

public class RecordChainEvent {
	/**
	 * Types are ordered by priority, and setType(int) keeps the highest. Add and Remove are Resize
	 * subtypes kept only in _subtype, so their overlap with Info and NotStale values does not
	 * matter.
	 */
	public static final int None = 0;
	public static final int Info = 1;
	public static final int NotStale = 2;
	public static final int Stale = 3;
	public static final int Partial = 4;
	public static final int UpdateComplete = 5;
	public static final int Resize = 6;
	public static final int Complete = 7;
	public static final int Error = 8;
	public static final int Invalid = 9;
	public static final int Add = 1;
	public static final int Remove = 2;
	
	ServiceDefinedChain _chain;
	Vector _elements;
	int _type;
	int _subtype;
	
	
	/*
	 * RecordChainEvent() constructor
	 */
	public RecordChainEvent(ServiceDefinedChain chain) {
		_chain = chain;
		_subtype = None;
		_type = None;
	}
	
	
	/*
	 * setType() sets type of event to be delivered, unless the event for the same RecordChain had been pending
	 * to be delivered (object was on the delivery queue) and type of the event had been more important:
	 * Type of the event may now be Resize and resize has two sub-types (Add and Remove) combination of which defines all the 
	 * possible operations with chain elements and every subsequent operation of one specific type will cumulatively
	 * added to the Vector of elements, sent with events - to be consumed by the client application later.
	 */
	public void setType(int subtype, Vector elements) {
		
		if(_type == Resize) {
			// A resize of the same kind appends to the pending vector, which is the one passed by
			// an earlier call and is changed in place.
			if(_subtype == subtype)
				for(int i = 0; i < elements.size(); i++) _elements.addElement(elements.elementAt(i));
	        else if (_subtype == None) {
	        	_elements = elements;
	        	_subtype = subtype;
	        }
	        else {
	        	// Opposite resizes cancel: elements in both lists drop out, and the larger list
	        	// keeps its subtype. A pending Add of {a,b} followed by a Remove of {a,b,c} leaves
	        	// a Remove of {c}.
	        	if(elements.size() > _elements.size() ) {
		        	for(int i = 0; i < _elements.size(); i++) elements.removeElement(_elements.elementAt(i));
		        	_elements = elements;
		        	_subtype = subtype;
	        	}
		        else
		       		for(int i = 0; i < elements.size(); i++) _elements.removeElement(elements.elementAt(i));
	        }
			// If everything cancelled, nothing is left to add or remove, so the event becomes a
			// plain UpdateComplete.
			if(_elements.isEmpty()) {
				_type = UpdateComplete;
				_subtype = None;
	        	_elements = null;
			}
		}
		else if( _type < Resize ) {
			// Reached only below Resize; a pending Complete, Error or Invalid outranks the resize,
			// and its elements are discarded.
			_type = Resize;
			_subtype = subtype;
			_elements = elements;
	    }
	}

	
	public void setType(int type) { 
		// A higher type discards any pending resize subtype and elements.
		if(type > _type) {
			_type = type;
			_subtype = None;
			_elements = null;
		}
	}
	
	int type() { return _type; }
	
	
	/*
	 * fireEvent() sends event to the RecordChainClient through RecordChainClient interface methods which MUST be implemented 
	 * by user. These interface methods are:
	 * processChainInfo(ServiceDefinedChain), processChainStale(ServiceDefinedChain), processChainNotStale(ServiceDefinedChain), 
	 * processChainComplete(ServiceDefinedChain), processChainAddElements(ServiceDefinedChain, (Vector)elements),
	 * processChainRemoveElements(ServiceDefinedChain, (Vector)elements),
	 * processChainError(ServiceDefinedChain), processChainInvalid(ServiceDefinedChain).
	 * Partial and UpdateComplete events will be sent ONLY if the client implements the RecordChainExClient interface.
	 * After processChainInvalid(ServiceDefinedChain) the chain gets cleaned up.
	 */
	
	public void fireEvent() {
		_chain.clearEvent();
		RecordChainClient client = _chain._client;
		if(client != null) {
			// None matches no case, so nothing is delivered.
			switch(_type) {
				case RecordChainEvent.Info:
					client.processChainInfo(_chain);
					break;				
				case RecordChainEvent.NotStale:
					client.processChainNotStale(_chain);
					break;
				case RecordChainEvent.Stale:
					client.processChainStale(_chain);
					break;
				case RecordChainEvent.Partial:
					// Views recompute before the client sees Partial, Resize, Complete or Error,
					// so callbacks read the updated view.
					if(_chain instanceof ServiceDefinedChainView) ((ServiceDefinedChainView)_chain).recomputeView();
 					// Partial and UpdateComplete are dropped for clients that implement only
 					// RecordChainClient.
 					if(client instanceof RecordChainExClient) ((RecordChainExClient)client).processChainPartial(_chain);
					break;
				case RecordChainEvent.UpdateComplete:
					if(client instanceof RecordChainExClient) ((RecordChainExClient)client).processChainUpdateComplete(_chain);
					break;
				case RecordChainEvent.Resize:
					if(_chain instanceof ServiceDefinedChainView) ((ServiceDefinedChainView)_chain).recomputeView();
					if(_subtype == RecordChainEvent.Add) client.processChainAddElements(_chain, _elements);
					else client.processChainRemoveElements(_chain, _elements);
					break;
				case RecordChainEvent.Complete:
					if(_chain instanceof ServiceDefinedChainView) ((ServiceDefinedChainView)_chain).recomputeView();
  					client.processChainComplete(_chain);
					break;
				case RecordChainEvent.Invalid:
					client.processChainInvalid(_chain);
					// Cleanup follows the callback so the client still sees the chain while
					// handling Invalid.
					_chain.cleanUp();
					break;
				case RecordChainEvent.Error:
					if(_chain instanceof ServiceDefinedChainView) ((ServiceDefinedChainView)_chain).recomputeView();
					client.processChainError(_chain);
					break;
			}
		}
		else if(_type == RecordChainEvent.Invalid) _chain.cleanUp();
	}
}
