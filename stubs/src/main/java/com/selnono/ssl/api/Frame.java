package com.selnono.ssl.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * STAND-IN for the outside network client library (com.selnono.ssl.api), which can't be had
 * here: this package is written from this project's calls and talks over TCP to the stand-in
 * server com.selnono.distribution.DistributionServer. The wire form between the two is ours and
 * is written here, once for both sides.
 * <p>
 * Each frame is a 4-byte length and then, big-endian:
 * <pre>
 *   kind:u8 session:i32 number:i32 text:str text2:str [msg]
 *   str := present:bool UTF (a 2-byte length and modified UTF-8), when present
 *   msg := eventType:i32 eventClass:i32 statusState:i8 serviceName:str itemName:str nextName:str
 *          text:str requestType:i32 requestId:i32 priorityClass:i16 priorityCount:i32
 *          criteriaId:i32 openLimit:i32 statusCode:i32 group:i64 group2:i64 dataTypeFormat:i32
 *          dataLength:i32 data:byte{dataLength} (dataLength -1 for no data)
 * </pre>
 * The kinds:
 * <ul>
 * <li>H hello, first from a mount: text is the user of a sink, empty for a source;</li>
 * <li>M a message (msg) of a client session (session; 0 between a sink and the server);</li>
 * <li>R server to source: a sink asks for a client session; text its host, text2 its user;</li>
 * <li>A source to server: the session is accepted; number is its open limit;</li>
 * <li>J source to server: the session is rejected; number is the reason, text says why;</li>
 * <li>D source to server: the source ends the session; text says why;</li>
 * <li>X server to source: the sink of the session has gone; text says why.</li>
 * <li>S bus client to server: subscribe the subject (text) under the handle (session);</li>
 * <li>U bus client to server: end the subscription of the handle (session).</li>
 * </ul>
 * On the bus port, a message M to a bus client carries the handle of its subscription (session),
 * the subject (itemName), the bus message type (eventType), the record status (statusState), an
 * error text (text) and the data.
 * Sinks send the messages 35 open, 26 and 48 close, 36 insert, 31 and 29 criteria, 40 and 41,
 * and 50 dictionary request; the server answers 50 with 51 and routes the others by service to
 * the source that announced it (45) to that sink.
 */
public class Frame
{
  public static final byte HELLO = 'H';
  public static final byte MSG = 'M';
  public static final byte REQUEST = 'R';
  public static final byte ACCEPT = 'A';
  public static final byte REJECT = 'J';
  public static final byte DISMOUNT = 'D';
  public static final byte LOST = 'X';
  public static final byte SUBSCRIBE = 'S';
  public static final byte UNSUBSCRIBE = 'U';

  public byte kind;
  public int session;
  public int number;
  public String text;
  public String text2;
  public SSLMsg msg;

  public Frame(byte kind, int session, int number, String text, String text2, SSLMsg msg)
  {
    this.kind = kind;
    this.session = session;
    this.number = number;
    this.text = text;
    this.text2 = text2;
    this.msg = msg;
  }

  /**
   * Writes the frame; the message is encoded before this returns.
   */
  public void write(DataOutputStream out) throws IOException
  {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream d = new DataOutputStream(b);
    d.writeByte(kind);
    d.writeInt(session);
    d.writeInt(number);
    str(d, text);
    str(d, text2);
    if (msg != null)
    {
      d.writeInt(msg.eventType);
      d.writeInt(msg.eventClass);
      d.writeByte(msg.statusState);
      str(d, msg.serviceName);
      str(d, msg.itemName);
      str(d, msg.nextName);
      str(d, msg.text);
      d.writeInt(msg.requestType);
      d.writeInt(msg.requestId);
      d.writeShort(msg.priorityClass);
      d.writeInt(msg.priorityCount);
      d.writeInt(msg.criteriaId);
      d.writeInt(msg.openLimit);
      d.writeInt(msg.statusCode);
      d.writeLong(msg.group);
      d.writeLong(msg.group2);
      d.writeInt(msg.dataTypeFormat);
      int length = (msg.data == null) ? -1 : Math.min(msg.dataLength, msg.data.length);
      d.writeInt(length);
      if (length > 0)
        d.write(msg.data, 0, length);
    }
    synchronized (out)
    {
      out.writeInt(b.size());
      b.writeTo(out);
      out.flush();
    }
  }

  /**
   * @return the bytes of the next frame, without its length
   */
  public static byte[] read(DataInputStream in) throws IOException
  {
    byte[] bytes = new byte[in.readInt()];
    in.readFully(bytes);
    return bytes;
  }

  public static Frame decode(byte[] bytes) throws IOException
  {
    DataInputStream d = new DataInputStream(new ByteArrayInputStream(bytes));
    Frame f = new Frame(d.readByte(), d.readInt(), d.readInt(), str(d), str(d), null);
    if (d.available() == 0)
      return f;
    SSLMsg m = f.msg = new SSLMsg();
    m.eventType = d.readInt();
    m.eventClass = d.readInt();
    m.statusState = d.readByte();
    m.serviceName = str(d);
    m.itemName = str(d);
    m.nextName = str(d);
    m.text = str(d);
    m.requestType = d.readInt();
    m.requestId = d.readInt();
    m.priorityClass = d.readShort();
    m.priorityCount = d.readInt();
    m.criteriaId = d.readInt();
    m.openLimit = d.readInt();
    m.statusCode = d.readInt();
    m.group = d.readLong();
    m.group2 = d.readLong();
    m.dataTypeFormat = d.readInt();
    int length = d.readInt();
    if (length >= 0)
    {
      byte[] data = new byte[length];
      d.readFully(data);
      m.setData(data);
    }
    return f;
  }

  static void str(DataOutputStream d, String s) throws IOException
  {
    d.writeBoolean(s != null);
    if (s != null)
      d.writeUTF(s);
  }

  static String str(DataInputStream d) throws IOException
  {
    return d.readBoolean() ? d.readUTF() : null;
  }
}
