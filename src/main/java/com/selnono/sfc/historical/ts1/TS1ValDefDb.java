package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.historical.TSValDefDbImpl;
import com.selnono.sfc.historical.general.TimeSeriesFidDef;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.RTAlphanumericField;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.SnapRecordClient;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.Trace;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

/**
 * Builds field definitions from a chain of records. Each record holds definition lines plus the
 * RIC of the next record. Completion is reached when no subscribed record is left pending.
 */
public class TS1ValDefDb extends TSValDefDbImpl
implements SnapRecordClient {
	/**	service being used. */
	RTRecordService _service;

	/** the list of value definition records. */
	Vector _recList;

	/** the list of RICs to get value definitions from. */
	Vector _ricList;

	/**
	 * the data definition complete command that gets passed to clients.
	 */
	protected TSValDefDbCmd _completeCmd;

	/**	notifier of clients. */
	ClientNotifier _notifier;

	/**
	 * the data definition update command that gets passed to clients.
	 */
	protected TSValDefDbCmd _updateCmd;

	/** List of rics to load value definitions from. */
	static final String[] RicList = {
	"QQCN", "QQCO", "QQCP", "QQCQ", "QQOA",
	"QQOB", "QQOC", "QQOD", "QQOE", "QQOF",
	"QQOG", "QQOH", "QQOI", "QQOJ", "QQOK",
	"QQOL", "QQOM", "QQCM", "QQTA", "QQTB",
	"QQTC", "QQTD", "QQTE", "QQTF", "QQTG",
	"QQTH" };

	/**
	 * Constructs a TS1ValDefDb object from a given service.
	 *
	 * @param serv the RTRecordService the TS1ValDefDb is constructed from.
	 */
	public TS1ValDefDb(RTRecordService serv) {
		// Fields must all be set before loadFromService, because records that are already synced
		// are processed during the load.
		_service = serv;
		_recList = new Vector();
		_ricList = new Vector(30);
		for (int i = 0; i < RicList.length; i++)
			_ricList.addElement(RicList[i]);
		_notifier = new ClientNotifier();
		_completeCmd = new TSValDefDbCmd(this, TSValDefDbCmd.SyncCmd);
		_updateCmd = new TSValDefDbCmd(this, TSValDefDbCmd.UpdateCmd);

		// load from service.
		loadFromService();
	}

	/**
	 * Adds a client to the TS1ValueDefinitionService.
	 */
	public void addClient(TSValDefDbClient client) {
		_notifier.addClient(client);
	}

	/**
	 * Adds a definition record by RIC for processing.
	 *
	 * @param ric name
	 */
	void addRecord(String ric) {
		// The service must be an RTRecordServiceImplEx, otherwise this cast fails.
		RTRecord rec =
		((RTRecordServiceImplEx)_service).rtRecord(ric, false);
		// A record that already has data is parsed at once and never joins _recList. An inactive
		// record only sets the error text and does not hold back completion.
		if (rec.active()) {
			// If it is already synced then process it.
			if (rec.hasData())
				processRecordSync(rec);
			else if (! rec.hasClient(this)) {
				rec.addClient(this);
				_recList.addElement(rec);
			}
		} else
			_errorText = "Error loading TS1FID_Rics: " + ric;
	}

	/**
	 * Ends participation in TSValue Definition service.
	 */
	public void cleanup() {
		_ricList = null;
		if (_recList != null) {
			while (_recList.size() > 0) {
				removeRecord((RTRecord)_recList.elementAt(0));
			}

			_recList = null;
		}

		_complete = false;
		_notifier = null;
		// Clearing the shared field lets the next TS1TimeSeriesService build a new database.
		TS1TimeSeriesService._tsFidDb = null;
	}

	/**
	 * Removes a client from the TSValueDefinition service.  If the
	 * number of clients goes to 0..the service is released.
	 */
	public void dropClient(TSValDefDbClient client) {
		// Removing the last client releases the whole database.
		_notifier.dropClient(client);
		if (_notifier.count() == 0)
			cleanup();
	}

	/**
	 * Checks if a client is using this TSValDefDb.
	 *
	 * @param client to check for.
	 * @return true if client exists.
	 */
	public boolean hasClient(TSValDefDbClient client) {
		if (_notifier == null)
			return false;

		return _notifier.hasClient(client);
	}

	/**
	 * Indicates that the synchronization command has been processed.
	 */
	public void indicateComplete() {
		_notifier.notifyClients(_completeCmd);
	}

	/**
	 * Indicates that an update command has been processed.
	 */
	public void indicateUpdate() {
		_notifier.notifyClients(_updateCmd);
	}

	/**
	 * Loads from the realtime record service.
	 */
	void loadFromService() {
		// Add in hard coded contributor id
		addDef(new TimeSeriesFidDef(493, "CCODE",
                "Contribitor ID", 0, 9, 4, false));

		for (int i = 0; i < RicList.length; i++)
			addRecord(RicList[i]);

		// Even if no records are loaded it must be marked complete
		// for others acting on this TSFidDb.
		if (_recList.size() == 0) {
			// When every record was handled at once or was inactive, no sync will ever arrive, so
			// completion is set here.
			_complete = true;
		}
	}

	/**
	 * Parses a TS1 value definition record line into a TimeSeriesFidDef
	 * object.
	 *
	 * @param line the line to parse.
	 */
	TimeSeriesFidDef parseTS1FidLine(String line)
	throws IOException {
		// The line holds, in order: fid, description, fid name, type, format, category, and the
		// instrument flag. A fid of 0, including a first token that is not a number, yields null.
		TimeSeriesFidDef def = null;

		int fid;
		String fidName;
		String description;
		int type;
		int category;
		int format;
		boolean isInstrument;

		StreamTokenizer st = null;

		// First try normal streamtokenizer mode. A null pointer
		// exception indicates that the line contains a double quote;
		// in that case parse it again treating quotes for fid 368 as
		// ordinary characters.
		try {
			st = new StreamTokenizer(new StringReader(line));
			st.quoteChar('\"');
			st.parseNumbers();

			st.nextToken();
			fid = (int)st.nval;
			if (fid == 0) {
				return null;
			}

			st.nextToken();
			description = st.sval;

			st.nextToken();
			fidName = st.sval;

			st.nextToken();
			String typeString = st.sval;
			// Unrecognised codes fall back to type 9, format 4 and category 10.
			if (typeString.equals("LT"))
				type = 3;
			else if (typeString.equals("HI"))
				type = 1;
			else if (typeString.equals("LO"))
				type = 2;
			else if (typeString.equals("OP"))
				type = 4;
			else if (typeString.equals("SM"))
				type = 5;
			else if (typeString.equals("AV"))
				type = 6;
			else if (typeString.equals("TK"))
				type = 7;
			else if (typeString.equals("NO"))
				type = 0;
			else if (typeString.equals("LI"))
				type = 8;
			else
				type = 9;

			st.nextToken();
			String formatString = st.sval;
			if (formatString.equals("LN"))
				format = 0;
			else if (formatString.equals("PT"))
				format = 1;
			else if (formatString.equals("FT"))
				format = 2;
			else if (formatString.equals("LF"))
				format = 3;
			else format = 4;

			st.nextToken();
			String categoryString = st.sval;
			if (categoryString.equals("PR"))
				category = 0;
			else if (categoryString.equals("YD"))
				category = 1;
			else if (categoryString.equals("NO"))
				category = 2;
			else if (categoryString.equals("VO"))
				category = 3;
			else if (categoryString.equals("OI"))
				category = 4;
			else if (categoryString.equals("ST"))
				category = 5;
			else if (categoryString.equals("NB"))
				category = 6;
			else if (categoryString.equals("FR"))
				category = 7;
			else if (categoryString.equals("PY"))
				category = 8;
			else category = 10;

			st.nextToken();
			String instrumentFlag = st.sval;
			// Any flag other than "Y" means not an instrument.
			isInstrument = instrumentFlag.equals("Y");

			def = new TimeSeriesFidDef( fid, fidName, description, type, 
			category, format, isInstrument);
		} catch (NullPointerException e) {
			// A NullPointerException comes from a missing or non-word token. For any fid other
			// than 368 this retry parses exactly as the first pass did, so the exception is thrown
			// again to the caller.
			st = new StreamTokenizer(new StringReader(line));
			st.quoteChar('\"');
			st.parseNumbers();

			st.nextToken();
			fid = (int)st.nval;
			if (fid == 0) {
				return null;
			}

			st.nextToken();
			if (fid == 368)
				st.ordinaryChar('\"');
			description = st.sval;

			st.nextToken();
			fidName = st.sval;

			// For fid 368 quotes are read as single-character tokens, so one extra token is
			// skipped before the type.
			if (fid == 368)
				st.nextToken();
			st.nextToken();
			String typeString = st.sval;
			if (typeString.equals("LT"))
				type = 3;
			else if (typeString.equals("HI"))
				type = 1;
			else if (typeString.equals("LO"))
				type = 2;
			else if (typeString.equals("OP"))
				type = 4;
			else if (typeString.equals("SM"))
				type = 5;
			else if (typeString.equals("AV"))
				type = 6;
			else if (typeString.equals("TK"))
				type = 7;
			else if (typeString.equals("NO"))
				type = 0;
			else if (typeString.equals("LI"))
				type = 8;
			else
				type = 9;

			st.nextToken();
			String formatString = st.sval;
			if (formatString.equals("LN"))
				format = 0;
			else if (formatString.equals("PT"))
				format = 1;
			else if (formatString.equals("FT"))
				format = 2;
			else if (formatString.equals("LF"))
				format = 3;
			else format = 4;

			st.nextToken();
			String categoryString = st.sval;
			if (categoryString.equals("PR"))
				category = 0;
			else if (categoryString.equals("YD"))
				category = 1;
			else if (categoryString.equals("NO"))
				category = 2;
			else if (categoryString.equals("VO"))
				category = 3;
			else if (categoryString.equals("OI"))
				category = 4;
			else if (categoryString.equals("ST"))
				category = 5;
			else if (categoryString.equals("NB"))
				category = 6;
			else if (categoryString.equals("FR"))
				category = 7;
			else if (categoryString.equals("PY"))
				category = 8;
			else category = 10;

			st.nextToken();
			String instrumentFlag = st.sval;
			isInstrument = instrumentFlag.equals("Y");

			def = new TimeSeriesFidDef( fid, fidName, description, type, 
			category, format, isInstrument);
		}
		return def;
	}

	/**
	 * Indicates that the record is inactive.
	 *
	 * @param rec the record used.
	 */
	public void processRecordInactive(RTRecord rec) {
		removeRecord(rec);
		Trace.log(_service.name(), 3,
		"TS1ValDefDb record " + rec.symbol() + " is inactive.");
	}

	/**
	 * Indicates that informational message from the record object.
	 *
	 * @param	record the record object used.
	 */
	public void processRecordInfo(RTRecord record) {
	}

	/**
	 * The RTRecord synchronization command.
	 */
	public void processRecordSync(RTRecord rec) {
		// If ROW64_3 has fid N, fields N to N+8 hold definition lines and field N+9 holds the next
		// RIC. A record without ROW64_3 is dropped.
		RTField f = rec.fieldByName("ROW64_3");
		if (f == null) {
			removeRecord(rec);
			Trace.log(_service.name(), 3,
			"TS1ValDefDb record " + rec.symbol() + " is missing ROW64_3.");
			return;
		}

		int f0 = f.fid();

		for (int i = f0; i < f0+9; i++) {
			RTAlphanumericField ff = rec.alphanumeric(i);
			if (ff != null) {
				TimeSeriesFidDef def = null;
				try {
					def = parseTS1FidLine(ff.string());
				} catch(IOException | NullPointerException e) {
					Trace.log(_service.name(), 3,
					"Could not parse field " + 
					ff.name() + " of TS1ValDefDb record " +
					rec.symbol());
					continue;
				}

				if (def == null)
					continue;

				// The first definition for a fid is kept, so the CCODE definition added in
				// loadFromService overrides any record line with fid 493.
				TimeSeriesFidDef defCheck = defById(def.fid());
				if (defCheck == null)
					addDef(def);

			} else
				Trace.log(_service.name(), 3,
				"TS1ValDefDb record " + rec.symbol() +
				" is missing field " + i);
		}

		RTAlphanumericField ff = rec.alphanumeric(f0 + 9);
		if (ff != null) {
			// The first character is dropped before trimming; an empty field names no RIC.
			String ric = (ff.string().length() > 0) ? ff.string().substring(1).trim() : "";
			// Known RICs are not followed again, which stops the chain from looping back on
			// itself.
			if (! _ricList.contains(ric) &&
			! ric.equals("")) {
				_ricList.addElement(ric);
				addRecord(ric);
			}
		}

		// For a record processed straight from addRecord this does nothing, because it was never
		// subscribed.
		removeRecord(rec);
	}

	/**
	 *  Removes a record from the ValueDefinition database.
	 */
	void removeRecord(RTRecord rec) {
		// Each removal sends an update. The database becomes complete when the pending list
		// empties.
		if (rec.hasClient(this)) {
			_recList.removeElement(rec);
			indicateUpdate();
			rec.dropClient(this);
			// A client reacting to the update may have dropped out and triggered cleanup, which
			// clears the notifier.
			if (_notifier == null)
				return;

			if (_recList.size() == 0) {
				_complete = true;
				indicateComplete();
			}
		}
	}
}
