/*
 * Reads a TIB field dictionary from files named in configuration and returns it as a TibFidDb.
 * getFidDb picks the reader by type: MFEED reads a field file and an enum file, and QFORM reads a
 * named field file from a configured directory. Both paths first load the file into TibMsg's
 * static dictionary, then build a TibFidDb whose load() copies definitions out of it. Any other
 * type returns null.
 */
package com.selnono.sfc.tib.util;

import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.util.impl.FidDbException;
import com.selnono.sfc.util.impl.FidDbProvider;
import com.selnono.tibmsg.TibException;
import com.selnono.tibmsg.TibMsg;
import com.selnono.tibmsg.TibMsgEnv;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

/**
 * Reads Fid Definitions for Tib from a file.
 */
public class TibMsgFileFidDbProvider implements FidDbProvider
{
	protected ObjectId _instanceId;
	protected ConfigDb _configDb;

	/**
	 * @param instanceId instance ID
	 * @param configDb ConfigDb instance
	 */
	public TibMsgFileFidDbProvider(ObjectId instanceId, ConfigDb configDb)
	{
		_configDb = configDb;
		_instanceId = instanceId;
	}

	/**
	 * @param type FidDbType
	 * @return FidDb instance, or null if a FidDb cannot be found with the given type
	 */
	public FidDb getFidDb(FidDbType type) throws FidDbException
	{
		if (type == FidDbType.MFEED)
		{
			Trace.log(_instanceId, 1, "Reading "+type+" Data Dictionary from file");

			TibFidDb fidDb = null;
			// The config variables fid_file_path and enum_file_path override these default paths.
			String path = _configDb.variable(_instanceId, "fid_file_path","/var/triarch/appendix_a").toString();
			String enumTypePath = _configDb.variable(_instanceId, "enum_file_path","/var/triarch/enumtype.def").toString();

			try
			{
				// A read failure is logged and rethrown as a FidDbException, so no TibFidDb is
				// returned for it.
				TibMsg.ReadMfeedDictionary(path, enumTypePath);
			}
			catch (TibException e)
			{
				Trace.log(_instanceId, 1, "Error : Unable to read "+type+ " Data Dictionary from file.");
				throw new FidDbException(e);
			}

			fidDb = new TibFidDb(type);
			// load() checks that TibMsg now holds MFEED fids and sets error text on the TibFidDb
			// if it does not, rather than throwing.
			fidDb.load();
			return fidDb;

		}
		else if (type == FidDbType.QFORM)
		{
			Trace.log(_instanceId, 1, "Reading " +type+ " Data Dictionary from file");

			String sslFilePath = null;
			String sslFileName = null;

			sslFilePath = _configDb.variable(_instanceId, "cfile_path", "/var/tib/tssdict").toString();
			sslFileName = _configDb.variable(_instanceId, "tss_fields_name", "tss_fields.cf").toString();

			TibMsgEnv tibMsgEnv = new TibMsgEnv();
			// The directory goes into the environment under cfile_path, while ReadDataDictionary
			// gets only the file name.
			tibMsgEnv.setEnv("cfile_path", sslFilePath);

			TibFidDb fidDb = null;

			try
			{
				TibMsg.ReadDataDictionary(sslFileName, tibMsgEnv);
			}
			catch (TibException e)
			{
				Trace.log(_instanceId, 1, "Error : Unable to read "+type+ " Data Dictionary from file.");
				throw new FidDbException(e);
			}

			fidDb = new TibFidDb(type);
			// As on the MFEED path, an empty TibMsg dictionary leaves error text on the returned
			// object instead of raising an exception.
			fidDb.load();
			return fidDb;
		}
		else
			return null;
	}

}
