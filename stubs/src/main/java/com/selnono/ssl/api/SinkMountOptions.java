package com.selnono.ssl.api;

import java.util.Hashtable;

/**
 * Stand-in (see Frame): the options of a sink mount: 6 instance id, 11 mount version, 12 port,
 * 13 server list (comma separated hosts), 14 mount trace, 15 connection timeout (s),
 * 16 connect max retry delay (s), 17 connection retry interval (s), 20 ping interval (s),
 * 28 IPC trace flags.
 */
public class SinkMountOptions
{
  static final String KNOWN = ",6,11,12,13,14,15,16,17,20,28,";

  Hashtable _options = new Hashtable();
  String _userName = "";
  String _applicationKey = "";
  String _position = "";

  public void setUserName(String name) throws SapiException
  {
    _userName = (name == null) ? "" : name;
  }

  public void setApplicationKey(String key) throws SapiException
  {
    _applicationKey = (key == null) ? "" : key;
  }

  public void setPosition(String position) throws SapiException
  {
    _position = (position == null) ? "" : position;
  }

  public void setInt(byte option, int value) throws SapiException
  {
    set(option, Integer.valueOf(value));
  }

  public void setString(byte option, String value) throws SapiException
  {
    set(option, value);
  }

  public void setBoolean(byte option, boolean value) throws SapiException
  {
    set(option, Boolean.valueOf(value));
  }

  void set(byte option, Object value) throws SapiException
  {
    if (KNOWN.indexOf("," + option + ",") < 0)
      throw new SapiException("Unknown sink mount option " + option);
    if (value != null)
      _options.put(Byte.valueOf(option), value);
  }

  Object get(int option, Object def)
  {
    Object value = _options.get(Byte.valueOf((byte)option));
    return (value == null) ? def : value;
  }
}
