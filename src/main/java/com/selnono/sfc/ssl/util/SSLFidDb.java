/*
 * Builds a field definition database from two versioned SSL configuration messages and holds the
 * enum tables that turn field values into text and back. processAppendixA adds each definition,
 * then links ripple targets by mnemonic once all definitions are added. processEnum stores each
 * enum table under every fid of its group in _enumTables, which expandedValue and enumValue read.
 */
package com.selnono.sfc.ssl.util;

import com.selnono.sfc.realtime.EnumTable;
import com.selnono.sfc.realtime.EnumTablesImpl;
import com.selnono.sfc.realtime.FidDbImpl;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.util.impl.FidDbException;
import com.selnono.ssl.api.SSLInputStream;
import com.selnono.ssl.api.SSLMsg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SSLFidDb extends FidDbImpl  
{
  /**
   * Filled by processEnum and setTable, read by expandedValue and enumValue, and released by
   * cleanup.
   */
  EnumTablesImpl	_enumTables = new EnumTablesImpl (500);

  public SSLFidDb (int size, FidDbType type)
  {
    super (size, type);
  }
  
  public String expandedValue (int fid, int value)
  {
    return _enumTables.expandedValue (fid, value);
  }

  public int enumValue (int fid, String value)
  {
    return _enumTables.enumValue (fid, value);
  }

  public void setTable (int fid, EnumTable table)
  {
    _enumTables.setTable (fid, table);
  }

  /**
   * Layout: version byte 11, a count, then per definition a short fid, a mnemonic, attribute,
   * length and precision as unsigned bytes, and a display name that is also used as the long name.
   */
  public void processAppendixA (SSLMsg msg) throws FidDbException
  {
    int 						temp, fidId, attrib, length;
    int 						num_definitions = 0;
    int 						precision;
    String 					mnemonic;
    String 					displayName;
    String 					longName;
    SSLInputStream 	sslInputStream;
    FidDefinition 	definition;
    // Keyed by mnemonic, so when two definitions share a mnemonic only the later one gets a ripple
    // link.
    HashMap<String, FidDefinition>  mnemonicDefinitions = new HashMap<String, FidDefinition>  ();

    try
    {
      sslInputStream = new SSLInputStream (msg.data, 0, msg.dataLength);

      temp = sslInputStream.readByte ();
      if (temp != 11)
      throw new FidDbException ("Wrong Appendix A version. Expecting 11, received " + temp);

      num_definitions = sslInputStream.readShort ();
      while(num_definitions-- > 0)
      {
        fidId = (int) sslInputStream.readShort ();
        mnemonic = sslInputStream.readString(false);
        attrib = sslInputStream.readUnsignedByte ();
        length = sslInputStream.readUnsignedByte ();
        precision = sslInputStream.readUnsignedByte ();
        displayName = sslInputStream.readString(false);
        longName = displayName;

        definition = new FidDefinition (attrib, length, precision, fidId, displayName, longName, 0, null);
        // The mnemonic NULL means the definition has no ripple target.
        if (!mnemonic.equals ("NULL"))
        {
          mnemonicDefinitions.put (mnemonic, definition);
        }
        addFidDefinition (definition);
      }
      sslInputStream.close ();
    }
    catch (Exception ex)
    {
      throw new FidDbException ("Exception while processing fid definitions " + ex.getMessage ());
    }

    Map.Entry<String, FidDefinition> entry;
    FidDefinition                    def, destinationFid;

    // Runs after all definitions are added, so a mnemonic may name a definition that comes later
    // in the same message.
    Iterator<Map.Entry<String, FidDefinition>> iter = mnemonicDefinitions.entrySet ().iterator ();
    while(iter.hasNext ())
    {
      entry = iter.next ();
      def = entry.getValue ();
      destinationFid = fidDef (entry.getKey ());
      if( destinationFid != null)
      {
        def.setRippleDefinition (destinationFid);

        //remember the destination fid has ripples to it
        destinationFid.setIsRippledTo(true);
      }
    }  
    mnemonicDefinitions.clear ();
  }

  /**
   * Layout: version byte 10, a count, then groups of fid count, fids, enum count, one shared value
   * length, and per enum an unsigned short value plus its text.
   */
  public void processEnum (SSLMsg msg) throws FidDbException
  {
    SSLInputStream sslInputStream = new SSLInputStream (msg.data, 0, msg.dataLength);

    int numEnums, i, writeCounter, hex_byte;
    int offset = 0;
    byte[] buffer = new byte[1000];
    short length;

    try
    {
      byte temp = sslInputStream.readByte ();
      if (temp != 10)
        throw new FidDbException ("Wrong Enum version. Expecting 10, received " + temp);
      
      int num_enum_tables = sslInputStream.readShort ();
      while (num_enum_tables > 0) 
      {
        short fids_per_table = sslInputStream.readShort ();
        if (fids_per_table <= 0)
          throw new FidDbException ("Invalid number of fids per enum table: " + fids_per_table);
        // The count falls by each group's size, so it counts fids rather than tables: a count of 5
        // with groups of 2 and 3 reads two groups.
        num_enum_tables -= fids_per_table;
        short[] fids = new short[fids_per_table];
        for (i = 0; i < fids_per_table; i++)
          fids[i] = sslInputStream.readShort ();

        numEnums = sslInputStream.readShort ();
        if (numEnums < 0)
          throw new FidDbException ("Invalid number of enums: " + numEnums);
        EnumTable et = new EnumTable (numEnums);

        length = sslInputStream.readShort ();
        if (length < 0)
          throw new FidDbException ("Invalid enum value length: " + length);
        // Makes room for one value plus the zero written below; every enum in the group has this
        // length.
        if (offset + length + 1 > buffer.length)
          buffer = new byte[offset + length + 1];
        while (numEnums > 0) 
        {
          int value = sslInputStream.readUnsignedShort();
          sslInputStream.readFully (buffer, offset, length);
          int len = length;
          int start = 0;

          // values enclosed in '#' are hex encoded; decode them in place
          if (len > 2 && len % 2 == 0 && buffer[0] == '#' && buffer[len - 1] == '#')
          {
            // Example: #3132# has length 6, so len becomes 4; the loop packs the digit pairs 31
            // and 32 into buffer[1] and buffer[2], leaving writeCounter at 3, start at 1 and len
            // at 2.
            len = len - 2;
            for (i = 1, writeCounter = 1; i < len; i++, writeCounter++) 
            {
              hex_byte = 0;
              if (buffer[i] >= 0x41)
                hex_byte += ((buffer[i] - 0x41) + 1) * 16;
              else
                hex_byte += (buffer[i] - 0x30) * 16;

              if (buffer[++i] >= 0x41)
                hex_byte += ((buffer[i] - 0x41) + 1);
              else
                hex_byte += (buffer[i] - 0x30);

              buffer[writeCounter] = (byte)hex_byte;
            }
            start = 1;
            len = writeCounter - 1;
          }
          buffer[start + len] = 0; // store 00 at the end
          // This String constructor takes offset, here 0, as the high byte of each char, so each
          // byte maps to one char, reading len bytes from start.
          String strValue = new String (buffer, offset, start, len);
          et.addEnum (value, strValue);
          numEnums--;
        }
        for (i = 0; i < fids.length; i++)
        {
          _enumTables.setTable (fids[i], et);
        }
      }
      sslInputStream.close ();
    }
    catch (Exception ex)
    {
      // Every failure, including the checks above, is rewrapped with toString so the exception
      // class stays in the message.
      throw new FidDbException ("Exception while processing enums: " + ex.toString ());
    }
  }
  
  public void cleanup()
  {
    _enumTables.cleanup ();
  }
}
