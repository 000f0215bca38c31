package com.selnono.tibmsg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * STAND-IN for the outside message library (self-describing messages and the field dictionary
 * readers), which can't be had here. It is written from this project's calls alone and is NOT
 * wire-compatible with that library.
 * <p>
 * Message layout (ours), big-endian:
 * <pre>
 *   message := 0xFE 'T' count:u16 field{count}
 *   field   := nameLength:u8 name:ASCII type:u8 hint:u8 length:i32 value:byte{length}
 * </pre>
 * The value of each type:
 * <ul>
 * <li>1 nested message: a whole message, as above;</li>
 * <li>2 string: the bytes of the text, one char each (ISO-8859-1);</li>
 * <li>3 opaque: any bytes, most often a packed message (TibOpaque);</li>
 * <li>7 real: an IEEE 754 double of 8 bytes; hint is its hint;</li>
 * <li>9 partial: offset:u16, then the bytes to write at that 0-based offset (TibPartial);</li>
 * <li>any other type: bytes, shown as text.</li>
 * </ul>
 * A buffer that does not start with 0xFE 'T', such as a Marketfeed message, unpacks into a
 * message with no fields whose GetUnpackedData() gives the buffer back.
 * <p>
 * The static members hold the one Marketfeed and the one data dictionary of the JVM; see
 * TibDictionaries for their file forms.
 */
public class TibMsg
{
  static final int MAGIC0 = 0xFE;
  static final int MAGIC1 = 'T';

  Vector _fields = new Vector();
  byte[] _data = new byte[0];

  public void UnPack(byte[] data) throws TibException
  {
    if (data == null)
      throw new TibException(1, "No data to unpack");
    UnPack(data, 0, data.length);
  }

  /**
   * Replaces the content of this message with the one in the bytes.
   */
  public void UnPack(byte[] data, int offset, int length) throws TibException
  {
    _data = new byte[length];
    System.arraycopy(data, offset, _data, 0, length);
    _fields = new Vector();
    if (length < 2 || (_data[0] & 0xFF) != MAGIC0 || _data[1] != MAGIC1)
      return;
    try
    {
      DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(_data, 2, length - 2));
      int count = in.readUnsignedShort();
      for (int i = 0; i < count; i++)
      {
        TibField f = new TibField();
        byte[] name = new byte[in.readUnsignedByte()];
        in.readFully(name);
        f._name = new String(name, "ISO-8859-1");
        f._type = in.readUnsignedByte();
        f._hint = in.readUnsignedByte();
        f._value = new byte[in.readInt()];
        in.readFully(f._value);
        f.decode();
        _fields.addElement(f);
      }
    }
    catch (IOException e)
    {
      _fields = new Vector();
      throw new TibException(2, "Malformed message: " + e);
    }
  }

  /**
   * Adds a field; the value is the bytes of a field of the type, as the layout gives them.
   */
  public void Append(String name, int type, byte[] value) throws TibException
  {
    TibField f = new TibField();
    f._name = name;
    f._type = type;
    f._value = value;
    try
    {
      f.decode();
    }
    catch (IOException e)
    {
      throw new TibException(2, "Malformed field " + name + ": " + e.getMessage());
    }
    _fields.addElement(f);
  }

  /**
   * @return the message in the layout
   */
  public byte[] Pack()
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    try
    {
      out.writeByte(MAGIC0);
      out.writeByte(MAGIC1);
      out.writeShort(_fields.size());
      for (int i = 0; i < _fields.size(); i++)
      {
        TibField f = (TibField)_fields.elementAt(i);
        out.writeByte(f._name.length());
        out.writeBytes(f._name);
        out.writeByte(f._type);
        out.writeByte(f._hint);
        out.writeInt(f._value.length);
        out.write(f._value);
      }
    }
    catch (IOException e)
    {
    }
    return b.toByteArray();
  }

  /**
   * @return the first field of that name
   * @throws TibException if there is none
   */
  public TibField Get(String name) throws TibException
  {
    for (int i = 0; i < _fields.size(); i++)
    {
      TibField f = (TibField)_fields.elementAt(i);
      if (f._name.equals(name))
      {
        TibField found = new TibField();
        found.First(this);
        found.Go(i);
        return found;
      }
    }
    throw new TibException(3, "No field " + name);
  }

  /**
   * @return the bytes last unpacked; never null
   */
  public byte[] GetUnpackedData()
  {
    return _data;
  }

  public void Print(PrintWriter out)
  {
    print(out, "");
    out.flush();
  }

  void print(PrintWriter out, String indent)
  {
    for (int i = 0; i < _fields.size(); i++)
    {
      TibField f = (TibField)_fields.elementAt(i);
      out.println(indent + f._name + " (" + f._type + "): " + (f._type == 1 ? "" : f.text()));
      if (f._type == 1)
        ((TibMsg)f._data).print(out, indent + "  ");
    }
  }

  public static void ReadMfeedDictionary(String appendixPath, String enumTypePath) throws TibException
  {
    TibDictionaries.readMfeed(appendixPath, enumTypePath);
  }

  public static void ReadDataDictionary(String fileName, TibMsgEnv env) throws TibException
  {
    TibDictionaries.readData(fileName, env);
  }

  /**
   * Loads the Marketfeed dictionary carried by a message: string fields appendix_a and
   * enumtype.def hold the texts of the two files.
   *
   * @throws TibException with error 13 if one is loaded already
   */
  public static void UnPackMfeedDictionary2(TibMsg msg) throws TibException
  {
    if (TibDictionaries._mfeed != null)
      throw new TibException(TibException.ALREADY_LOADED, "A Marketfeed dictionary is loaded");
    UnPackMfeedDictionary(msg);
  }

  public static void UnPackMfeedDictionary(TibMsg msg) throws TibException
  {
    TibDictionaries.parseMfeed(msg.Get("appendix_a").StringData(), msg.Get("enumtype.def").StringData());
  }

  public static void RemoveMfeedDictionary()
  {
    TibDictionaries._mfeed = null;
  }

  /**
   * Loads the data dictionary carried by a message: string field data_dictionary holds the text
   * of the file.
   */
  public static void UnPackDataDictionary(TibMsg msg) throws TibException
  {
    TibDictionaries.parseData(msg.Get("data_dictionary").StringData());
  }

  public static int GetMfeedDictNumFids()
  {
    return TibDictionaries._mfeed == null ? 0 : TibDictionaries._mfeed.length - 1;
  }

  public static int GetMfeedDictPosFids()
  {
    return TibDictionaries._posFids;
  }

  public static TibMfeedDict[] GetMfeedDictionary()
  {
    return TibDictionaries._mfeed;
  }

  public static TibMfeedExtra[] GetMfeedExtra()
  {
    return TibDictionaries._mfeedExtra;
  }

  public static int GetDataDictMaxFid()
  {
    return TibDictionaries._data == null ? 0 : TibDictionaries._data.length - 1;
  }

  public static TibSassDict[] GetDataDictionary()
  {
    return TibDictionaries._data;
  }

  /**
   * @return the value of an enumerated field's display text, or -1 if it is not known
   */
  public static int EnumValue2Index(int fid, String value)
  {
    return TibDictionaries.enumValue(fid, value);
  }

  /**
   * @return the display text of a value of an enumerated field, or null if it is not known
   */
  public static String EnumIndex2Value(int fid, int index)
  {
    return TibDictionaries.enumText(fid, index);
  }
}
