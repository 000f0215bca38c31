/*
 * Checks that a subscriber opened before any publisher exists still gets a published record once a
 * publisher session starts on MYPUB. It also shows the publisher's dictionary is an SSLFidDb and
 * that an update tick arrives as tick 1 with only the changed field.
 */
package com.selnono.sfc.ssl;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.sfc.Session;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;
import com.selnono.sfc.ssl.util.SSLFidDb;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SSLSessionsTest
{
  Network net;

  @AfterEach
  void stop()
  {
    net.stop();
  }

  @Test
  void aPublishedRecordReachesASubscriber() throws Exception
  {
    // The harness is built inside the test, so the subscriber can start before the publisher.
    net = new Network(new File("stubs/pages"));
    Session subscriber = net.session("sapi");
    RTRecordService service = subscriber.getRecordService("MYPUB");
    net.await("session up localhost");

    Session publisher = net.session("ssl");
    RTRecordServiceImpl impl = publisher.getRecordServiceImpl("MYPUB");
    impl.addClient((RTRecordServiceImplClient)net);
    net.await("initialized MYPUB");
    impl.indicateSync("Publishing");
    assertTrue(impl.fidDb() instanceof SSLFidDb, "the dictionary was downloaded");
    RTRecordImpl ibm = impl.newRTRecordImpl("IBM.N");
    Network.set(ibm, "BID", "101.5", "TRADE_DATE", "17 DEC 2026");
    ibm.indicateSync(false, "");

    service.rtRecord("IBM.N", (RTRecordClient)net);
    // The fields arrive in a different order from the one they were set in.
    net.await("sync IBM.N TRADE_DATE=17 DEC 2026 BID=101.5");
    ibm.indicateUpdateTick();
    ibm.indicateUpdateComplete(Network.set(ibm, "BID", "102"));
    net.await("tick 1 IBM.N");
    net.await("update IBM.N BID=102");
  }
}
