/*
 * Walks the decoded fields that a TibMsg keeps in _fields, by index. First and Next move a cursor
 * through Go, which sets status to END and drops the current entry once the index passes the last
 * field. The getters read that current entry. decode, run once for each field, turns its raw value
 * bytes into a typed object chosen by its type code.
 */
package com.selnono.tibmsg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Stand-in (see TibMsg for the layout): walks the fields of a message with First and Next;
 * status is 11 past the last field.
 */
public class TibField
{
  public static final int END = 11;

  public int status = END;

  TibMsg _msg;
  int _index;
  TibField _entry;

  // the content of one field, kept by its message
  String _name;
  int _type;
  int _hint;
  byte[] _value;
  Object _data;

  public void First(TibMsg msg)
  {
    _msg = msg;
    Go(0);
  }

  public void Next()
  {
    Go(_index + 1);
  }

  void Go(int index)
  {
    _index = index;
    if (_msg == null || index >= _msg._fields.size())
    {
      status = END;
      _entry = null;
    }
    else
    {
      status = 0;
      _entry = (TibField)_msg._fields.elementAt(index);
    }
  }

  public String Name()
  {
    return _entry._name;
  }

  public int Type()
  {
    return _entry._type;
  }

  /**
   * @return a TibMsg (type 1), String (2), TibOpaque (3), Double (7), TibPartial (9), or the
   *         bytes of any other type
   */
  public Object Data()
  {
    return _entry._data;
  }

  public int Size()
  {
    if (_entry._data instanceof TibPartial)
      return ((TibPartial)_entry._data).contents.length - 1;
    return _entry._value.length;
  }

  /**
   * @return the value as text, whatever its type
   */
  public String StringData()
  {
    return _entry.text();
  }

  public double DoubleData() throws TibException
  {
    if (_entry._data instanceof Double)
      return ((Double)_entry._data).doubleValue();
    try
    {
      return Double.parseDouble(_entry.text().trim());
    }
    catch (NumberFormatException e)
    {
      throw new TibException(4, "Field " + _entry._name + " is not a number");
    }
  }

  public int HintSize() throws TibException
  {
    return _entry._type == 7 ? 1 : 0;
  }

  public int IntHint() throws TibException
  {
    if (_entry._type != 7)
      throw new TibException(5, "Field " + _entry._name + " has no hint");
    return _entry._hint;
  }

  /**
   * @return the value as a decimal number, or 0 if it is not one
   */
  public int EnumIndex()
  {
    try
    {
      return Integer.parseInt(_entry.text().trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  void decode() throws IOException
  {
    switch (_type)
    {
      case 1:
        TibMsg m = new TibMsg();
        try
        {
          m.UnPack(_value);
        }
        catch (TibException e)
        {
          throw new IOException(e.getMessage());
        }
        _data = m;
        break;
      case 2:
        _data = new String(_value, "ISO-8859-1");
        break;
      case 3:
        _data = new TibOpaque(_value);
        break;
      case 7:
        _data = Double.valueOf(new DataInputStream(new ByteArrayInputStream(_value)).readDouble());
        break;
      case 9:
        if (_value.length < 2)
          throw new IOException("Partial field " + _name + " has no offset");
        byte[] contents = new byte[_value.length - 1];
        System.arraycopy(_value, 2, contents, 0, _value.length - 2);
        _data = new TibPartial(contents, ((_value[0] & 0xFF) << 8) | (_value[1] & 0xFF));
        break;
      default:
        _data = _value;
    }
  }

  String text()
  {
    if (_data instanceof String)
      return (String)_data;
    if (_data instanceof Double)
      return _data.toString();
    try
    {
      if (_data instanceof TibPartial)
      {
        TibPartial p = (TibPartial)_data;
        return new String(p.contents, 0, p.contents.length - 1, "ISO-8859-1");
      }
      if (_type == 1)
        return "";
      return new String(_value, "ISO-8859-1");
    }
    catch (UnsupportedEncodingException e)
    {
      return "";
    }
  }
}
