/*
 * Tests a publishing session end to end against a Network harness that creates sessions, acts as
 * the client for every callback and logs each event as a text line that net.await waits for. Each
 * test builds the MYPUB publisher through publish(), then drives records, service and group
 * states, inserts, a raw sink or a permission rules file, and checks the logged lines. publish()
 * reuses a publisher that already exists, so permissioned() must run first for its settings to
 * apply. A fresh harness is built before each test and stopped after it.
 */
package com.selnono.sfc.ssl;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.sfc.Session;
import com.selnono.sfc.dacs.DacsEntitlementData;
import com.selnono.sfc.inserts.general.Insert;
import com.selnono.sfc.inserts.general.InsertService;
import com.selnono.sfc.realtime.general.RTFieldUpdateList;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordImplClient;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;
import com.selnono.sfc.realtime.general.RTRecordServiceImplInteractiveClient;

import com.selnono.ssl.api.SSL;
import com.selnono.ssl.api.SSLMsg;
import com.selnono.ssl.api.SapiClient;
import com.selnono.ssl.api.SapiSubscriber;
import com.selnono.ssl.api.SinkMountOptions;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PublisherTest
{
  /**
   * Passed, cast to each client interface, wherever a callback is needed, so every event lands in
   * one log.
   */
  Network net;
  /**
   * Set by permissioned() or lazily by publish(); only the first creation's settings count.
   */
  Session publisher;
  Session subscriber;
  /**
   * The MYPUB service implementation that publish() leaves for the test body to publish records
   * on.
   */
  RTRecordServiceImpl impl;

  @BeforeEach
  void start() throws Exception
  {
    // Each test gets its own harness reading the stubs/pages folder.
    net = new Network(new File("stubs/pages"));
  }

  @AfterEach
  void stop()
  {
    // JUnit runs this even when the test fails, so a failed test still stops its harness.
    net.stop();
  }

  /** A publisher session with service MYPUB, initialized and in sync. */
  RTRecordServiceImpl publish(String... settings) throws Exception
  {
    // Settings passed here are ignored when permissioned() already created the publisher.
    if (publisher == null)
      publisher = net.session("ssl", settings);
    // The publisher must be attached to the harness before "session up" can be logged.
    publisher.addServerClient(net);
    net.await("session up localhost:");
    impl = publisher.getRecordServiceImpl("MYPUB");
    // Registering the harness as service client produces the "initialized MYPUB" line awaited
    // next; the service is marked in sync only after that.
    impl.addClient((RTRecordServiceImplClient)net);
    net.await("initialized MYPUB");
    impl.indicateSync("Publishing");
    return impl;
  }

  RTRecordService subscribe() throws Exception
  {
    // Each call makes a new subscriber session and overwrites the field, which answersInserts
    // later uses for its insert service.
    subscriber = net.session("sapi");
    RTRecordService service = subscriber.getRecordService("MYPUB");
    net.await("client accepted localhost");
    return service;
  }

  @Test
  void acceptsRejectsAndLosesClientSessions() throws Exception
  {
    // With a limit of one source session the first subscriber is accepted, the second gets the
    // quoted rejection, and releasing the first logs a disconnect.
    publish("maxSourceSessions", "1");
    Session first = net.session("sapi");
    first.getRecordService("MYPUB");
    net.await("client accepted localhost");
    // The second session is not kept; only its rejection is checked.
    net.session("sapi").getRecordService("MYPUB");
    net.await("client rejected Too many sessions. Limit is 1.");
    Session.release(first);
    net.await("client disconnected");
  }

  @Test
  void publishesRecordsAndTheirStates() throws Exception
  {
    publish();
    RTRecordImpl ibm = impl.newRTRecordImpl("IBM.N");
    Network.set(ibm, "BID", "101.5", "ASK", "101.75", "CURRENCY", "840", "ACVOL_1", "2500");
    ibm.indicateSync(false, "");
    RTRecordService service = subscribe();
    service.rtRecord("IBM.N", (RTRecordClient)net);
    // CURRENCY is published as 840 but arrives expanded as USD, and the fields come in a different
    // order from the one they were set in.
    net.await("sync IBM.N CURRENCY=USD BID=101.5 ASK=101.75 ACVOL_1=2500");

    ibm.indicateUpdateTick();
    RTFieldUpdateList list = Network.set(ibm, "BID", "102", "ACVOL_1", "2600");
    // Network.set returns an update list holding the record's own field objects, not copies.
    assertSame(ibm.fieldByName("BID"), list.fieldByName("BID"));
    ibm.indicateUpdateComplete(list);
    // Update, correction and close ticks are numbered 1, 2 and 3 in turn on this record.
    net.await("tick 1 IBM.N");
    net.await("update IBM.N BID=102 ACVOL_1=2600");
    ibm.indicateCorrectionTick();
    ibm.indicateUpdateComplete(Network.set(ibm, "ACVOL_1", "2550"));
    net.await("tick 2 IBM.N");
    net.await("update IBM.N ACVOL_1=2550");
    ibm.indicateCloseTick();
    ibm.indicateUpdateComplete(Network.set(ibm, "BID", "103"));
    net.await("tick 3 IBM.N");

    ibm.indicateStale("Feed late");
    net.await("stale IBM.N Feed late");
    ibm.indicateNotStale("Feed back");
    net.await("not stale IBM.N");
    ibm.indicateInfo("Note this");
    net.await("info IBM.N Note this");

    // Group and service states reach every record in the service, so IBM.N logs them with the
    // group's text.
    impl.indicateGroupStale("Group late");
    net.await("stale IBM.N Group late");
    impl.indicateGroupNotStale("Group back");
    net.await("not stale IBM.N");
    // The service-level stale line is awaited without its text.
    impl.indicateStale("Service late");
    net.await("stale IBM.N");
    impl.indicateSync("Service back");
    net.await("sync IBM.N");

    DacsEntitlementData lock = new DacsEntitlementData();
    lock.setData(new byte[] { 0x03, 0x00, 0x01, 0x11, (byte)0xB2, 0x2B, 0x33, (byte)0xC0 });
    ibm.setEntitlementData(lock);
    // No event is awaited after the entitlement data is indicated.
    ibm.indicateEntitlementData();

    ibm.indicateInactiveRecover("Down a while");
    // An inactive-recover shows up as stale, with a note that the item was queued for recovery.
    net.await("stale IBM.N Down a while (item added to recovery queue");
    RTRecordImpl msft = impl.newRTRecordImpl("MSFT.O");
    Network.set(msft, "BID", "310");
    msft.indicateSync(false, "");
    service.rtRecord("MSFT.O", (RTRecordClient)net);
    net.await("sync MSFT.O BID=310");
    msft.indicateInactive("Delisted");
    net.await("inactive MSFT.O Delisted");
    impl.indicateInactive("Closing down");
    // Taking the whole service inactive reaches the subscriber's IBM.N as an info line reading
    // "Service Down".
    net.await("info IBM.N Service Down");
  }

  @Test
  void answersRequestsForItemsItDoesNotHoldYet() throws Exception
  {
    publish();
    RTRecordService service = subscribe();
    service.rtRecord("NONE.X", (RTRecordClient)net);
    // With no interactive client, a request for an unknown item is answered inactive.
    net.await("inactive NONE.X Item not available.");

    // Once an interactive client is added, an unknown request logs "new record", and the test then
    // creates, populates and syncs the record itself.
    impl.addClient((RTRecordServiceImplInteractiveClient)net);
    RTRecord record = service.rtRecord("NEW.X", (RTRecordClient)net);
    net.await("new record NEW.X");
    RTRecordImpl fresh = impl.rtRecordImpl("NEW.X");
    fresh.addClient((RTRecordImplClient)net);
    Network.set(fresh, "DSPLY_NAME", "NEW CO", "TRDPRC_1", "12.5");
    fresh.indicateSync(false, "");
    net.await("sync NEW.X DSPLY_NAME=NEW CO TRDPRC_1=12.5");
    record.dropClient((RTRecordClient)net);
    // Dropping the only client logs "last close"; asking again logs "first open".
    net.await("last close NEW.X");
    service.rtRecord("NEW.X", (RTRecordClient)net);
    net.await("first open NEW.X");

    Session.release(publisher);
    // Releasing the publisher marks its records stale, with the cleanup text as the reason.
    net.await("stale NEW.X SSLSourceSession.cleanup()");
  }

  @Test
  void answersInserts() throws Exception
  {
    publish();
    RTRecordImpl ibm = impl.newRTRecordImpl("IBM.N");
    Network.set(ibm, "BID", "101.5");
    ibm.indicateSync(false, "");
    subscribe().rtRecord("IBM.N", (RTRecordClient)net);
    net.await("sync IBM.N");
    InsertService inserts = subscriber.getInsertService("MYPUB");
    Insert insert = inserts.newInsert(net);
    insert.setItemName("IBM.N");
    insert.setData("BID=101.6".getBytes());
    insert.write();
    // Without an interactive client on MYPUB, the insert fails with the quoted message.
    net.await("insert failed JSFC service MYPUB does not support inserts");

    impl.addClient((RTRecordServiceImplInteractiveClient)net);
    insert.write();
    net.await("insert request IBM.N BID=101.6");
    // net.insertRequest holds the request just heard, and answering it returns true.
    assertTrue(net.insertRequest.indicateSucceeded("IBM.N"));
    net.await("insert succeeded");
    // The same Insert object is written again and this time answered with a failure.
    insert.write();
    net.await("insert request IBM.N BID=101.6");
    assertTrue(net.insertRequest.indicateFailed("Not allowed"));
    net.await("insert failed Not allowed");
  }

  /** Sends a message of a raw sink of the network library. */
  static void post(SapiSubscriber sink, int eventType, String item, int requestId, int criteriaId) throws Exception
  {
    // The message comes from the sink; callers pass a null item and request id 0 when they post by
    // criteria.
    SSLMsg m = sink.getSSLMsg();
    m.eventType = eventType;
    m.serviceName = "MYPUB";
    m.itemName = item;
    m.requestId = requestId;
    m.criteriaId = criteriaId;
    sink.postMsg(m);
  }

  @Test
  void loadsItsCacheIntoASinkThatAsksByCriteria() throws Exception
  {
    // cacheLoadImageInterval is set to 10 for the cache load that this test waits for.
    publish("cacheLoadImageInterval", "10");
    for (String item : new String[] { "IBM.N", "MSFT.O" })
    {
      RTRecordImpl rec = impl.newRTRecordImpl(item);
      Network.set(rec, "BID", "1");
      rec.indicateSync(false, "");
    }
    SapiSubscriber sink = SSL.createSapiSubscriber(true);
    sink.setSapiSubscriberClient(new SapiClient()
    {
      // Each raw message is logged as "raw", its event type, service, item and request id, so
      // awaits can match by prefix.
      public void processDataReceived(SSLMsg m) { net.hear("raw " + m.eventType + " " + m.serviceName + " " + m.itemName + " " + m.requestId); }
      public void processDisconnected(String text) { }
      public void processConnected() { net.hear("raw connected"); }
      public SSLMsg getSSLMsg() { return new SSLMsg(); }
    });
    SinkMountOptions options = sink.getSinkMountOptions();
    // Option code 12 is set to the harness server's sink port before mounting.
    options.setInt((byte)12, net.server.sinkPort());
    sink.sinkMount(options);
    net.await("raw 45 MYPUB");
    // A type 31 request for the unknown item "wrong" is answered with type 32 and keeps request id
    // 5.
    post(sink, 31, "wrong", 5, 0);
    net.await("raw 32 MYPUB wrong 5");
    post(sink, 31, "TRIARCH", 6, 0);
    net.await("raw 27 MYPUB TRIARCH 6");
    // Two type 2 lines follow; the assertion shows they differ, and the test holds two records.
    String first = net.await("raw 2 MYPUB");
    String second = net.await("raw 2 MYPUB");
    assertNotEquals(first, second);
    // A type 29 message carries MYPUB's hash code as criteria id and no item.
    post(sink, 29, null, 0, "MYPUB".hashCode());
    // The lowercase name is answered with type 27, just like TRIARCH.
    post(sink, 31, "triarch", 7, 0);
    net.await("raw 27 MYPUB triarch 7");
    // The raw sink was made outside net.session, so the test cleans it up itself.
    sink.cleanup();
  }

  /** The rules of the permission stand-in; its path is read once in a JVM. */
  static final File RULES = new File("target/permissions.rules");
  /**
   * Declares MYPUB, lets pubuser publish it and denies every user the items matching SECRET.* on
   * it.
   */
  static final String TEXT = "service 2 MYPUB\nuser pubuser pub=MYPUB\ndeny * MYPUB SECRET.*\n";

  Session permissioned() throws Exception
  {
    // Storing the session in publisher makes the later publish() reuse it with these permission
    // settings; the rules file path is given as the daemon setting.
    return publisher = net.session("ssl", "DacsAccessManager.enablePermission", "true", "reconnectInterval", "1",
      "DacsAccessManager.username", "pubuser", "DacsAccessManager.dacsPollRate", "1", "*dacsDaemon", RULES.getPath());
  }

  @Test
  void retriesItsLoginUntilThePermissionSystemAnswers() throws Exception
  {
    // With the rules file gone, login reports the permission system unavailable until the file is
    // written back.
    RULES.delete();
    permissioned();
    net.await("session info Permission system unavailable");
    Files.writeString(RULES.toPath(), TEXT);
    net.await("session up");
  }

  @Test
  void publishesWhatThePermissionSystemAllows() throws Exception
  {
    Files.writeString(RULES.toPath(), TEXT);
    permissioned();
    publish();
    for (String item : new String[] { "IBM.N", "MSFT.O" })
    {
      RTRecordImpl rec = impl.newRTRecordImpl(item);
      Network.set(rec, "BID", "1");
      rec.indicateSync(false, "");
    }
    // SECRET.X is created but never synced; the subscriber's request for it is denied.
    impl.newRTRecordImpl("SECRET.X");
    RTRecordService service = subscribe();
    for (String item : new String[] { "IBM.N", "MSFT.O", "SECRET.X" })
      service.rtRecord(item, (RTRecordClient)net);
    net.await("inactive SECRET.X User pubuser is denied MYPUB/SECRET.X");
    // The rules grant pubuser only MYPUB, so registering on OTHER makes that service inactive.
    publisher.getRecordServiceImpl("OTHER").addClient((RTRecordServiceImplClient)net);
    net.await("service inactive OTHER User pubuser may not publish OTHER");

    Files.writeString(RULES.toPath(), TEXT + "deny * MYPUB IBM.*\n");
    // The timestamp is moved 2000 ms ahead here and 4000 ms ahead below, so each rewrite carries a
    // later time than the one before.
    RULES.setLastModified(RULES.lastModified() + 2000);
    net.await("inactive IBM.N User pubuser is denied MYPUB/IBM.N");
    // A logout line forces pubuser out, which makes the still-open MSFT.O inactive.
    Files.writeString(RULES.toPath(), TEXT + "logout pubuser\n");
    RULES.setLastModified(RULES.lastModified() + 4000);
    net.await("inactive MSFT.O User <pubuser> forced logout");
  }
}
