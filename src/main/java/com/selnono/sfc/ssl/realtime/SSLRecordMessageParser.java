/*
 * Dispatches network messages about ticking data records to handlers that keep the service's
 * record cache current. processMessage switches on the event type. Images go to processItemImage,
 * which syncs or resyncs the record through setFromMFBuffer and then completes pending requests.
 * Updates go to processItemUpdate, and item status, group status, group change, group merge and
 * service up/down events change a record's state or its group membership. setFromMFBuffer reads
 * each field element from the service's MFParser, looks up its definition in the fid database, and
 * creates or reuses field objects; for ordinary updates it pushes old values along ripple chains
 * through setFieldInfo and setWithRipple. A single _updateList and a single _charArray are shared
 * across calls, so each handler reinitializes the list before filling it and passes it to the
 * record when done.
 */
package com.selnono.sfc.ssl.realtime;

import com.selnono.sfc.realtime.FidDbImpl;
import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RecordImpl;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.realtime.general.RTAlphanumericField;
import com.selnono.sfc.realtime.general.RTDateTimeField;
import com.selnono.sfc.realtime.general.RTEnumeratedField;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTFieldUpdateList;
import com.selnono.sfc.realtime.general.RTIntegerField;
import com.selnono.sfc.realtime.general.RTNumericField;
import com.selnono.sfc.realtime.general.RTPriceField;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.util.impl.MFDataElement;
import com.selnono.sfc.util.impl.MFFieldPtr;
import com.selnono.sfc.util.impl.MFParser;
import com.selnono.ssl.api.SSLInputStream;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.utility.Trace;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The SSLRecordMessageParser handles responses from the ssl network that relate to data records (ticking data)
 */
public class SSLRecordMessageParser {

/**
 * Constructs the SSLRecordMessageParser
 * @param  pservice The SSLProxyRTRecordService this parser is associated with
 */
	SSLRecordMessageParser(SSLProxyRTRecordService pservice) {
		// The service supplies the record cache, fid database, MFParser, connection, request queue
		// and trace settings that every handler below reads.
		_pservice = pservice;
	}

/**
 * Handles a single message from the network connection
 * @param message The message to parse and process
 */
	void processMessage(SSLMsg message) {
		// Dispatch is on the numeric event type, and any type not listed falls through to default
		// and is ignored.
		switch (message.eventType) {
			case 0:
			case 2:
				// The message-rate counters take category 0 for images, 1 for updates and 2 for
				// status messages, and are only fed while _traceMessageRate is positive.
				if (_pservice._traceMessageRate > 0) _pservice._cacheMessageStats.processMessage(0);
				// Held on the service object before the record, in the order a request takes them.
				synchronized (_pservice.service()) {
					processItemImage(message);
				}
				break;
			// Updates run without the service lock, unlike images, so only the record itself is
			// touched here.
			case 1:
				if (_pservice._traceMessageRate > 0) _pservice._cacheMessageStats.processMessage(1);
				processItemUpdate(message);
				break;
			// Event types 3 to 7 are handled per sync group using message.group, while 8 to 12 are
			// handled per item using message.itemName.
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				processGroupStatus(message);
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				if (_pservice._traceMessageRate > 0) _pservice._cacheMessageStats.processMessage(2);
				processItemStatus(message);
				break;
			case 33:
				processChangeGroup(message);
				break;
			case 34:
				processGroupMerge(message);
				break;
			case 45:
				// For event 45, statusState 1 goes to processServiceSync and every other state
				// goes to processServiceDown.
				if (message.statusState == 1) {
					processServiceSync(message);
				}
				else {
					processServiceDown(message);
				}
				break;
			// other events are not relevant to the record cache
			default:
				break;
		} // eventid switch
	}

// service level handlers

/**
 * Handles an indication that a service is up and sending data
 * @param message The ssl network message
 */
	protected void processServiceSync(SSLMsg message) {
		String text = message.text;
		// The message text travels with the state change as its reason.
		_pservice.indicateSync(text);
	}
/**
 * Handles an inication that a service is down
 * @param message The ssl network message
 */
	protected void processServiceDown(SSLMsg message) {
		String text = message.text;
		_pservice.indicateStale(text);
	}

// informational handler

/**
 * Handles an item image, warm or cold. Initializes the RTRecordimpl with the incoming data image
 * @param message The ssl network message
 */
	protected void processItemImage(SSLMsg message) {
		String itemName = message.itemName;
		// The cache is keyed by the item name carried in the message, so an image for a name the
		// service has not cached yields null.
		RTRecordImplEx recImpl = _pservice.service().rtRecordImplEx(itemName);

		// ignore responses for unknown records or inactive records
		if (recImpl == null  ||  !recImpl.active()) {
			return;
		}

		// ignore the image if there is no outstanding request
		if (!recImpl.isRequested()) {
			return;
		}

		// process the record update
		if (!recImpl.hasData()) {
			// A first image fills an empty record; a record that already holds data is resynced so
			// that every field in the image is also collected into _updateList.
			syncRecord(message, recImpl);
		}
		else {
			resyncRecord(message, recImpl);
		}

		// complete all outstanding requests
		boolean viewActive = false;

		// complete internal view requests
		Enumeration en = recImpl.recordViews();
		while (en.hasMoreElements()) {
			RecordImpl view = (RecordImpl)en.nextElement();
			// Only the first pending view triggers completeViewRequest, and the loop then stops;
			// if no view is pending, completeRequest runs instead, so each image makes exactly one
			// completion call.
			if (_pservice.isRecordPending(view)) {
				_pservice.completeViewRequest(recImpl);
				viewActive = true;
				break;
			}
		}

		if (!viewActive) {
			_pservice.completeRequest(recImpl);
		}

		// remove the itemname and recordimpl from the hashtables, if this is a snapshot request
		if (isSnapshotService()) {
			// On a snapshot service the record leaves the cache once its requests are completed,
			// so a later message for this item finds no record.
			_pservice.service().removeRTRecordImpl(itemName);
		}

	}

	private boolean isSnapshotService() {
		// Also makes syncRecord pass stale as true for every first image on a snapshot service.
		return _pservice.service().isSnapshot();
	}

	// Superseded by the MFParser; kept as an alternative way of parsing marketfeed messages.
	@SuppressWarnings("unused")
	private StringTokenizer oldParseMFHeader( String mfMessage, int mfOpcode ) {
		StringTokenizer tok = new StringTokenizer( mfMessage.substring(4) );

		// skip over most of the info, depending on the opcode
		switch (mfOpcode) {
			case Verify_Record:
			case Record_Response:
				tok.nextToken(_GS);
				tok.nextToken(_US);
				tok.nextToken(_RS);
				break;
			default :
				tok.nextToken(_RS);
		}
		return tok;
	}

	/**
	 * Builds a fresh field object for a definition, choosing the subclass by def.type(): 4 gives a
	 * price field, 5 and 9 alphanumeric with the service's RMTES setting, 0, 3 and 7 date-time, 1
	 * integer, 2 numeric, 6 enumerated, and any other type the base RTField. A null definition
	 * returns null.
	 */
	protected RTField getFieldByDef(FidDefinition def) {
		RTField fieldObj = null;

		if (def != null) {
			// Each buffer is one char longer than the definition's length; the enumerated field is
			// the one type built without it.
			char[] charArray = new char[def.length() + 1];
			// instantiate the field object
			if (def.type() == 4) {
				fieldObj = new RTPriceField (def, (char[])charArray);
			}
			else if (def.type() == 5 || def.type() == 9) {
				fieldObj = new RTAlphanumericField (def, (char[])charArray);
				fieldObj.setRMTESConversion(_pservice.isRMTESConversionEnabled());
			}
			else if (def.type() == 0 || def.type() == 3 || def.type() == 7) {
				fieldObj = new RTDateTimeField (def, (char[])charArray);
			}
			else if (def.type() == 1) {
				fieldObj = new RTIntegerField (def, (char[])charArray);
			}
			else if (def.type() == 2) {
				fieldObj = new RTNumericField (def, (char[])charArray);
			}
			else if (def.type() == 6) {
				fieldObj = new RTEnumeratedField(def);
			}
			else {
				fieldObj = new RTField (def, (char[])charArray);
			}
		}

		return fieldObj;
	}

	/**
	 * Applies a first image: moves the record into the sync group named in the message, fills it
	 * from the buffer without building an update list, then signals sync with the message text.
	 */
	protected void syncRecord(SSLMsg message, RTRecordImplEx recImpl) {
		boolean stale = false; // assume up
		long group = message.group;
		// The record is removed while it still holds its old group and added back after setGroup,
		// the same three-step order used by resyncRecord and processChangeGroup.
		_pservice.service().removeRecordFromGroups(recImpl);
		recImpl.setGroup(group); // setGroup also is used when the group of a record changes.
		_pservice.service().addRecordToGroups(recImpl);

		// statusState 1 marks the image stale, and on a snapshot service the image is passed as
		// stale whatever its state.
		if (message.statusState == 1  ||  isSnapshotService()) {
			stale = true;
		}

		// isUpdate false creates any missing field objects, and tolist false leaves _updateList
		// alone because indicateSync takes no update list.
		setFromMFBuffer(recImpl, message, false, false);

		recImpl.indicateSync(stale, message.text);
	}

	@SuppressWarnings("unused")
	private void oldParseSync(SSLMsg message, RTRecordImplEx recImpl) {
		if (message.dataTypeFormat == MarketFeed) {

			oldParseMFSync(message, recImpl);

		}
		else {

			oldParseUtf8Sync(message, recImpl);

		}
	}

	@SuppressWarnings("unused")
	private void oldParseUtf8Sync(SSLMsg message, RTRecordImplEx recImpl) {

		recImpl.setDataType(UTF8Record);
		short fid = 0;

		try {
			// wrap an inputstream around the buffer
			SSLInputStream reader = new SSLInputStream(message.data, 0, message.dataLength);

			// skip field count, update type indicator and filler byte
			reader.readByte();
			reader.readByte();
			reader.readByte();

			RTField fieldObj;

			while (reader.available() > 2) {
				fid = reader.readShort();
				FidDefinition def = _pservice.fidDb().fidDef(new Integer(fid));
				fieldObj = getFieldByDef(def);
				reader.mark(0);
				if (fieldObj != null) {
					try {
						ensureCharCapacity(fieldObj.length());
						int length = reader.readUTF8Field( _charArray);
						synchronized (_charArray) {
							fieldObj.set(length, _charArray);
						}
						recImpl.putField(fieldObj);
					}
					catch (Exception e) {
						System.err.println("Exception " + e.toString() + " occured in process UTF8 item image for item " + recImpl.symbol() + " for fid " + fid + " due to " + e.toString()) ;
						//attempt to recover:
						try {
							reader.reset();
							fieldObj.set(reader.readUTF8RecordString().toCharArray());
							recImpl.putField(fieldObj);
						}
						catch (Exception e2) {
							System.err.println("Failed again due to " + e2.toString()) ;
						}
					}
				} else {
					reader.readUTF8RecordString();
				}
			}
		} catch (Exception e) {
			System.err.println("Exception occured in process UTF8 item image for item " + recImpl.symbol() + " for fid " + fid + " due to " + e.toString()) ;
		}
	}

	@SuppressWarnings("unused")
	private void oldParseMFSync(SSLMsg message, RTRecordImplEx recImpl) {

		recImpl.setDataType(MarketFeed);

		StringTokenizer tok = null;
		String fidId = null;
		String mfValue = null;

		String mfMessage = new String(message.data, 0, message.dataLength);
		Integer mfOpcode;

		mfOpcode = new Integer (mfMessage.substring(1, 4)); // The first 4 bytes are the opcode and item separator (STX)

		tok = oldParseMFHeader( mfMessage, mfOpcode.intValue() );

		RTField fieldObj = null;
		int tokenCount = tok.countTokens();
		while (--tokenCount >= 0) {

			fidId = tok.nextToken(_US); // get the fid id token
			Integer fid = new Integer(fidId.substring(1, fidId.length()));
			FidDefinition def = _pservice.fidDb().fidDef(fid);
			mfValue = tok.nextToken(_RS);
			if (mfValue.endsWith(_FS)) {
				// drop the leading separator and the trailing FS
				mfValue = mfValue.substring(1, mfValue.length()-1);
			}
			else {
				mfValue = mfValue.substring(1, mfValue.length());
			}

			fieldObj = getFieldByDef(def);
			if (fieldObj != null) {
				try {
					fieldObj.set(mfValue);
				}
				catch (Exception e) {
					System.err.println("Exception occured in process marketfeed item update for item " + recImpl.symbol() + " for fid " + fid + " due to " + e.toString()) ;
				}
				recImpl.putField(fieldObj);
			}
		}

	}

	/**
	 * Like syncRecord but for a record that already has data: every field in the image is also put
	 * into _updateList, which goes to indicateResyncComplete after indicateResync. Unlike
	 * syncRecord, snapshot mode does not force stale here; only statusState 1 does.
	 */
	protected void resyncRecord(SSLMsg message, RTRecordImplEx recImpl) {
		boolean stale = false; // assume up
		long group = message.group;
		_pservice.service().removeRecordFromGroups(recImpl);
		recImpl.setGroup(group); // setGroup also is used when the group of a record changes.
		_pservice.service().addRecordToGroups(recImpl);

		// Reset before parsing so the list holds only fields from this image, not fields left over
		// from the previous message.
		_updateList.reinitialize(recImpl);

		if (message.statusState == 1) {
			stale = true;
		}

		setFromMFBuffer(recImpl, message, false, true);

		recImpl.indicateResync(stale, message.text);
		recImpl.indicateResyncComplete(_updateList);
	}

	@SuppressWarnings("unused")
	private void oldParseResync(SSLMsg message, RTRecordImplEx recImpl) {
		if (message.dataTypeFormat == MarketFeed) {

			oldParseMFResync(message, recImpl);

		}
		else {

			oldParseUtf8Resync(message, recImpl);

		}
	}

	@SuppressWarnings("unused")
	private void oldParseMFResync(SSLMsg message, RTRecordImplEx recImpl) {

		// MF sync for records that already have data
		recImpl.setDataType(MarketFeed);

		StringTokenizer tok = null;
		String fidId = null;
		String mfValue = null;

		String mfMessage = new String(message.data, 0, message.dataLength);
		Integer mfOpcode;

		mfOpcode = new Integer (mfMessage.substring(1, 4)); // The first 4 bytes are the opcode and item separator (STX)

		tok = oldParseMFHeader( mfMessage, mfOpcode.intValue() );

		int tokenCount = tok.countTokens();
		while (--tokenCount >= 0) {  // we want to store field id and value

			fidId = tok.nextToken(_US); // get the fid id token
			Integer fid = new Integer(fidId.substring(1, fidId.length()));
			FidDefinition def = _pservice.fidDb().fidDef(fid);
			mfValue = tok.nextToken(_RS);
			if (mfValue.endsWith(_FS)) {
				// drop the leading separator and the trailing FS
				mfValue = mfValue.substring(1, mfValue.length()-1);
			}
			else {
				mfValue = mfValue.substring(1, mfValue.length());
			}

			if (def != null) {
				RTField fieldObj = recImpl.field( fid); // try to reuse existing field object
				if (fieldObj != null) {
					try {
						fieldObj.set(mfValue);
					}
					catch (Exception e) {
						System.err.println("Exception occured in process marketfeed item update for item " + recImpl.symbol() + " for fid " + fid + " due to " + e.toString()) ;
					}
					_updateList.putField(fieldObj);
				}
			}
		}

	}

	private void oldParseUtf8Resync(SSLMsg message, RTRecordImplEx recImpl) {

		recImpl.setDataType(UTF8Record);
		short fid = 0;

		try {
			// wrap an inputstream around the buffer
			SSLInputStream reader = new SSLInputStream(message.data, 0, message.dataLength);

			// skip field count, update type indicator and filler byte
			reader.readByte();
			reader.readByte();
			reader.readByte();

			RTField fieldObj;

			while (reader.available() > 2) {
				fid = reader.readShort();
				FidDefinition def = _pservice.fidDb().fidDef(new Integer(fid));
				fieldObj = getFieldByDef(def);
				reader.mark(0);
				if (def != null) {
					fieldObj = recImpl.field( fid); // try to reuse existing field object
					if (fieldObj != null) {
						try {
							ensureCharCapacity(fieldObj.length());
							int length = reader.readUTF8Field( _charArray);
							synchronized (_charArray) {
								fieldObj.set(length, _charArray);
							}
							_updateList.putField(fieldObj);
						}
						catch (Exception e) {
							System.err.println("Exception " + e.toString() + " occured in process UTF8 item image for item " + recImpl.symbol() + " for fid " + fid + " due to " + e.toString()) ;
							//attempt to recover:
							try {
								reader.reset();
								fieldObj.set(reader.readUTF8RecordString().toCharArray());
								_updateList.putField(fieldObj);
							}
							catch (Exception e2) {
								System.err.println("Failed again due to " + e2.toString()) ;
							}
						}
					}
					else {
						reader.readUTF8RecordString();
					}
				}
				else {
					reader.readUTF8RecordString();
				}
			}
		} catch (Exception e) {
			System.err.println("Exception occured in process UTF8 item image for item " + recImpl.symbol() + " for fid " + fid + " due to " + e.toString()) ;
		}
	}

	/**
	 * Parses the whole buffer with the service's shared MFParser and writes each known field into
	 * recImpl. In update mode (isUpdate true) only fields the record already holds are touched and
	 * ripples may be applied. In image mode missing fields are created, and tolist also adds them
	 * to _updateList. A parse error before or during the field loop marks the record stale and
	 * stops.
	 */
	private void setFromMFBuffer(RTRecordImplEx recImpl, SSLMsg message, boolean isUpdate, boolean tolist) {
		byte [] data = message.data;
		MFParser mfParser = _pservice.getMFParser();
		// The parser is shared through the service, so it is pointed at this message before its
		// error flag or header are read.
		mfParser.setMFMessage( data);

		if( mfParser.error()) {
			recImpl.indicateStale("Parsing error: " + mfParser.errorText() );
			return;
		}

		// The field list number from the header becomes the record's template number, even for
		// updates.
		recImpl.setRecordTemplateNumber( mfParser.getHeader().getFieldListNumber());
		int opcode = mfParser.getHeader().getOpcode();
		boolean corrTick = false;

		// Close and correct opcodes set corrTick, which makes update mode overwrite fields in
		// place without rippling; any opcode other than the three listed sets no tick indicator.
		switch( opcode ) {
			case Close_Record :
				recImpl.indicateCloseTick();
				corrTick = true;
				break;
			case Update_Record :
				recImpl.indicateUpdateTick();
				break;
			case Correct_Record :
				recImpl.indicateCorrectionTick();
				corrTick = true;
				break;
		}

		RTField fieldObj = null;
		FidDb fidDb = _pservice.fidDb();
		// enumValue and enumMetaData carry over between iterations, but they are only read for
		// type 6 fields, and the type 6 branch sets both before they are used.
		String enumMetaData = null;
		int enumValue = 0;

		while( mfParser.hasMoreElements()) {
			try {
			MFDataElement e = mfParser.nextElement();
			int fidval = e.getId().intValue();
			FidDefinition def = fidDb.fidDef( new Integer( fidval));
			// An unknown FID is logged at level 2 and skipped; nextElement has already consumed
			// it, so the loop moves on to the next element.
			if( def == null ) {
				Trace.log( "SSLRecordMessageParser", 2, "Unknown FID " + fidval );
				continue; // next e = mfParser.nextElement();
			}

			// pos and left give the value's offset and length inside data, so non-enumerated
			// fields are set straight from the message bytes.
			int left = e.getValue().getLength();
			int pos = e.getValue().getOffset();

			// Enumerated fields carry both a number and a text. With expandEnums the wire value is
			// read as a number and the text is looked up in the fid database; otherwise the wire
			// text is looked up to get the number. A -1 number, read or looked up, becomes 0, and
			// in the expand case the text then becomes empty.
			if( def.type() == 6) {
				// Get the value of the enumerated type in question:
				if (_pservice.expandEnums()) {
					MFFieldPtr valuePtr = e.getValue();
					enumValue =  valuePtr.intValue();
					if (enumValue == -1 ) {
						Trace.log( "", 2, "The enumerated value (\ufffd" + valuePtr.stringValue() + "\ufffd) of FID " + fidval + " cannot be expanded" );
						enumValue = 0;
						enumMetaData = "";
					}
					else {
						enumMetaData = ((FidDbImpl)_pservice.fidDb()).expandedValue(fidval, enumValue);
					}
				}
				else {
					enumMetaData = e.getValue().stringValue();
					enumValue = ((FidDbImpl)_pservice.fidDb()).enumValue(fidval, enumMetaData);
					if (enumValue == -1) {
						// unknown enumeration; fall back to 0
						enumValue = 0;
					}
				}
			}
			if( isUpdate ) {
				// Update mode ignores fields the record does not already hold, so an update never
				// adds fields to a record.
				fieldObj = recImpl.field( def.fid() ); // try to use existing field object
				if (fieldObj != null) {
					_updateList.putField(fieldObj);
					// Close and correction ticks overwrite the value in place, while ordinary
					// updates go through setFieldInfo, which first pushes the old value along the
					// ripple chain.
					if( corrTick ) {
						if( def.type() == 6 ) {
							((RTEnumeratedField)fieldObj).setEnumeration(enumValue, enumMetaData);
						}
						else {
							fieldObj.set( data, pos, left);
						}
					}
					else {
						setFieldInfo( recImpl, fieldObj, data, pos, left, enumValue, enumMetaData );
					}
				}
			} else {
				// Image mode reuses an existing field object or creates and stores one, so each
				// FID in the image ends up present in the record.
				fieldObj = recImpl.field( def.fid() ); // try to use existing field object
				if (fieldObj == null) {
					fieldObj = getFieldByDef(def);
					recImpl.putField(fieldObj);
				}
				if (tolist) {
					_updateList.putField(fieldObj);
				}
				if( def.type() == 6 ) {
					((RTEnumeratedField)fieldObj).setEnumeration( enumValue, enumMetaData );
				}
				else {
					fieldObj.set( data, pos, left);
				}
			}
			} catch( NoSuchElementException ex ) {
				// report the parse failure by marking the record stale
				recImpl.indicateStale("Parsing error: " + mfParser.errorText() );
				// Returning abandons the remaining elements; fields already written from this
				// message stay as written.
				return;
			} catch( NullPointerException ex ) {
				// stop processing this message
				return;
			}
		}

	}


	/**
	 * Applies an update only to a record that already holds data, so updates for unknown items or
	 * for records still waiting for their first image are dropped. The list is reset, filled in
	 * update mode, and handed to indicateUpdateComplete even if parsing stopped early or found no
	 * known fields.
	 */
	protected void processItemUpdate(SSLMsg message) {
		String itemName = message.itemName;

		RTRecordImplEx recImpl = _pservice.service().rtRecordImplEx(itemName);
		// only update when we have an existing record
		if (recImpl != null  &&  recImpl.hasData()) {
			_updateList.reinitialize(recImpl);
			setFromMFBuffer(recImpl, message, true, false);
			recImpl.indicateUpdateComplete(_updateList);
		}

	}

	@SuppressWarnings("unused")
	private void oldParseUpdate(SSLMsg message, RTRecordImplEx recImpl) {
		if (recImpl.dataType() == UTF8Record) {
			oldParseUtf8Update(message, recImpl);
		}
		else {
			oldParseMFUpdate(message, recImpl);
		}
	}

	@SuppressWarnings("unused")
	private void oldParseMFUpdate(SSLMsg message, RTRecordImplEx recImpl) {

		StringTokenizer tok = null;
		String fidId = null;
		String mfValue = null;

		String mfMessage = new String(message.data, 0, message.dataLength);
		Integer mfOpcode;

		mfOpcode = new Integer (mfMessage.substring(1, 4)); // The first 4 bytes are the opcode and STX

		// process the opcode
		switch (mfOpcode.intValue()) {
			case Close_Record :
				recImpl.indicateCloseTick();
				break;
			case Update_Record :
				recImpl.indicateUpdateTick();
				break;
			case Correct_Record :
				recImpl.indicateCorrectionTick();
				break;
		}

		tok = oldParseMFHeader( mfMessage, mfOpcode.intValue() );

		int tokenCount = tok.countTokens();
		while (--tokenCount >= 0) {

			fidId = tok.nextToken(_US); // get the fid id token
			int fid = Integer.parseInt(fidId.substring(1, fidId.length()));
			FidDefinition def = _pservice.fidDb().fidDef(new Integer(fid));
			mfValue = tok.nextToken(_RS);
			if (mfValue.endsWith(_FS)) {
				// drop the leading separator and the trailing FS
				mfValue = mfValue.substring(1, mfValue.length()-1);
			}
			else {
				mfValue = mfValue.substring(1, mfValue.length());
			}

			if (def != null) {
				RTField fieldObj = recImpl.field( fid ); // try to use existing field object
				if (fieldObj != null) {
					try {
						fieldObj.set(mfValue);
					}
					catch (Exception e) {
						System.err.println("Exception occured in process marketfeed item update for item " + message.itemName + " for fid " + fid + " due to " + e.toString()) ;
					}
					_updateList.putField(fieldObj);
				}
			}
		}
	}

	private void oldParseUtf8Update(SSLMsg message, RTRecordImplEx recImpl) {
		short fid = 0;
		try {
			// wrap an inputstream around the buffer
			SSLInputStream reader = new SSLInputStream(message.data, 0, message.dataLength);

			// skip field count
			reader.readByte();

			byte updateTypeIndicator = reader.readByte();
			// skip filler byte
			reader.readByte();

			// process the opcode
			switch (updateTypeIndicator) {
				case URUpdate:
				case URUpdateVnosync:
					recImpl.indicateUpdateTick();
					break;
				case URUpdateClose:
					recImpl.indicateCloseTick();
					break;
				case URUpdateCorrection:
					recImpl.indicateCorrectionTick();
					break;
				default:
					recImpl.indicateUpdateTick();
					break;
			}

			RTField fieldObj;

			while (reader.available() > 2) {
				fid = reader.readShort();
				FidDefinition def = _pservice.fidDb().fidDef(new Integer(fid));
				if (def != null) {
					fieldObj = recImpl.field( fid); // try to reuse existing field object
					if (fieldObj != null) {
						try {
							ensureCharCapacity(fieldObj.length());
							int length = reader.readUTF8Field( _charArray);
							synchronized (_charArray) {
								fieldObj.set(length, _charArray);
							}
							_updateList.putField(fieldObj);
						}
						catch (Exception e) {
							System.err.println("Exception " + e.toString() + " occured in process UTF8 item image for item " + recImpl.symbol() + " for fid " + fid + " due to " + e.toString()) ;
							//attempt to recover:
							try {
								reader.reset();
								fieldObj.set(reader.readUTF8RecordString().toCharArray());
								recImpl.putField(fieldObj);
							}
							catch (Exception e2) {
								System.err.println("Failed again due to " + e2.toString()) ;
							}
						}
					}
					else {
						reader.readUTF8RecordString();
					}
				}
				else {
					reader.readUTF8RecordString();
				}
			}
		} catch (Exception e) {
			System.err.println("Exception occured in process UTF8 item update for item " + message.itemName + " for fid " + fid + " due to " + e.toString()) ;
		}
	}

	/**
	 * Maps the item's statusState to a record change: 0 clears stale, 1 sets stale, 2 and 3
	 * release the request and close the item on the connection, and 4 passes info text only for
	 * event type 10. Other states, and items not in the cache, change nothing.
	 */
	protected void processItemStatus(SSLMsg message) {
		String itemName = message.itemName;
		RTRecordImplEx recImpl = _pservice.service().rtRecordImplEx(itemName);
		String text = message.text;

		if (recImpl == null) {
			return;
		}

		switch (message.statusState) {
			case 0:
				recImpl.indicateNotStale(text);
				break;

			case 1:
				recImpl.indicateStale(text);
				break;

			case 2:
				// State 2 closes the sink with the snapshot or realtime record type, matching the
				// service mode, then lets the request queue handle the record under the service
				// lock; unlike state 3, the record stays in the cache.
				recImpl.setRequested(false);
				if (_pservice._snapshot) {
					_pservice._connection.sapiClientConnection().sinkClose(_pservice.name(), itemName, _pservice._connection.sapiClientConnection().SNAP_RECORD);
				}
				else {
					_pservice._connection.sapiClientConnection().sinkClose(_pservice.name(), itemName, _pservice._connection.sapiClientConnection().RT_RECORD);
				}

				synchronized (_pservice.service()) { //modifies some internal data of the RTServiceProxy
					_pservice._recordRequestQueue.processClosedRecoverableStatus(recImpl, text);
				}
				break;

			case 3:
				// State 3 makes the record inactive, completes its request and removes it from the
				// cache, all inside the same service lock that processMessage takes for images.
				recImpl.setRequested(false);
				if (_pservice._snapshot) {
					_pservice._connection.sapiClientConnection().sinkClose(_pservice.name(), itemName, _pservice._connection.sapiClientConnection().SNAP_RECORD);
				}
				else {
					_pservice._connection.sapiClientConnection().sinkClose(_pservice.name(), itemName, _pservice._connection.sapiClientConnection().RT_RECORD);
				}

				synchronized (_pservice.service()) { //modifies some internal data of the RTServiceProxy
					recImpl.indicateInactive(text);
					_pservice.completeRequest(recImpl);
					_pservice._service.removeRTRecordImpl(recImpl.symbol());
				}
				break;

			case 4:
				// Event types 8, 9, 11 and 12 can also carry state 4, but only type 10 passes its
				// text on as info.
				if (message.eventType == 10) {
					recImpl.indicateInfo(text);
					}
				break;
		}
	}

	/**
	 * Applies a group status to each record in the group, with the same per-state actions as
	 * processItemStatus. Records in the request queue's recovery table are skipped, and state 4
	 * passes info only for event type 5. Nothing happens while the service itself is stale or when
	 * the group is unknown.
	 */
	protected void processGroupStatus(SSLMsg message) {
		byte groupState = message.statusState;
		long group = message.group;
		String text = message.text;

		if (_pservice.service().stale()) {
			// ignore all requests
			return;
		}
		// loop through each record in the sync group
		Vector records = _pservice.service().getGroup( group);
		// Iterating a copy keeps the loop's indexes fixed even if the handlers below, such as
		// removeRTRecordImpl in state 3, change the service's group vector.
		Vector vecRecords = new Vector();
		if (records != null) {
			for (int i = 0; i < records.size(); i++) {
				vecRecords.addElement( records.elementAt(i));
			}
			RTRecordImplEx recImpl;
			for (int i = 0; i < vecRecords.size(); i++) {
				recImpl = (RTRecordImplEx)vecRecords.elementAt(i);
				// Counter 2 is bumped once per member, so a group status covering 50 records
				// counts as 50 status messages.
				if (_pservice._traceMessageRate > 0) _pservice._cacheMessageStats.processMessage(2);
				if (_pservice._recordRequestQueue._recovery.containsKey(recImpl.symbol())) {
				// skip the recovery
					continue;
				}

				switch (groupState) {
					case 0:
						recImpl.indicateNotStale(text);
						break;

					case 1:
						recImpl.indicateStale(text);
						break;

					case 2:
						recImpl.setRequested(false);
						if (_pservice._snapshot) {
							_pservice._connection.sapiClientConnection().sinkClose(_pservice.name(), recImpl.symbol(), _pservice._connection.sapiClientConnection().SNAP_RECORD);
						}
						else {
							_pservice._connection.sapiClientConnection().sinkClose(_pservice.name(), recImpl.symbol(), _pservice._connection.sapiClientConnection().RT_RECORD);
						}

						synchronized( _pservice.service() ) { //modifies the RTServiceProxy
							_pservice._recordRequestQueue.processClosedRecoverableStatus(recImpl, text);
						}
						break;

					case 3:
						recImpl.setRequested(false);
						if (_pservice._snapshot) {
							_pservice._connection.sapiClientConnection().sinkClose(_pservice.name(), recImpl.symbol(), _pservice._connection.sapiClientConnection().SNAP_RECORD);
						}
						else {
							_pservice._connection.sapiClientConnection().sinkClose(_pservice.name(), recImpl.symbol(), _pservice._connection.sapiClientConnection().RT_RECORD);
						}

						synchronized( _pservice.service() ) { //modifies the RTServiceProxy
							recImpl.indicateInactive(text);
							_pservice.completeRequest(recImpl);
							_pservice._service.removeRTRecordImpl(recImpl.symbol());
						}
						break;
					case 4:
						if (message.eventType == 5) {
							recImpl.indicateInfo(text);
							}
						break;
				}
			}
		}
	}

	/**
	 * Before an update overwrites a field, its stored value and count are pushed into the field
	 * named by its ripple definition, and that field pushes its own old value further on; then the
	 * new bytes or enumeration are written. For a chain A to B to C holding 4, 3 and 2, an update
	 * of A to 5 leaves C at 3, B at 4 and A at 5. Only ripple targets the record already holds are
	 * touched, and each goes into _updateList.
	 */
	private void setFieldInfo(RTRecord recImpl, RTField fieldObj, byte [] data, int pos, int left, int enumValue, String enumMetaData) {

		FidDefinition def = fieldObj.rippleDefinition();

		if (def != null) {
			RTField rippleFieldObj = recImpl.field( def.fid()); // try to use existing field object

			if (rippleFieldObj != null) {
				_updateList.putField(rippleFieldObj);
				// For an enumerated source, its numeric enumeration travels to the target along
				// with the stored chars.
				if( fieldObj.type() == 6 ) {
					setWithRipple(recImpl, rippleFieldObj, fieldObj.storedValue(), fieldObj.count(), ((RTEnumeratedField)fieldObj).enumeratedValue());
				}
				else {
					setWithRipple(recImpl, rippleFieldObj, fieldObj.storedValue(), fieldObj.count(), 0);
				}
			}
		}
		if( fieldObj.type() == 6 ) {
			 ((RTEnumeratedField)fieldObj).setEnumeration( enumValue, enumMetaData );
		}
		else {
			fieldObj.set(data, pos, left);
		}
	}

	/**
	 * Recursive step of the ripple: first passes this field's current value on to its own ripple
	 * target, then overwrites this field with the chars, count and enumeration passed in.
	 * Recursion stops at a field with no ripple definition or whose target the record lacks.
	 */
	private void setWithRipple(RTRecord recImpl, RTField fieldObj, char [] charArray, int length, int enumValue) {

		FidDefinition def = fieldObj.rippleDefinition();
		if (def != null) {
			RTField rippleFieldObj = recImpl.field( def.fid()); // try to use existing field object
			if (rippleFieldObj != null) {
				_updateList.putField(rippleFieldObj);
				if( fieldObj.type() == 6 ) {
					setWithRipple(recImpl, rippleFieldObj, fieldObj.storedValue(), fieldObj.count(), ((RTEnumeratedField)fieldObj).enumeratedValue());
				}
				else {
					setWithRipple(recImpl, rippleFieldObj, fieldObj.storedValue(), fieldObj.count(), 0);
				}
			}
		}
		if( fieldObj.type() == 6) {
			((RTEnumeratedField)fieldObj).setEnumeratedValue(enumValue);
		}
		// The char copy runs for every type, so an enumerated target gets both the number set
		// above and the source's text.
		fieldObj.set(length, charArray);
	}

	protected void processGroupMerge(SSLMsg message) {
		long sourceGroupId = message.group;
		long destGroupId = message.group2;

		// The service owns the group tables; group is passed as the source id and group2 as the
		// destination id.
		_pservice.service().groupMerge(sourceGroupId, destGroupId);
	}

	protected void processChangeGroup(SSLMsg message) {
		String itemName = message.itemName;
		RTRecordImplEx recImpl = _pservice.service().rtRecordImplEx(itemName);

		// Unknown items are ignored; known ones move between groups with the same remove,
		// setGroup, add order used when an image arrives.
		if (recImpl != null) {
			_pservice.service().removeRecordFromGroups(recImpl);
			recImpl.setGroup(message.group); // setGroup also is used when the group of a record changes.
			_pservice.service().addRecordToGroups(recImpl);
		}
	}

	/**
	 * Grows the shared scratch buffer to at least length chars. A buffer that is already big
	 * enough is kept, and growth allocates exactly length, so a request for 300 chars against the
	 * initial 256-char buffer replaces it with a 300-char one.
	 */
	void ensureCharCapacity(int length) {
		synchronized ( _charArray) {
			if ( _charArray != null  &&   _charArray.length >= length) {
				// sufficient array already exists
				return;
			}
			else {
				// make a bigger array.
				_charArray = new char[length];
				return;
			}
		}

	}

	void cleanup() {
		// Drops the parser's reference to the scratch buffer.
		_charArray = null;
	}


/***************** Static Definitions ****************/

	static final byte[] _rs = {0x1E};
	static final byte[] _us = {0x1F};
	static final byte[] _fs = {0x1C};
	static final byte[] _gs = {0x1D};
	/**
	 * One-character delimiter strings built from the byte arrays above, for the StringTokenizer
	 * parsing in this class.
	 */
	static final String _RS = new String(_rs);
	static final String _US = new String(_us);
	static final String _GS = new String(_gs);
	static final String _FS = new String(_fs);
	/**
	 * Scratch buffer for UTF-8 field reads; it starts at 256 chars and is replaced with a larger
	 * one by ensureCharCapacity.
	 */
	char [] _charArray = new char[256];

	/**
	 * Compared with the message opcode; in setFromMFBuffer the close, update and correct values
	 * choose the tick indicator.
	 */
	static final int Record_Response = 340;
	static final int Update_Record = 316;
	static final int Correct_Record =317;
	static final int Close_Record =312;
	static final int Verify_Record = 318;

	/**
	 * Compared with message.dataTypeFormat and the record's data type, and set as the record's
	 * data type.
	 */
	static final short MarketFeed = 2;
	static final short UTF8Record = 3;

	//update record sub-types:
	static final byte ImageResponse = 1;
	static final byte ImageVsync = 2;
	/**
	 * Compared with the update type indicator byte of a UTF-8 update; any value not listed is
	 * treated as an ordinary update tick.
	 */
	static final byte URUpdate = 3;
	static final byte URUpdateVnosync = 4;
	static final byte URUpdateClose = 5;
	static final byte URUpdateCorrection = 6;

/***************** Instance fields *****************/

	/**
	 * SSLProxyRTRecordService that this parser is associated with
	 */
	protected SSLProxyRTRecordService           _pservice;

	/**
	 * RTFieldUpdateList reused by this message parser
	 */
	protected RTFieldUpdateList _updateList = new RTFieldUpdateList();

}
