package com.selnono.ssl.api;

/**
 * Stand-in (see Frame): one message between a session and the network.
 */
public class SSLMsg
{
  public int eventType;
  public int eventClass;
  public byte statusState;
  public String serviceName;
  public String itemName;
  public String nextName;
  public String text;
  public int requestType;
  public int requestId;
  public short priorityClass;
  public int priorityCount;
  public int criteriaId;
  public int openLimit;
  public int statusCode;
  public long group;
  public long group2;
  public int dataTypeFormat;
  public byte[] data;
  public int dataLength;

  /**
   * Sets data and dataLength.
   */
  public void setData(byte[] data)
  {
    this.data = data;
    dataLength = (data == null) ? 0 : data.length;
  }

  public void cleanup()
  {
    setData(null);
  }
}
