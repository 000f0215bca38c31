/*
 * Runs subscriber sessions against a publisher that @BeforeEach sets up with IBM.N on MYPUB. That
 * record carries a fractional bid, an enumerated currency, a date, a time and a display name
 * beginning with an escape sequence. Each test opens a subscriber with its own settings and checks
 * what arrives through the harness, which is both client and event log: event mechanisms, field
 * types and states, enum expansion, snapshots and views, link chains, pages, insert timeouts and
 * time series.
 */
package com.selnono.sfc.ssl;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.ansi.CharType;
import com.selnono.sfc.Session;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.RTAlphanumericField;
import com.selnono.sfc.realtime.general.RTDateTimeField;
import com.selnono.sfc.realtime.general.RTEnumeratedField;
import com.selnono.sfc.realtime.general.RTIntegerField;
import com.selnono.sfc.realtime.general.RTPriceField;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;
import com.selnono.sfc.realtime.general.SnapRecordClient;

import com.selnono.sfc.inserts.general.Insert;
import com.selnono.sfc.page.general.Page;
import com.selnono.sfc.realtime.general.RTRecordServiceImplInteractiveClient;

import com.selnono.sfc.historical.general.TimeSeries;
import com.selnono.sfc.historical.general.TimeSeriesClient;
import com.selnono.sfc.historical.general.TimeSeriesComputation;
import com.selnono.sfc.historical.general.TimeSeriesService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class SubscriberTest
{
  Network net;
  Session publisher;
  RTRecordServiceImpl impl;
  RTRecordImpl ibm;

  /** A publisher session publishing IBM.N on MYPUB. */
  @BeforeEach
  void start() throws Exception
  {
    net = new Network(new File("stubs/pages"));
    publisher = net.session("ssl");
    net.await("session up localhost:");
    impl = publisher.getRecordServiceImpl("MYPUB");
    impl.addClient((RTRecordServiceImplClient)net);
    net.await("initialized MYPUB");
    impl.indicateSync("Publishing");
    ibm = impl.newRTRecordImpl("IBM.N");
    // With RMTES conversion on, the display name arrives as "Café"; without it, it arrives as
    // "%0CafÃ©".
    Network.set(ibm, "DSPLY_NAME", "\u001b%0Café", "BID", "101 1/2", "BID_1", "101", "ASK", "101.75",
      "CURRENCY", "840", "ACVOL_1", "2500", "TRADE_DATE", "17 DEC 2026", "TRDTIM_1", "14:05");
    ibm.indicateSync(false, "");
  }

  @AfterEach
  void stop()
  {
    net.stop();
  }

  @Test
  void hearsTheSessionWithEveryEventMechanism() throws Exception
  {
    // Each of the four event mechanisms gets its own session and must report connected.
    for (String mechanism : new String[] { "poll", "notify", "awt", "swing" })
    {
      Session s = net.session("sapi", "eventMechanism", mechanism);
      s.getRecordService("MYPUB");
      net.await("session up localhost");
      assertTrue(s.isConnected(), mechanism);
    }
    Session.release(publisher);
    // The publisher is released and the server stopped before "session down" is awaited.
    net.server.stop();
    net.await("session down");
  }

  @Test
  void getsRecordsWithTheirFieldTypesAndStates() throws Exception
  {
    Session subscriber = net.session("sapi", "MYPUB.recoveryRetryTime", "1", "MYPUB.enableRMTESConversion", "true");
    RTRecordService service = subscriber.getRecordService("MYPUB");
    RTRecord rec = service.rtRecord("IBM.N", (RTRecordClient)net);
    net.await("sync IBM.N DSPLY_NAME=Café CURRENCY=USD TRADE_DATE=17 DEC 2026 TRDTIM_1=14:05 BID=101 1/2 BID_1=101 ASK=101.75 ACVOL_1=2500");
    RTPriceField bid = (RTPriceField)rec.fieldByName("BID");
    assertTrue(bid.isFraction());
    // "101 1/2" is read as a fraction: value 101.5 with denominator 2.
    assertEquals(101.5, bid.toDouble());
    assertEquals(2, bid.denominator());
    assertEquals(101.75, ((RTPriceField)rec.fieldByName("ASK")).toDouble());
    assertEquals(2500, ((RTIntegerField)rec.fieldByName("ACVOL_1")).toInteger());
    // The line shows USD, but the field still returns the raw value 840.
    assertEquals(840, ((RTEnumeratedField)rec.fieldByName("CURRENCY")).enumeratedValue());
    RTDateTimeField date = (RTDateTimeField)rec.fieldByName("TRADE_DATE");
    assertEquals(17, date.dayOfMonth());
    assertEquals(Calendar.DECEMBER, date.month());
    assertEquals(14, ((RTDateTimeField)rec.fieldByName("TRDTIM_1")).hourOfDay());
    assertTrue(rec.fieldByName("DSPLY_NAME") instanceof RTAlphanumericField);

    ibm.indicateUpdateTick();
    ibm.indicateUpdateComplete(Network.set(ibm, "BID", "102"));
    // Only BID was set, yet the update also carries BID_1 holding the previous bid, 101 1/2.
    net.await("update IBM.N BID=102 BID_1=101 1/2");
    ibm.indicateCorrectionTick();
    ibm.indicateUpdateComplete(Network.set(ibm, "ASK", "101.5"));
    net.await("tick 2 IBM.N");
    net.await("update IBM.N ASK=101.5");
    ibm.indicateStale("Late");
    net.await("stale IBM.N Late");
    ibm.indicateNotStale("");
    net.await("not stale IBM.N");
    ibm.indicateInfo("Hello");
    net.await("info IBM.N Hello");
    ibm.indicateInactiveRecover("Back soon");
    // recoveryRetryTime of 1 lets the stale item recover, which is logged as "resync complete".
    net.await("stale IBM.N Back soon");
    net.await("resync complete IBM.N");
    impl.indicateStale("Down");
    net.await("stale IBM.N");
    impl.indicateSync("Up");
    net.await("resync complete IBM.N");
    ibm.indicateInactive("Gone");
    net.await("inactive IBM.N Gone");
  }

  @Test
  void getsEnumeratedValuesUnexpanded() throws Exception
  {
    Session subscriber = net.session("sapi", "MYPUB.enumExpansion", "false");
    RTRecord rec = subscriber.getRecordService("MYPUB").rtRecord("IBM.N", (RTRecordClient)net);
    // With enum expansion off the currency stays 840, and with no RMTES conversion the name keeps
    // its raw characters.
    net.await("sync IBM.N DSPLY_NAME=%0CafÃ© CURRENCY=840");
  }

  @Test
  void getsSnapshotsAndViews() throws Exception
  {
    Session subscriber = net.session("sapi");
    RTRecordService snaps = subscriber.getSnapRecordService("MYPUB");
    snaps.rtRecord("IBM.N", (SnapRecordClient)net);
    net.await("sync IBM.N stale DSPLY_NAME");
    // Waiting on an empty event lets the snapshot's events run first; the snapshot service then
    // holds no record for IBM.N.
    subscriber.addEventAndWait(() -> { });
    assertFalse(((RTRecordServiceImplEx)snaps).hasRTRecordImpl("IBM.N"));

    RTRecordImpl msft = impl.newRTRecordImpl("MSFT.O");
    Network.set(msft, "BID", "310", "ASK", "311");
    msft.indicateSync(false, "");
    RTRecordService service = subscriber.getRecordService("MYPUB");
    // A view by field names delivers only BID and ACVOL_1.
    service.rtRecord("IBM.N", new String[] { "BID", "ACVOL_1" }, (RTRecordClient)net);
    net.await("sync IBM.N BID=101 1/2 ACVOL_1=2500");
    // A view by field id 25 delivers only ASK, as the awaited line shows.
    service.rtRecord("MSFT.O", new int[] { 25 }, (RTRecordClient)net);
    net.await("sync MSFT.O ASK=311");
  }

  @Test
  void followsChainsAcrossLinkRecords() throws Exception
  {
    RTRecordImpl first = impl.newRTRecordImpl("0#CHAIN");
    // The first link record fills all 14 links and points to 1#CHAIN, which holds 2 links and
    // points back, so the chain lists 16 items in order.
    Network.set(first, "REF_COUNT", "14", "PREV_LR", "", "NEXT_LR", "1#CHAIN");
    for (int i = 1; i <= 14; i++)
      Network.set(first, "LINK_" + i, "A" + i);
    first.indicateSync(false, "");
    RTRecordImpl second = impl.newRTRecordImpl("1#CHAIN");
    Network.set(second, "REF_COUNT", "2", "PREV_LR", "0#CHAIN", "NEXT_LR", "");
    for (int i = 1; i <= 14; i++)
      Network.set(second, "LINK_" + i, i <= 2 ? "B" + i : "");
    second.indicateSync(false, "");

    Session subscriber = net.session("sapi");
    subscriber.getRecordService("MYPUB").recordChain("0#CHAIN", net);
    net.await("chain complete A1 A2 A3 A4 A5 A6 A7 A8 A9 A10 A11 A12 A13 A14 B1 B2");
    second.indicateUpdateTick();
    // Adding LINK_3 and raising REF_COUNT to 3 extends the chain; only its tail is awaited.
    second.indicateUpdateComplete(Network.set(second, "REF_COUNT", "3", "LINK_3", "B3"));
    net.await("A14 B1 B2 B3");
  }

  @Test
  void getsPages(@TempDir File pages) throws Exception
  {
    // The PAGES folder under the temporary directory serves the service of that name, with one
    // file per page.
    File folder = new File(pages, "PAGES");
    folder.mkdir();
    File page = new File(folder, "DEMO");
    Files.write(page.toPath(), "\u001b[2J\u001b[1;1H\u001b[1;31;44mTOP\u001b[0m\u001b[3;5Hrow three".getBytes());
    Files.write(new File(folder, "DEMO1").toPath(), "next".getBytes());
    net.stop();
    // The default harness is replaced by one rooted at the temporary folder.
    net = new Network(pages);
    Session subscriber = net.session("sapi");
    Page p = subscriber.getPageService("PAGES").page("DEMO");
    p.addClient(net);
    // Rows are logged as "|row:column text"; text placed at row 3, column 5 belongs to a region
    // starting at column 1.
    net.await("page sync DEMO |1:1 TOP |3:1 row three");
    assertEquals("DEMO+", p.nextPageName());
    assertEquals("DEMO-", p.previousPageName());
    // The cell at row 1, column 1 has foreground color 1, background color 4 and is bright; the
    // text at row 3, column 5 is not bright.
    assertEquals(CharType.colorFor(1), p.attributes().fgColor((short)1, (short)1));
    assertEquals(CharType.colorFor(4), p.attributes().bgColor((short)1, (short)1));
    assertTrue(p.attributes().isBright((short)1, (short)1));
    assertFalse(p.attributes().isBright((short)3, (short)5));

    Files.write(page.toPath(), "TOP\u001b[3;5Hrow".getBytes());
    // Rewriting the page with different content logs a resync, and regions then lists the two
    // rows.
    net.await("page resync DEMO");
    assertEquals(" |1:1 TOP |3:1 row", Network.rows(p.regions()));
    Files.write(page.toPath(), "TOP\u001b[3;5Hrow\u001b[2;2HX".getBytes());
    // Adding a single cell logs only an update for region 2:2; await returns the matching line.
    assertEquals("page update DEMO |2:2 X", net.await("page update DEMO"));

    Files.move(page.toPath(), new File(folder, "MOVED").toPath());
    // Moving the file is reported as a rename to MOVED, and a missing page is answered inactive.
    net.await("page rename DEMO MOVED");
    subscriber.getPageService("PAGES").page("NOPAGE").addClient(net);
    net.await("page inactive NOPAGE Page NOPAGE not found");
    net.server.stop();
    // Stopping the server leaves the open page stale.
    net.await("page stale DEMO");
  }

  @Test
  void failsAnInsertThatGetsNoAnswer() throws Exception
  {
    // The interactive client hears the insert but the test never answers it, so the one-unit
    // insertTimeout set for MYPUB inserts ends it in failure.
    impl.addClient((RTRecordServiceImplInteractiveClient)net);
    Session subscriber = net.session("sapi", "MYPUB<insert>.insertTimeout", "1");
    subscriber.getRecordService("MYPUB").rtRecord("IBM.N", (RTRecordClient)net);
    net.await("sync IBM.N");
    Insert insert = subscriber.getInsertService("MYPUB").newInsert(net);
    insert.setItemName("IBM.N");
    insert.setData("X".getBytes());
    insert.write();
    net.await("insert request IBM.N X");
    net.await("insert failed Timeout: No response from service.");
  }

  @Test
  @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void getsTimeSeries() throws Exception
  {
    RTRecordServiceImpl ts1 = publisher.getRecordServiceImpl("TS1");
    ts1.addClient((RTRecordServiceImplClient)net);
    net.await("initialized TS1");
    ts1.indicateSync("Publishing");
    RTRecordImpl defs = ts1.newRTRecordImpl("QQCN");
    // Row definitions map fid 22 to BID and fid 32 to VOL, the fids named in the blobs below.
    Network.set(defs, "ROW64_3", "22 \"Bid price\" \"BID\" LT PT PR N", "ROW64_4", "32 \"Volume\" \"VOL\" SM LN VO N");
    for (int i = 5; i <= 11; i++)
      Network.set(defs, "ROW64_" + i, "");
    Network.set(defs, "ROW64_12", "");
    defs.indicateSync(false, "");
    // The first blob holds two rows and refers on to .dIBM.Nd1 for two older ones, so a request
    // for three rows spans both blobs; the second row's volume is empty.
    Network.publishBlob(ts1, "dIBM.Nd", "V1|I22,32|S20261216,D101.5,I2500|S20261215,D100,|R.dIBM.Nd1|");
    Network.publishBlob(ts1, ".dIBM.Nd1", "V1|I22,32|S20261214,D99,I2300|S20261211,D98.5,I2200|");

    Session subscriber = net.session("sapi");
    TimeSeriesService service = subscriber.getTimeSeriesService("TS1");
    // Asking twice for TS1 returns the same service object.
    assertSame(service, subscriber.getTimeSeriesService("TS1"));
    service.series(net, "IBM.N", 0, 3);
    String three = net.await("series IBM.N");
    assertEquals("series IBM.N 20261216,BID=101.5,VOL=2500.0 20261215,BID=100.0,VOL= 20261214,BID=99.0,VOL=2300.0", three);
    Date end = new SimpleDateFormat("yyyyMMdd").parse("20261215");
    TimeSeries before = service.series(net, "IBM.N", 0, end, 2);
    net.await("series IBM.N 20261215,BID=100.0,VOL= 20261214,BID=99.0,VOL=2300.0");
    // The two rows ending at the given date have bids 100 and 99, whose average is 99.5, and
    // scaling them to 0..1 gives a minimum of 0.
    assertEquals(99.5, TimeSeriesComputation.average(before.vectorByFid(22)));
    assertEquals(0, TimeSeriesComputation.scale(before.vectorByFid(22), 0, 1).minValue());
    // Index 1 is the older of the two rows, whose volume is 2300.
    assertEquals(2300, before.vectorByFid(32).valueAt(1).toInt());
    // The event thread is kept in the completion while this thread asks for the series again.
    service.series(new TimeSeriesClient()
    {
      public void processTimeSeriesInfo(TimeSeries ts) { }
      public void processTimeSeriesError(TimeSeries ts) { }
      public void processTimeSeriesComplete(TimeSeries ts)
      {
        net.hear("slow " + ts.name());
        // The sleep holds the event thread; an interruption is ignored.
        try { Thread.sleep(500); } catch (InterruptedException e) { }
      }
    }, "IBM.N", 0, 1);
    net.await("slow IBM.N");
    service.series(net, "IBM.N", 0, 1);
    net.await("series IBM.N 20261216,BID=101.5,VOL=2500.0");
    // A range from the later date back to the earlier one returns all three rows, newest first.
    service.series(net, "IBM.N", 0, new SimpleDateFormat("yyyyMMdd").parse("20261216"),
      new SimpleDateFormat("yyyyMMdd").parse("20261214"));
    net.await("series IBM.N 20261216,BID=101.5,VOL=2500.0 20261215,BID=100.0,VOL= 20261214,BID=99.0,VOL=2300.0");
    service.series(net, "NONE", 0, 3);
    // An unknown series name is answered with an error.
    net.await("series error NONE");
  }
}
