package com.selnono.tibmsg;

import java.util.Hashtable;

/**
 * Stand-in (see TibMsg): named settings for the dictionary readers; cfile_path is the folder of
 * the data dictionary.
 */
public class TibMsgEnv
{
  Hashtable _env = new Hashtable();

  public void setEnv(String name, String value)
  {
    _env.put(name, value);
  }

  String getEnv(String name)
  {
    return (String)_env.get(name);
  }
}
