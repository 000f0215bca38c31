/*
 * Base for a record whose payload arrives spread over fourteen fields of a realtime record and is
 * packed into one byte array. Subclasses supply the realtime record and the complete and inactive
 * checks. allocateBinaryData copies the fields into _buffer, and text returns the local error text
 * or else the realtime record's own text.
 */
package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTRecord;

public abstract class PackedRecord
{
	PackedRecordClient _client;
	String _text;
	boolean _error;
	byte[] _buffer;

	public static final String[] _row64FidNames = {
			"ROW64_1", "ROW64_2", "ROW64_3", "ROW64_4", "ROW64_5",
			"ROW64_6", "ROW64_7", "ROW64_8", "ROW64_9", "ROW64_10",
			"ROW64_11", "ROW64_12", "ROW64_13", "ROW64_14" };

	public PackedRecord(PackedRecordClient client)
	{
		_client = client;
	}

	void allocateBinaryData()
	{
		char[] _charRow;
		RTField field = null;
		// Each of the 14 rows fills a fixed 64-byte slot, 896 bytes in all; row i starts at i*64,
		// so row 3 starts at byte 192.
		_buffer = new byte[14 * 64];
		RTRecord record = realtimeRecord();
		for (int i = 0; i < 14 && !_error; i++)
		{
			field = record.fieldByName(_row64FidNames[i]);
			// A missing row sets _error and leaves the rest of the buffer zeroed; callers test
			// _error after the call.
			if (field == null)
			{
				_error = true;
				_text = "Record does not contain all necessary fields";
				return;
			}
			_charRow = field.storedValue();
			int offset = i * 64;
			for (int j = 0; j < 64; j++)
			{
				// Each char is cut to its low 8 bits; the stored value must hold at least 64
				// chars, or this throws ArrayIndexOutOfBoundsException.
				_buffer[offset + j] = (byte) _charRow[j];
			}
		}
	}

	void cleanup()
	{
		_client = null;
		_text = null;
		_buffer = null;
	}

	public abstract boolean complete();

	public byte[] data()
	{
		return _buffer;
	}

	static void dumpByteArray(byte[] inBuf)
	{
		System.out.println();
		for (int i = 0; i < inBuf.length; i++)
		{
			// Bytes are signed, so -1 becomes 255 before hex output; values below 16 get a leading
			// zero, so 10 prints as 0A, and a newline follows every 12 bytes.
			short s = (short) inBuf[i];
			if (s < 0)
				s += 256;
			if (s < 16)
				System.out.print("0" + Integer.toHexString(s).toUpperCase());
			else
				System.out.print(Integer.toHexString(s).toUpperCase());
			System.out.print(' ');
			if ((i + 1) % 12 == 0)
				System.out.println();
		}
	}

	public abstract boolean inactive();

	public abstract RTRecord realtimeRecord();

	public String text()
	{
		if (_text == null)
			return realtimeRecord().text();
		else
			return _text;
	}
}
