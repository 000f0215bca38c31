package com.selnono.ssl.api;

/**
 * Stand-in (see Frame): the options of a source mount. The IPC server name is the server's
 * source port as host:port, or a port alone for this machine. Option 11 is TCP no-delay.
 */
public class SourceMountOptions
{
  String _ipcServerName = "";
  boolean _tcpNoDelay;

  public void setString(byte option, String value) throws SapiException
  {
  }

  public void setIpcServerName(String name) throws SapiException
  {
    _ipcServerName = name;
  }

  public void setBoolean(byte option, boolean value) throws SapiException
  {
    if (option == 11)
      _tcpNoDelay = value;
  }
}
