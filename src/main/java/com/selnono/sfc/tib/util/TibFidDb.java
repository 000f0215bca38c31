package com.selnono.sfc.tib.util;

import com.selnono.sfc.realtime.FidDbImpl;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.tibmsg.TibException;
import com.selnono.tibmsg.TibMfeedDict;
import com.selnono.tibmsg.TibMfeedExtra;
import com.selnono.tibmsg.TibMsg;
import com.selnono.tibmsg.TibSassDict;
import com.selnono.utility.Trace;

import java.util.Enumeration;

/**
 * A specialized implementation of the FidDb interface which produces a custom
 * FidDb for the TIB API.
 */
public class TibFidDb extends FidDbImpl
{

	byte[] _appendix = null;

	protected String _url;
	protected int _dictType; // what kind of dictionary we are reading.

	public TibFidDb(FidDbType type)
	{
		super(type);
	}

	public static boolean isDictionaryLoaded(FidDbType type)
	{
		// This checks the dictionary TibMsg holds globally, not this instance. Types other than
		// MFEED and QFORM always report false.
		if (type == FidDbType.MFEED)
		{

			// check to see that there are valid mfeed definitions in TibMsg.
			if (TibMsg.GetMfeedDictNumFids() > 0)
				return true;
		}
		else if (type == FidDbType.QFORM)
		{

			// check to see that there are valid sass definitions in TibMsg.
			if (TibMsg.GetDataDictMaxFid() > 0)
				return true;
		}

		return false;

	}

	public void load()
	{
		//Have the appendix file (or whatever) been unpacked?

		if (_type == FidDbType.MFEED)
		{

			if (isDictionaryLoaded(_type))
				createFidDbFromMfeedDict();
			else
				setErrorText("Cannot create FidDb: TibMsg does not contain a Mfeed dictionary");
		}
		else if (_type == FidDbType.QFORM)
		{
			if (isDictionaryLoaded(_type))
				createFidDbFromSassDict();
			else
				setErrorText("Cannot create FidDb: TibMsg does not contain a Sass dictionary");
		}
		else
			setErrorText("Cannot create FidDb: Unknown dictionary type");

		// Without a dictionary in TibMsg the error set above stands.
		if (!isDictionaryLoaded(_type))
			return;
		_error = false;
		_complete = true;

	}

	public void load(byte[] dictionary)
	{

		TibMsg msg = new TibMsg();

		//Match up with what type of dictionary it is.
		try
		{
			// A null dictionary throws NullPointerException here.
			msg.UnPack(dictionary, 0, dictionary.length);

			//Unpack it.

			if (_type == FidDbType.MFEED)
			{
				Trace.log("TibFidDB::load()", 0, "Calling UnPackMfeedDictionary...");
				try
				{
					// Error 13 keeps the dictionary already loaded. Any other error removes it and
					// loads again with the older call, whose failure reaches the outer catch.
					TibMsg.UnPackMfeedDictionary2(msg);
				}
				catch (com.selnono.tibmsg.TibException tibEx)
				{
					switch (tibEx.error)
					{
						case 13: // dictionary already loaded
							Trace.log("TibFidDB::load()", 1, "Unpack on dictionary failed because TibMsg has a " + " loaded data dictionary...");
							break;
						default:
							TibMsg.RemoveMfeedDictionary();
							TibMsg.UnPackMfeedDictionary(msg);
							break;
					}
				}
				Trace.log("TibFidDB::load()", 0, "UnpackMfeedDictionary done.");
				// The definitions are built from TibMsg's global dictionary, not from the bytes
				// directly.
				load();
			}
			else if (_type == FidDbType.QFORM)
			{
				Trace.log("TibFidDB::load()", 0, "Calling UnPackDataDictionary...");
				TibMsg.UnPackDataDictionary(msg);
				Trace.log("TibFidDB::load()", 0, "UnpackDataDictionary done.");
				load();
			}
		}
		catch (com.selnono.tibmsg.TibException tibEx)
		{
			switch (tibEx.error)
			{
				case 13: // dictionary already loaded
					Trace.log("TibFidDB::load()", 1, "Unpack on dictionary failed because TibMsg has a" + " loaded  data dictionary...");
					break;
				default:
					setErrorText("Unable to unpack dictionary: " + tibEx.getMessage());
					break;
			}
		}

	}

	public int enumValue(int fid, String value)
	{
		// A null value gives -1 without asking TibMsg.
		if (value == null)
			return -1;

		return TibMsg.EnumValue2Index(fid, value);
	}

	public String expandedValue(int fid, int enumIndex)
	{
		return TibMsg.EnumIndex2Value(fid, enumIndex);
	}

	// ------------------- QFORM INTERNAL METHODS -----------------------

	protected void createFidDbFromSassDict()
	{

		// This is a Qform dictionary:
		com.selnono.tibmsg.TibSassDict[] _sass = TibMsg.GetDataDictionary();
		int n = TibMsg.GetDataDictMaxFid();

		// The bound is inclusive because n is the highest fid and the array is indexed by fid.
		// Gaps are null and skipped.
		for (int i = 0; i <= n; i++)
		{

			com.selnono.tibmsg.TibSassDict sassDef = _sass[i];

			if (sassDef == null)
				continue;

			FidDefinition def = null;

			def = createFidDefFromSassDictionaryEntry(i, sassDef);

			if (def != null)
				addFidDefinition(def);
		}
	}

	protected FidDefinition createFidDefFromSassDictionaryEntry(int fid, TibSassDict sassDict)
	{

		String fname = null;
		String longFname = null;
		int size = 0;
		int displaySize = 0;
		int fieldType = 0;
		int rippleFid = 0; // Qform has no ripple fields
		FidDefinition rippleDef = null;

		fname = sassDict.fname;
		size = sassDict.fsize;
		fieldType = sassDict.ftype;
		boolean partial = sassDict.partial;

		//--- Try to match TSS naming conventions with ESC equivalents and set the long fname.

		if (fname.equals("PROD_PERM"))
			fname = "PROD_CATG";

		longFname = fname;

		// The bound keeps the type a valid index into both lookup tables.
		if ((fieldType >= 0) && (fieldType < TSS_MAX_TYPES))
		{

			// Strings keep the dictionary size plus the table minimum, which is 0. Every other
			// type gets a fixed width, for example TSS_PRICE (6) gives size 17 and type 4.
			if (fieldType == TSS_STRING)     // strings have a size which equals
				size = size + sslFieldLengthMap[TSS_STRING]; // their real size + min size...
			else
				size = sslFieldLengthMap[fieldType];

			displaySize = size;
			fieldType = sslFieldTypeMap[fieldType];

			FidDefinition def = new FidDefinition(size, displaySize, fieldType, fid, fname, longFname, rippleFid, rippleDef);
			return def;

		}
		else
		{

			// field is not known!
			setErrorText("createFidDefFromSassDictionaryEntry: error: unknown tib field type: " + fieldType);
			Trace.log("TibFidDB::createFidDefFromSassDictionaryEntry()", 3, _errorText);
			// A null result is skipped by the caller, so an unknown type drops only that field.
			return null;
		}
	}

	// ------------------- MFEED INTERNAL METHODS -----------------------

	protected void createFidDbFromMfeedDict()
	{

		//MFEED APPENDIX
		TibMfeedDict mfeedDefs[] = TibMsg.GetMfeedDictionary();
		TibMfeedExtra[] mfeedExtraDefs = TibMsg.GetMfeedExtra();
		int numFids = TibMsg.GetMfeedDictNumFids();
		int posFids = TibMsg.GetMfeedDictPosFids();

		// The bound is inclusive. Extra entries, when present, are indexed in step with the
		// definitions.
		for (int i = 0; i <= numFids; i++)
		{

			TibMfeedDict mfeedDef = mfeedDefs[i];
			TibMfeedExtra mfeedExtra = null;

			if (mfeedExtraDefs != null)
				mfeedExtra = mfeedExtraDefs[i];

			if (mfeedDef == null)
				continue;

			FidDefinition def = null;

			// For mfeed fids, the "index" (NOT THE MFEED FIELD ORDER)
			// reported by the mfeed dictionary parser will distinguish positive
			// and negative fids....  The following mapping only works if
			// we know the highest positive fid.

			int fid = i;

			// Indexes above the highest positive fid become negative fids: with posFids 100, index
			// 101 gives fid -1 and index 105 gives fid -5.
			if (i > posFids)
				fid = posFids - i;

			def = createFidDefFromMfeedDictionaryEntry(fid, mfeedDef, mfeedExtra, posFids);

			if (def != null)
				addFidDefinition(def);
		}

		buildRippleFields();
	}

	protected FidDefinition createFidDefFromMfeedDictionaryEntry(int fid, TibMfeedDict mfeedDict, TibMfeedExtra mfeedExtra, int highestFid)
	{
		String fname = mfeedDict.fname;
		int size = mfeedDict.fsize;
		int fieldType = mfeedDict.ftype;
		int fhint = mfeedDict.fhint;
		// The ripple index uses the same scheme and is converted below: with highestFid 100, a
		// rippleInd of 103 gives -3. Zero means no ripple.
		int rippleFid = mfeedDict.rippleInd;
		int displaySize = 0;

		String longFname = fname;

		if (mfeedExtra != null)
			longFname = mfeedExtra.longFname;

		// Map the MFEED field hint or field type to a FidDb field type.

		if (rippleFid != 0 && rippleFid > highestFid)
			rippleFid = highestFid - rippleFid;

		FidDefinition rippleFidDef = null; // will be comp'd later...

		// Field hints win over the stored field type.
		if (fhint == 258)
			fieldType = 3;
		else if (fhint == 259)
			fieldType = 7;
		else if (fhint == 260)
			fieldType = 0;
		else if (fhint == 261)
			fieldType = 6;
		else if (fieldType == 2)
		{
			// byte fields with a size of 256 or more get their own field type.
			if (size >= 256)
				fieldType = 9;
			else
				fieldType = 5;
		}
		else if (fieldType == 6 || fieldType == 5)
		{

			// Size comes from the extra entry when there is one, or else is fixed at 15. The
			// warning is logged only once per instance.
			fieldType = 1;
			if (mfeedExtra != null)
				size = mfeedExtra.stringSize;
			else
			{
				if (_intMsgLogged == false)
				{
					Trace.log("TibFidDB::createFidDefFromMfeedDictionaryEntry()", 2, "Size information unavailable for <" + fname + "> Setting max size of 15");
					_intMsgLogged = true;
				}
				size = 15;
			}

		}
		else if (fieldType == 7)
		{
			if (mfeedExtra != null)
			{
				// An isInteger of 2 makes the field an integer; anything else makes it a real.
				// Without extra data the size is 17, warned once.
				if (mfeedExtra.isInteger == 2)
					fieldType = 1;
				else
					fieldType = 4;
				size = mfeedExtra.stringSize;
			}
			else
			{
				fieldType = 4;
				if (_realMsgLogged == false)
				{
					Trace.log("TibFidDB::createFidDefFromMfeedDictionaryEntry()", 2, "Size information unavailable for <" + fname + "> Setting max size of 17");
					_realMsgLogged = true;
				}
				size = 17;
			}

		}
		else
			fieldType = 8;

		// for now, just set the display size to be the size.
		displaySize = size;

		// fieldType is 6 here only through hint 261. Such fields take both sizes from the extra
		// entry.
		if (fieldType == TSS_PRICE && mfeedExtra != null)
		{
			size = mfeedExtra.stringSize;
			displaySize = mfeedExtra.expandedSize;
		}

		FidDefinition def = new FidDefinition(size, displaySize, fieldType, fid, fname, longFname, rippleFid, rippleFidDef);

		return def;

	}

	protected void buildRippleFields()
	{

		// Attach the ripple fields: each field with a ripple fid is linked to the
		// definition it ripples to, and that definition is marked as rippled to.

		FidDefinition fidDef;
		FidDefinition subFidDef;

		for (java.util.Enumeration e = _fids.elements(); e.hasMoreElements();)
		{

			fidDef = (FidDefinition) e.nextElement();

			// This must run after every definition has been added, since targets are looked up by
			// fid, which may be negative.
			if (fidDef.rippleFid() != 0)
			{

				subFidDef = fidDef((new Integer(fidDef.rippleFid())));
				fidDef.setRippleDefinition(subFidDef);
				if (subFidDef != null)
					subFidDef.setIsRippledTo(true);
			}
		}

	}

	protected boolean _intMsgLogged = false;
	protected boolean _realMsgLogged = false;

	//
	//	TibMsg FID Storage Types
	//	Qform types
	//
	public final static int TSS_INTEGER = 1;
	public final static int TSS_STRING = 2;
	public final static int TSS_DATE = 4;
	public final static int TSS_TIME = 5;
	public final static int TSS_PRICE = 6;
	public final static int TSS_BYTE = 7;
	public final static int TSS_FLOAT = 8;
	public final static int TSS_SHORT_INT = 9;
	public final static int TSS_DOUBLE = 10;
	public final static int TSS_DOUBLE_INT = 14;
	public final static int TSS_GROCERY = 15;
	public final static int TSS_SDATE = 16;
	public final static int TSS_STIME = 17;
	public final static int TSS_LONG = 18;
	public final static int TSS_U_SHORT = 19;
	public final static int TSS_U_LONG = 21;
	public final static int TSS_MAX_TYPES = 22;

	static int[] sslFieldLengthMap = new int[TSS_MAX_TYPES];

	static int[] sslFieldTypeMap = new int[TSS_MAX_TYPES];
	static
	{
		int i;

		// Types without their own entry (0, 3, 11, 12, 13, 20) default to length 10 and type 5.
		for (i = 0; i < TSS_MAX_TYPES; i++)
		{
			sslFieldLengthMap[i] = 10;
			sslFieldTypeMap[i] = 5;
		}
		sslFieldLengthMap[TSS_INTEGER] = 10;
		sslFieldLengthMap[TSS_STRING] = 0; // special case - no size set...
		sslFieldLengthMap[TSS_DATE] = 11;
		sslFieldLengthMap[TSS_TIME] = 11;
		sslFieldLengthMap[TSS_PRICE] = 17;
		sslFieldLengthMap[TSS_BYTE] = 1;
		sslFieldLengthMap[TSS_FLOAT] = 11;
		sslFieldLengthMap[TSS_SHORT_INT] = 7;
		sslFieldLengthMap[TSS_DOUBLE] = 15;
		sslFieldLengthMap[TSS_DOUBLE_INT] = 15;
		sslFieldLengthMap[TSS_GROCERY] = 17;
		sslFieldLengthMap[TSS_SDATE] = 11;
		sslFieldLengthMap[TSS_STIME] = 8;
		sslFieldLengthMap[TSS_LONG] = 10;
		sslFieldLengthMap[TSS_U_SHORT] = 6;
		sslFieldLengthMap[TSS_U_LONG] = 10;

		sslFieldTypeMap[TSS_INTEGER] = 1;
		sslFieldTypeMap[TSS_STRING] = 5;
		sslFieldTypeMap[TSS_DATE] = 3;
		sslFieldTypeMap[TSS_TIME] = 7;
		sslFieldTypeMap[TSS_PRICE] = 4;
		sslFieldTypeMap[TSS_BYTE] = 1;
		sslFieldTypeMap[TSS_FLOAT] = 4;
		sslFieldTypeMap[TSS_SHORT_INT] = 1;
		sslFieldTypeMap[TSS_DOUBLE] = 4;
		sslFieldTypeMap[TSS_DOUBLE_INT] = 1;
		sslFieldTypeMap[TSS_GROCERY] = 4;
		sslFieldTypeMap[TSS_SDATE] = 3;
		sslFieldTypeMap[TSS_STIME] = 7;
		sslFieldTypeMap[TSS_LONG] = 1;
		sslFieldTypeMap[TSS_U_SHORT] = 1;
		sslFieldTypeMap[TSS_U_LONG] = 1;
	}

}
