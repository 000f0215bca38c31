/*
 * Holds the state of one insert: an identifier and client fixed at construction, plus item name,
 * data bytes, text and timestamp set later. notifySuccess and notifyFailure report the outcome by
 * passing this insert back to its client.
 */
package com.selnono.sfc.inserts;

import com.selnono.sfc.inserts.general.Insert;
import com.selnono.sfc.inserts.general.InsertClient;

/**
 * A class encapsulating an insert.
 */

public abstract class InsertImpl implements Insert {
	protected int _identifier; // unique, assigned at the time of creation.
	protected String _itemName;
	protected byte[] _itemData; // assumed String at this point.
	protected String _text;
	protected InsertClient _client;
	protected long _timeStamp; // time of the insert.

	// PUBLIC INTERFACE...

	public InsertImpl(InsertClient client, int identifier) {
		_client = client;
		_identifier = identifier;
	}

	// *********************************************************************
	// Insert interface implementation
	// *********************************************************************

	public void setItemName(String itemName) {
		_itemName = itemName;
	}

	/**
	 * Keeps the caller's array itself rather than a copy, so later changes to that array show
	 * through getData.
	 */
	public void setData(byte[] data) {
		_itemData = data;
	}

	public synchronized void setText(String text) {
		_text = text;
	}

	public String getItemName() {
		return _itemName;
	}

	public byte[] getData() {
		return _itemData;
	}

	public int identifier() {
		return _identifier;
	}

	public String text() {
		return _text;
	}

	/**
	 * Both notifications go to the client given to the constructor; if that client was null they
	 * throw NullPointerException.
	 */
	public void notifySuccess() {
		_client.processInsertSucceeded(this);
	}

	public void notifyFailure() {
		_client.processInsertFailed(this);
	}

	// *********************************************************************
	// Non-interface methods
	// *********************************************************************

	public void setTimeStamp(long timeStamp) {
		_timeStamp = timeStamp;
	}

	public long timeStamp() {
		return _timeStamp;
	}
}
