package com.selnono.distribution;

import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.tib.util.TibFidDb;
import com.selnono.ssl.api.Frame;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.tibmsg.TibException;
import com.selnono.tibmsg.TibMsg;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.XConfigDb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * STAND-IN for the network's source and sink distribution servers, which can't be had here. It
 * speaks the wire form written at the top of com.selnono.ssl.api.Frame.
 * <ul>
 * <li>Sources (publisher sessions) mount at the source port, sinks (subscriber sessions) at the
 * sink port. For each sink the server asks every source for a client session; the services a
 * source announces (45) on an accepted session go to that sink, and the sink's requests for a
 * service go to the source that announced it. What a source sends on the session goes back to
 * the sink, with the status state filled in for group events and item info, and insert replies
 * marked as such.</li>
 * <li>Dictionary requests (50) are answered (51) from the dictionary files.</li>
 * <li>Each folder of the pages folder is a page service; each file in it a page of ANSI text.
 * An open gets the file as an image; a file that grows sends an update of what was added, and a
 * file that changes otherwise is sent again as an image; a file renamed while open sends a
 * rename; an unknown or removed page is closed.</li>
 * <li>When a source goes, its sinks hear that its services are down; when a sink goes, its
 * sources hear that its sessions are lost.</li>
 * <li>At the bus port it stands in for the subject-based bus and its bridge from the network:
 * each bus client is served like a sink. A subscribed subject SVC.SECTOR.SYMBOL[.EXCH] opens
 * SYMBOL on service SVC (a page too); the images, updates and status of the item come back as bus
 * messages whose data is the Marketfeed buffer (or the ANSI page). The subject _SOURCES carries
 * the services the bus client can have, each announced with infrastructure Triarch.</li>
 * </ul>
 * Usage: DistributionServer CONFIG_FILE (see main)
 */
public class DistributionServer
{
  /** one mounted sink or source */
  class Conn
  {
    Socket _socket;
    DataOutputStream _out;
    boolean _source;
    boolean _bus;
    /** bus: handle to subject, service and item */
    Hashtable _subs = new Hashtable();
    /** bus: service to UP or DOWN */
    Hashtable _states = new Hashtable();
    String _user = "";
    /** sink: source Conn to Session */
    Hashtable _sessions = new Hashtable();
    /** sink: service name to the Session that serves it */
    Hashtable _routes = new Hashtable();
    /** sink: open pages, "service/item" to the bytes last sent */
    Hashtable _pages = new Hashtable();
  }

  /** a client session between a sink and a source */
  class Session
  {
    int _id;
    Conn _sink;
    Conn _source;
  }

  /** the subject of the source table on the bus */
  public static final String SOURCES = "_SOURCES";

  ServerSocket _sinkPort;
  ServerSocket _sourcePort;
  ServerSocket _busPort;
  File _pagesFolder;
  byte[][] _dictionary = new byte[3][];
  Vector _conns = new Vector();
  Hashtable _sessions = new Hashtable();
  int _lastSession;
  volatile boolean _stopped;

  public DistributionServer(int sinkPort, int sourcePort, int busPort, File dictionaryFolder, File pagesFolder)
    throws IOException, TibException
  {
    _pagesFolder = pagesFolder;
    makeDictionary(dictionaryFolder);
    _sinkPort = new ServerSocket(sinkPort);
    _sourcePort = new ServerSocket(sourcePort);
    _busPort = new ServerSocket(busPort);
  }

  /**
   * Starts the server with the ports and folders of a config file: portNumber (sinks), the port
   * of ipcServerName (sources), busPort, the folder of fid_file_path and pagesFolder.
   */
  public static void main(String[] args) throws Exception
  {
    if (args.length != 1)
    {
      System.err.println("Usage: DistributionServer CONFIG_FILE");
      System.exit(2);
    }
    XConfigDb db = new XConfigDb();
    try (FileInputStream in = new FileInputStream(args[0]))
    {
      db.load(in);
    }
    ObjectId id = new ObjectId("Session");
    String ipc = db.variable(id, "ipcServerName", "localhost:8102").toString();
    DistributionServer server = new DistributionServer(db.variable(id, "portNumber", "8101").toInteger(),
      Integer.parseInt(ipc.substring(ipc.lastIndexOf(':') + 1)), db.variable(id, "busPort", "8103").toInteger(),
      new File(db.variable(id, "fid_file_path", "dictionary/appendix_a").toString()).getParentFile(),
      new File(db.variable(id, "pagesFolder", "stubs/pages").toString()));
    server.start();
    System.out.println("Sinks at port " + server.sinkPort() + ", sources at port " + server.sourcePort()
      + ", bus at port " + server.busPort() + ", page services " + Arrays.toString(server.pageServices()));
    // the server's threads are daemons: this one keeps it running
    Thread.currentThread().join();
  }

  public int sinkPort()
  {
    return _sinkPort.getLocalPort();
  }

  public int sourcePort()
  {
    return _sourcePort.getLocalPort();
  }

  public int busPort()
  {
    return _busPort.getLocalPort();
  }

  public void start()
  {
    thread(() -> accept(_sinkPort, false, false), "sinks");
    thread(() -> accept(_sourcePort, true, false), "sources");
    thread(() -> accept(_busPort, false, true), "bus");
    thread(this::watchPages, "pages");
  }

  public void stop()
  {
    _stopped = true;
    close(_sinkPort);
    close(_sourcePort);
    close(_busPort);
    for (Object c : _conns.toArray())
      close(((Conn)c)._socket);
  }

  static void thread(Runnable r, String name)
  {
    Thread t = new Thread(r, "DistributionServer " + name);
    t.setDaemon(true);
    t.start();
  }

  static void close(java.io.Closeable c)
  {
    try
    {
      c.close();
    }
    catch (IOException e)
    {
    }
  }

  void accept(ServerSocket port, boolean source, boolean bus)
  {
    while (!_stopped)
    {
      try
      {
        Socket s = port.accept();
        Conn c = new Conn();
        c._socket = s;
        c._source = source;
        c._bus = bus;
        c._out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        thread(() -> serve(c), source ? "source" : "sink");
      }
      catch (IOException e)
      {
      }
    }
  }

  void serve(Conn c)
  {
    try
    {
      DataInputStream in = new DataInputStream(new BufferedInputStream(c._socket.getInputStream()));
      Frame hello = Frame.decode(Frame.read(in));
      c._user = (hello.text == null) ? "" : hello.text;
      mounted(c);
      while (true)
      {
        Frame f = Frame.decode(Frame.read(in));
        synchronized (this)
        {
          if (c._source)
            fromSource(c, f);
          else if (c._bus)
            fromBus(c, f);
          else
            fromSink(c, f);
        }
      }
    }
    catch (IOException e)
    {
      lost(c, e.getMessage() == null ? "its connection ended" : e.getMessage());
    }
  }

  synchronized void mounted(Conn c)
  {
    _conns.addElement(c);
    if (!c._source)
      for (String service : pageServices())
      {
        SSLMsg m = msg(45, service, null, "Service Up");
        m.statusState = 1;
        m.dataTypeFormat = 1;
        send(c, 0, m);
      }
    for (Object o : _conns.toArray())
    {
      Conn other = (Conn)o;
      if (other._source != c._source)
        request(c._source ? other : c, c._source ? c : other);
    }
  }

  void request(Conn sink, Conn source)
  {
    Session s = new Session();
    s._id = ++_lastSession;
    s._sink = sink;
    s._source = source;
    _sessions.put(Integer.valueOf(s._id), s);
    sink._sessions.put(source, s);
    write(source, new Frame(Frame.REQUEST, s._id, 0, sink._socket.getInetAddress().getHostName(), sink._user, null));
  }

  synchronized void lost(Conn c, String why)
  {
    _conns.removeElement(c);
    close(c._socket);
    for (Object o : _sessions.values().toArray())
    {
      Session s = (Session)o;
      if (s._sink == c)
      {
        _sessions.remove(Integer.valueOf(s._id));
        write(s._source, new Frame(Frame.LOST, s._id, 0, "Sink " + c._user + " is gone: " + why, null, null));
      }
      else if (s._source == c)
        end(s, "Source is gone: " + why);
    }
  }

  /**
   * Ends a session: its services are down for its sink.
   */
  void end(Session s, String why)
  {
    _sessions.remove(Integer.valueOf(s._id));
    s._sink._sessions.remove(s._source);
    for (Object service : s._sink._routes.keySet().toArray())
      if (s._sink._routes.get(service) == s)
      {
        s._sink._routes.remove(service);
        SSLMsg m = msg(45, (String)service, null, why);
        m.dataTypeFormat = 2;
        send(s._sink, 0, m);
      }
  }

  void fromSource(Conn source, Frame f)
  {
    Session s = (Session)_sessions.get(Integer.valueOf(f.session));
    if (s == null)
      return;
    if (f.kind == Frame.REJECT)
    {
      _sessions.remove(Integer.valueOf(s._id));
      s._sink._sessions.remove(source);
    }
    else if (f.kind == Frame.DISMOUNT)
      end(s, f.text);
    else if (f.kind == Frame.MSG)
    {
      SSLMsg m = f.msg;
      switch (m.eventType)
      {
        case 45:
          s._sink._routes.put(m.serviceName, s);
          m.itemName = null;
          break;
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
          m.statusState = (byte)new int[] { 3, 2, 4, 0, 1 }[m.eventType - 3];
          break;
        case 10:
          m.statusState = 4;
          break;
        case 13:
        case 14:
          m.eventClass = 2;
          m.text = (m.data == null) ? "" : new String(m.data, 0, m.dataLength);
          break;
      }
      send(s._sink, 0, m);
    }
  }

  void fromSink(Conn sink, Frame f)
  {
    SSLMsg m = f.msg;
    if (m == null)
      return;
    if (m.eventType == 50)
    {
      SSLMsg reply = msg(51, m.serviceName, null, null);
      reply.requestType = m.requestType;
      reply.setData(_dictionary[(m.requestType == 2) ? 2 : 1]);
      send(sink, 0, reply);
      return;
    }
    if (m.serviceName != null && new File(_pagesFolder, m.serviceName).isDirectory())
    {
      openPage(sink, m);
      return;
    }
    Session s = (Session)sink._routes.get(m.serviceName);
    if (s != null)
      write(s._source, new Frame(Frame.MSG, s._id, 0, null, null, m));
    else if (m.eventType == 35)
      closed(sink, m.serviceName, m.itemName, "Service " + m.serviceName + " is not available");
  }

  void openPage(Conn sink, SSLMsg m)
  {
    String key = m.serviceName + "/" + m.itemName;
    if (m.eventType == 26 || m.eventType == 48)
      sink._pages.remove(key);
    if (m.eventType != 35)
      return;
    byte[] page = read(new File(_pagesFolder, key));
    if (page == null)
    {
      closed(sink, m.serviceName, m.itemName, "Page " + m.itemName + " not found");
      return;
    }
    sink._pages.put(key, page);
    SSLMsg image = msg(0, m.serviceName, m.itemName, "");
    image.dataTypeFormat = 1;
    image.setData(page);
    send(sink, 0, image);
  }

  void closed(Conn sink, String service, String item, String text)
  {
    SSLMsg m = msg(8, service, item, text);
    m.statusState = 3;
    send(sink, 0, m);
  }

  void watchPages()
  {
    while (!_stopped)
    {
      try
      {
        Thread.sleep(200);
      }
      catch (InterruptedException e)
      {
      }
      synchronized (this)
      {
        for (Object c : _conns)
          for (Object k : ((Conn)c)._pages.keySet().toArray())
            checkPage((Conn)c, (String)k);
      }
    }
  }

  void checkPage(Conn sink, String key)
  {
    byte[] last = (byte[])sink._pages.get(key);
    File file = new File(_pagesFolder, key);
    byte[] now = read(file);
    String service = file.getParentFile().getName();
    if (now == null)
    {
      sink._pages.remove(key);
      for (File other : file.getParentFile().listFiles())
        if (Arrays.equals(last, read(other)) && !sink._pages.containsKey(service + "/" + other.getName()))
        {
          SSLMsg m = msg(42, service, file.getName(), "");
          m.nextName = other.getName();
          send(sink, 0, m);
          return;
        }
      closed(sink, service, file.getName(), "Page " + file.getName() + " was removed");
    }
    else if (!Arrays.equals(last, now))
    {
      sink._pages.put(key, now);
      boolean grew = now.length > last.length && Arrays.equals(last, Arrays.copyOf(now, last.length));
      SSLMsg m = msg(grew ? 1 : 0, service, file.getName(), "");
      m.dataTypeFormat = 1;
      m.setData(grew ? Arrays.copyOfRange(now, last.length, now.length) : now);
      send(sink, 0, m);
    }
  }

  String[] pageServices()
  {
    File[] folders = _pagesFolder.listFiles(File::isDirectory);
    String[] names = new String[folders == null ? 0 : folders.length];
    for (int i = 0; i < names.length; i++)
      names[i] = folders[i].getName();
    Arrays.sort(names);
    return names;
  }

  static byte[] read(File file)
  {
    try
    {
      return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }
    catch (IOException e)
    {
      return null;
    }
  }

  static SSLMsg msg(int eventType, String service, String item, String text)
  {
    SSLMsg m = new SSLMsg();
    m.eventType = eventType;
    m.serviceName = service;
    m.itemName = item;
    m.text = text;
    return m;
  }

  void send(Conn c, int session, SSLMsg m)
  {
    if (c._bus)
      toBus(c, m);
    else
      write(c, new Frame(Frame.MSG, session, 0, null, null, m));
  }

  /**
   * A subscription of a bus client becomes an open of the item of its subject, and its end the
   * close of the item when no other subscription wants it.
   */
  void fromBus(Conn bus, Frame f)
  {
    Integer handle = Integer.valueOf(f.session);
    if (f.kind == Frame.SUBSCRIBE && f.text.equals(SOURCES))
    {
      bus._subs.put(handle, new String[] { SOURCES, null, null });
      sourceTable(bus, handle);
    }
    else if (f.kind == Frame.SUBSCRIBE)
    {
      int a = f.text.indexOf('.');
      int b = f.text.indexOf('.', a + 1);
      if (a < 0 || b < 0)
        return;
      String service = f.text.substring(0, a);
      String item = f.text.substring(b + 1);
      if (item.endsWith(".NaE"))
        item = item.substring(0, item.length() - 4);
      item = item.replace('^', '.');
      bus._subs.put(handle, new String[] { f.text, service, item });
      fromSink(bus, new Frame(Frame.MSG, 0, 0, null, null, msg(35, service, item, null)));
    }
    else if (f.kind == Frame.UNSUBSCRIBE)
    {
      String[] sub = (String[])bus._subs.remove(handle);
      if (sub == null || sub[1] == null)
        return;
      for (Object o : bus._subs.values())
        if (sub[1].equals(((String[])o)[1]) && sub[2].equals(((String[])o)[2]))
          return;
      fromSink(bus, new Frame(Frame.MSG, 0, 0, null, null, msg(26, sub[1], sub[2], null)));
    }
  }

  /**
   * Gives a message of the network to the bus subscriptions it concerns: a service state changes
   * the source table; an image (8), update (1 update, 2 correction, 3 close) or status (9, or 4
   * for closed and recoverable) goes to the subscriptions of its item, and a group status to
   * those of its service.
   */
  void toBus(Conn bus, SSLMsg m)
  {
    if (m.eventType == 45)
    {
      bus._states.put(m.serviceName, m.statusState == 1 ? "UP" : "DOWN");
      for (Object h : bus._subs.keySet().toArray())
        if (((String[])bus._subs.get(h))[0].equals(SOURCES))
          sourceTable(bus, (Integer)h);
      return;
    }
    boolean group = m.eventType >= 3 && m.eventType <= 7;
    int type = group ? m.eventType + 5 : m.eventType;
    int[][] types = { { 8, m.statusState == 1 ? 18 : 0 }, { 1, 0 }, { 8, m.statusState == 1 ? 18 : 0 }, null,
      null, null, null, null, { 9, 1 }, { 4, 7 }, { 9, 19 }, { 9, 0 }, { 9, 18 } };
    int[] t = (type < types.length) ? types[type] : null;
    if (t == null)
      return;
    if (type == 1 && m.data != null && m.data.length > 4 && m.data[0] == 0x1C)
    {
      String opcode = new String(m.data, 1, 3);
      t = new int[] { opcode.equals("317") ? 2 : opcode.equals("312") ? 3 : 1, 0 };
    }
    for (Object h : bus._subs.keySet().toArray())
    {
      String[] sub = (String[])bus._subs.get(h);
      if (m.serviceName.equals(sub[1]) && (group || m.itemName.equals(sub[2])))
      {
        SSLMsg b = msg(t[0], null, sub[0], m.text);
        b.statusState = (byte)t[1];
        if (m.data != null)
          b.setData(Arrays.copyOf(m.data, m.dataLength));
        write(bus, new Frame(Frame.MSG, ((Integer)h).intValue(), 0, null, null, b));
      }
    }
  }

  /**
   * Sends the source table: field D holds one message for each service, with its STATE,
   * INFRASTRUCTURE and TYPE.
   */
  void sourceTable(Conn bus, Integer handle)
  {
    try
    {
      TibMsg services = new TibMsg();
      for (Object service : bus._states.keySet())
      {
        TibMsg one = new TibMsg();
        one.Append("STATE", 2, ((String)bus._states.get(service)).getBytes());
        one.Append("INFRASTRUCTURE", 2, "Triarch".getBytes());
        one.Append("TYPE", 2, "INTERACTIVE".getBytes());
        services.Append((String)service, 1, one.Pack());
      }
      TibMsg table = new TibMsg();
      table.Append("D", 3, services.Pack());
      SSLMsg m = msg(0, null, SOURCES, null);
      m.setData(table.Pack());
      write(bus, new Frame(Frame.MSG, handle.intValue(), 0, null, null, m));
    }
    catch (TibException e)
    {
    }
  }

  void write(Conn c, Frame f)
  {
    try
    {
      f.write(c._out);
    }
    catch (IOException e)
    {
      close(c._socket);
    }
  }

  /**
   * Builds the replies to dictionary requests 1 (the fields) and 2 (the enumerated values), in
   * the layout that com.selnono.sfc.ssl.util.SSLFidDb reads, from the dictionary files as a
   * session reads them.
   */
  void makeDictionary(File folder) throws IOException, TibException
  {
    TibMsg.ReadMfeedDictionary(new File(folder, "appendix_a").getPath(), new File(folder, "enumtype.def").getPath());
    TibFidDb db = new TibFidDb(FidDbType.MFEED);
    db.load();
    ByteArrayOutputStream fields = new ByteArrayOutputStream();
    ByteArrayOutputStream enums = new ByteArrayOutputStream();
    DataOutputStream a = new DataOutputStream(fields);
    DataOutputStream e = new DataOutputStream(enums);
    a.writeByte(11);
    a.writeShort(db.count());
    e.writeByte(10);
    Vector enumFids = new Vector();
    for (Enumeration en = db.elements(); en.hasMoreElements(); )
    {
      FidDefinition d = (FidDefinition)en.nextElement();
      a.writeShort(d.fid());
      a.writeBytes((d.rippleDefinition() == null ? "NULL" : d.rippleDefinition().name()) + "\0");
      a.writeByte(d.length());
      a.writeByte(d.expandedLength());
      a.writeByte(d.type());
      a.writeBytes(d.name() + "\0");
      if (d.type() == FidDefinition.Enumerated)
        enumFids.addElement(Integer.valueOf(d.fid()));
    }
    e.writeShort(enumFids.size());
    for (int i = 0; i < enumFids.size(); i++)
    {
      int fid = ((Integer)enumFids.elementAt(i)).intValue();
      Vector values = new Vector();
      int width = 0;
      for (int v = 0; v <= 0xFFFF; v++)
        if (TibMsg.EnumIndex2Value(fid, v) != null)
        {
          values.addElement(Integer.valueOf(v));
          width = Math.max(width, TibMsg.EnumIndex2Value(fid, v).length());
        }
      e.writeShort(1);
      e.writeShort(fid);
      e.writeShort(values.size());
      e.writeShort(width);
      for (int j = 0; j < values.size(); j++)
      {
        int v = ((Integer)values.elementAt(j)).intValue();
        StringBuffer text = new StringBuffer(TibMsg.EnumIndex2Value(fid, v));
        while (text.length() < width)
          text.append(' ');
        e.writeShort(v);
        e.writeBytes(text.toString());
      }
    }
    _dictionary[1] = fields.toByteArray();
    _dictionary[2] = enums.toByteArray();
  }
}
