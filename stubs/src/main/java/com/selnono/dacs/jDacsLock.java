package com.selnono.dacs;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * Stand-in (see jDacsPrincipal): builds a lock, the entitlement codes an item asks for. The bytes
 * are read a nibble at a time, high first: 0, version 3, the service id in four nibbles, each
 * code in decimal digits followed by the operator (A for AND, B for OR), C to end, and 0 to fill
 * the last byte.
 */
public class jDacsLock
{
  public static final byte OR = 1;
  public static final byte AND = 2;

  byte _type;
  String _serviceName;
  int _serviceId;
  Vector _codes = new Vector();

  /**
   * @param lockType OR (1) or AND (2)
   */
  public jDacsLock(byte lockType) throws jDacsException
  {
    if (lockType != OR && lockType != AND)
      throw new jDacsException("Unknown lock type " + lockType);
    _type = lockType;
  }

  public void SetServiceName(String name) throws jDacsException
  {
    _serviceName = name;
  }

  public void SetServiceID(int id) throws jDacsException
  {
    if (id < 0 || id > 0xFFFF)
      throw new jDacsException("Service id " + id + " out of range");
    _serviceId = id;
  }

  public void append(int code) throws jDacsException
  {
    _codes.addElement(Long.valueOf(code & 0xFFFFFFFFL));
  }

  public byte[] toByteArray() throws jDacsException
  {
    StringBuffer nibbles = new StringBuffer("03");
    String id = Integer.toHexString(0x10000 | _serviceId);
    nibbles.append(id.substring(1));
    for (int i = 0; i < _codes.size(); i++)
      nibbles.append(_codes.elementAt(i)).append(_type == OR ? 'B' : 'A');
    nibbles.append('C');
    if (nibbles.length() % 2 == 1)
      nibbles.append('0');
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < nibbles.length(); i += 2)
      out.write(Integer.parseInt(nibbles.substring(i, i + 2), 16));
    return out.toByteArray();
  }
}
