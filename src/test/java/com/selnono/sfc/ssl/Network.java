/*
 * Starts a DistributionServer on loopback over the dictionary directory and a pages directory,
 * makes sessions of any server type against it through Session.create, and acts as a client of
 * every kind for them. Each callback turns what it hears into one line of text on a queue. await
 * reads that queue until a line holds the expected text, so tests assert on the order of events
 * without callbacks of their own. Static helpers set fields of published records and publish
 * time-series blobs, and stop releases the sessions before stopping the server.
 */
package com.selnono.sfc.ssl;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.distribution.DistributionServer;
import com.selnono.sfc.ServerClient;
import com.selnono.sfc.Session;
import com.selnono.sfc.SessionClient;
import com.selnono.sfc.historical.general.TimeSeries;
import com.selnono.sfc.historical.general.TimeSeriesClient;
import com.selnono.sfc.historical.general.TimeSeriesFieldValue;
import com.selnono.sfc.historical.general.TimeSeriesFieldVector;
import com.selnono.sfc.inserts.general.Insert;
import com.selnono.sfc.inserts.general.InsertClient;
import com.selnono.sfc.page.general.Page;
import com.selnono.sfc.page.general.PageClient;
import com.selnono.sfc.page.general.PageRegion;
import com.selnono.sfc.page.general.PageRegionUpdate;
import com.selnono.sfc.realtime.chains.general.RecordChain;
import com.selnono.sfc.realtime.chains.general.RecordChainClient;
import com.selnono.sfc.realtime.chains.general.RecordChainElement;
import com.selnono.sfc.realtime.general.PubInsertRequest;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTFieldUpdateList;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordImplClient;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceClient;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;
import com.selnono.sfc.realtime.general.RTRecordServiceImplInteractiveClient;
import com.selnono.sfc.realtime.general.SnapRecordClient;
import com.selnono.utility.config.XConfigDb;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in server on loopback, sessions made by Session.create against it, and one client of
 * every kind that writes what it hears as a line of text.
 */
public class Network implements SessionClient, ServerClient, RTRecordClient, SnapRecordClient,
  RTRecordServiceImplClient, RTRecordServiceImplInteractiveClient, RTRecordImplClient, InsertClient,
  RecordChainClient, PageClient, TimeSeriesClient, RTRecordServiceClient
{
  /**
   * Holds the most recent insert request heard; each new one replaces it.
   */
  PubInsertRequest insertRequest;
  public DistributionServer server;
  List<Session> sessions = new ArrayList<>();
  /**
   * Written by hear from the callbacks and drained by await, which blocks on it with a timeout.
   */
  LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();
  /**
   * Every line await has taken, kept only so a failed wait can show what was heard.
   */
  List<String> seen = new ArrayList<>();

  public Network(File pages) throws Exception
  {
    // The ports the sessions use are read back from the server through sourcePort, sinkPort and
    // busPort rather than fixed here.
    server = new DistributionServer(0, 0, 0, new File("dictionary"), pages);
    server.start();
  }

  /** A session of the type, with these "name value" settings added to the scope Session (global for *name). */
  public Session session(String serverType, String... settings) throws Exception
  {
    XConfigDb db = new XConfigDb();
    // Settings are name, value pairs. A sass3 session connects on the bus port and any other type
    // on the sink port; permission checks are off and tracing is limited to warnings. The caller's
    // settings are added after these.
    String[] base = { "serverType", serverType, "ipcServerName", "localhost:" + server.sourcePort(),
      "portNumber", "" + (serverType.equals("sass3") ? server.busPort() : server.sinkPort()), "fid_file_path", "dictionary/appendix_a",
      "enum_file_path", "dictionary/enumtype.def", "DacsAccessManager.enablePermission", "false",
      "traceSelector", "warning" };
    // A name starting with * goes in without the scope, so *dacsDaemon becomes dacsDaemon, while
    // serverType becomes Session.serverType.
    for (String[] s : new String[][] { base, settings })
      for (int i = 0; i < s.length; i += 2)
        db.addVariable(s[i].startsWith("*") ? s[i].substring(1) : "Session." + s[i], s[i + 1]);
    Session session = Session.create(db);
    sessions.add(session);
    session.addClient(this);
    return session;
  }

  /** Waits for a line that holds the text; the lines before it are passed over. */
  public String await(String text) throws InterruptedException
  {
    // One 15-second deadline covers the whole wait, not each poll: the remaining time shrinks as
    // unrelated lines are consumed, and a remainder of zero or less makes poll return null at
    // once.
    long end = System.currentTimeMillis() + 15000;
    for (String line; (line = heard.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
    {
      // Lines that do not match are consumed and lost to later waits, so expected lines must be
      // awaited in the order they arrive.
      seen.add(line);
      if (line.contains(text))
        return line;
    }
    // fail throws, so nothing is returned; its generic return type lets it stand as the result.
    return fail("Did not hear \"" + text + "\"; heard " + seen);
  }

  public void stop()
  {
    for (Session s : sessions)
      Session.release(s);
    server.stop();
  }

  public void hear(String line)
  {
    heard.add(line);
  }

  static String fields(Enumeration e)
  {
    StringBuilder sb = new StringBuilder();
    while (e.hasMoreElements())
    {
      RTField f = (RTField)e.nextElement();
      // Values are trimmed, so a padded field compares as its text, giving pairs such as "
      // BID=101.5".
      sb.append(' ').append(f.name()).append('=').append(f.string().trim());
    }
    return sb.toString();
  }

  /** Sets the fields by name ("BID", "101.5", ...) of a published record, adding those it lacks. */
  public static RTFieldUpdateList set(RTRecordImpl rec, String... nameValue)
  {
    RTFieldUpdateList list = new RTFieldUpdateList(rec);
    for (int i = 0; i < nameValue.length; i += 2)
    {
      // A name the record already has is updated in place; otherwise a field is made from the
      // service dictionary's definition and added to the record. Every field set, old or new, goes
      // into the returned list, which a caller can pass to indicateUpdateComplete.
      RTField f = rec.fieldByName(nameValue[i]);
      if (f == null)
        rec.putField(f = new RTField(rec.service().fidDb().fidDef(nameValue[i])));
      f.set(nameValue[i + 1]);
      list.putField(f);
    }
    return list;
  }

  public void processSessionInfo(Session s, String text) { hear("session info " + text); }
  public void processSessionUp(Session s, String location) { hear("session up " + location); }
  public void processSessionDown(Session s, String location, String reason) { hear("session down " + reason); }
  public void processClientSessionAccepted(Session s, String location) { hear("client accepted " + location); }
  public void processClientSessionDisconnected(Session s, String location, String text) { hear("client disconnected " + text); }
  public void processClientSessionRejected(Session s, String location, String text) { hear("client rejected " + text); }

  public void processRecordInfo(RTRecord r) { hear("info " + r.symbol() + " " + r.text()); }
  /**
   * The stale flag appears only on sync lines, and fields follow as name=value pairs, as in "sync
   * SYMBOL stale BID=1".
   */
  public void processRecordSync(RTRecord r) { hear("sync " + r.symbol() + (r.stale() ? " stale" : "") + fields(r.elements())); }
  public void processRecordStale(RTRecord r) { hear("stale " + r.symbol() + " " + r.text()); }
  public void processRecordNotStale(RTRecord r) { hear("not stale " + r.symbol()); }
  public void processRecordInactive(RTRecord r) { hear("inactive " + r.symbol() + " " + r.text()); }
  public void processUpdate(RTRecord r, int tick) { hear("tick " + tick + " " + r.symbol()); }
  /**
   * Only the fields of this update are listed, as in "update SYMBOL BID=102".
   */
  public void processUpdateComplete(RTRecord r) { hear("update " + r.symbol() + fields(r.updatedElements())); }
  public void processRecordResync(RTRecord r) { hear("resync " + r.symbol()); }
  public void processResyncComplete(RTRecord r) { hear("resync complete " + r.symbol() + fields(r.elements())); }

  public void processServiceInitialized(RTRecordServiceImpl impl) { hear("initialized " + impl.name()); }
  public void processServiceInfo(RTRecordServiceImpl impl, String text) { hear("service info " + impl.name() + " " + text); }
  public void processServiceInactive(RTRecordServiceImpl impl, String text) { hear("service inactive " + impl.name() + " " + text); }
  public void processNewRecordImpl(RTRecordServiceImpl impl, RTRecordImpl rec) { hear("new record " + rec.symbol()); }
  public void processInsertRequest(RTRecordServiceImpl impl, PubInsertRequest request)
  {
    insertRequest = request;
    hear("insert request " + request.symbol() + " " + new String(request.data()));
  }
  public void processInsertSucceeded(Insert insert) { hear("insert succeeded " + insert.text()); }
  public void processInsertFailed(Insert insert) { hear("insert failed " + insert.text()); }

  /**
   * Heard on published records that have this Network as client; a snapshot request leads to a
   * last close.
   */
  public void processHasEventClient(RTRecordImpl impl) { hear("first open " + impl.symbol()); }
  public void processNotHasEventClient(RTRecordImpl impl) { hear("last close " + impl.symbol()); }
  public void processRecordInactive(RTRecordImpl impl, String text) { hear("record inactive " + impl.symbol() + " " + text); }

  static String links(RecordChain chain)
  {
    StringBuilder sb = new StringBuilder();
    // Each element's value is trimmed and appended after a space, in the order the chain
    // enumerates them.
    for (Enumeration e = chain.elements(); e.hasMoreElements(); )
      sb.append(' ').append(((RecordChainElement)e.nextElement()).value().trim());
    return sb.toString();
  }

  public void processChainInvalid(RecordChain c) { hear("chain invalid " + c.text()); }
  public void processChainError(RecordChain c) { hear("chain error " + c.text()); }
  public void processChainComplete(RecordChain c) { hear("chain complete" + links(c)); }
  public void processChainStale(RecordChain c) { hear("chain stale"); }
  public void processChainNotStale(RecordChain c) { hear("chain not stale"); }
  public void processChainInfo(RecordChain c) { hear("chain info " + c.text()); }
  public void processChainAddElements(RecordChain c, Vector v) { hear("chain add " + v.size() + links(c)); }
  public void processChainRemoveElements(RecordChain c, Vector v) { hear("chain remove " + v.size() + links(c)); }

  static String rows(Enumeration regions)
  {
    StringBuilder sb = new StringBuilder();
    while (regions.hasMoreElements())
    {
      Object o = regions.nextElement();
      // Sync passes whole regions and update passes PageRegionUpdate items. For an update only the
      // changed columns are cut from the region value, by offsets from the region start, and the
      // printed column is the update start rather than the region start.
      PageRegion r = (o instanceof PageRegionUpdate) ? ((PageRegionUpdate)o).region() : (PageRegion)o;
      short start = (o instanceof PageRegionUpdate) ? ((PageRegionUpdate)o).start() : r.start();
      // For example, an update of column 2 on a region starting at column 1 takes
      // value.substring(1, 2), one character; stop is inclusive, hence the + 1.
      String text = (o instanceof PageRegionUpdate)
        ? r.value().substring(start - r.start(), ((PageRegionUpdate)o).stop() - r.start() + 1) : r.value().trim();
      // Blank texts are skipped, so empty rows add nothing; each other row shows as " |row:column
      // text".
      if (text.trim().length() > 0)
        sb.append(" |").append(r.row()).append(':').append(start).append(' ').append(text.trim());
    }
    return sb.toString();
  }

  public void processSync(Page p) { hear("page sync " + p.symbol() + rows(p.regions())); }
  public void processUpdate(Page p) { hear("page update " + p.symbol() + rows(p.updatedRegions())); }
  public void processResync(Page p) { hear("page resync " + p.symbol()); }
  public void processStale(Page p) { hear("page stale " + p.symbol() + " " + p.text()); }
  public void processNotStale(Page p) { hear("page not stale " + p.symbol()); }
  public void processRename(Page p) { hear("page rename " + p.symbol() + " " + p.realName()); }
  public void processInfo(Page p) { hear("page info " + p.symbol() + " " + p.text()); }
  public void processInactive(Page p) { hear("page inactive " + p.symbol() + " " + p.text()); }

  /** Publishes a time-series blob in the fields ROW64_1 to ROW64_14, 64 characters each. */
  public static void publishBlob(RTRecordServiceImpl impl, String symbol, String blob)
  {
    // The record is always created rather than looked up. The blob is padded to 14 * 64 = 896
    // characters, and each 64-character slice goes into ROW64_1 to ROW64_14 through set before the
    // record is marked synced.
    RTRecordImpl rec = impl.newRTRecordImpl(symbol);
    StringBuilder b = new StringBuilder(blob);
    while (b.length() < 14 * 64)
      b.append(' ');
    for (int i = 0; i < 14; i++)
      set(rec, "ROW64_" + (i + 1), b.substring(i * 64, i * 64 + 64));
    rec.indicateSync(false, "");
  }

  static String values(TimeSeries ts)
  {
    StringBuilder sb = new StringBuilder();
    // Each sample index is written as its date, then every field vector's value at that index as
    // name=value.
    for (int i = 0; i < ts.dateVector().count(); i++)
    {
      sb.append(' ').append(new java.text.SimpleDateFormat("yyyyMMdd").format(ts.dateVector().dateAt(i)));
      for (Enumeration e = ts.fieldVectors(); e.hasMoreElements(); )
      {
        TimeSeriesFieldVector v = (TimeSeriesFieldVector)e.nextElement();
        TimeSeriesFieldValue value = v.valueAt(i);
        sb.append(',').append(v.name()).append('=');
        try
        {
          // A value that refuses conversion to double with IllegalAccessException is written as
          // its text instead.
          sb.append(value.toDouble());
        }
        catch (IllegalAccessException x)
        {
          sb.append(value.text());
        }
      }
    }
    return sb.toString();
  }

  public void processTimeSeriesInfo(TimeSeries ts) { hear("series info " + ts.text()); }
  public void processTimeSeriesComplete(TimeSeries ts) { hear("series " + ts.name() + values(ts)); }
  public void processTimeSeriesError(TimeSeries ts) { hear("series error " + ts.name() + " " + ts.text()); }

  public void processServiceInfo(RTRecordService s) { hear("service info " + s.name() + " " + s.text()); }
  /**
   * A subscribed service reaching sync is written as "service up", the text tests wait for.
   */
  public void processServiceSync(RTRecordService s) { hear("service up " + s.name()); }
  public void processServiceStale(RTRecordService s) { hear("service stale " + s.name() + " " + s.text()); }
  public void processServiceInactive(RTRecordService s) { hear("service inactive " + s.name() + " " + s.text()); }
}
