/*
 * Checks that a sapi subscriber with dictFromFile set reads its dictionary from files, ending with
 * a TibFidDb behind its service. It still receives a record from an ssl publisher on the same
 * server. The subscription is made before the publisher exists, and the sync is heard once the
 * record is published.
 */
package com.selnono.sfc.ssl;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.sfc.Session;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;
import com.selnono.sfc.tib.util.TibFidDb;

import java.io.File;

import org.junit.jupiter.api.Test;

/** In a JVM of its own: the factory keeps the first dictionary it is given. */
class FileDictionaryTest
{
  @Test
  void aSubscriberReadsTheDictionaryFiles() throws Exception
  {
    Network net = new Network(new File("stubs/pages"));
    try
    {
      // Network.session adds the setting as Session.dictFromFile.
      Session subscriber = net.session("sapi", "dictFromFile", "true");
      RTRecordService service = subscriber.getRecordService("MYPUB");
      net.await("session up localhost");
      RTRecordServiceImpl impl = net.session("ssl").getRecordServiceImpl("MYPUB");
      impl.addClient((RTRecordServiceImplClient)net);
      net.await("initialized MYPUB");
      impl.indicateSync("Publishing");
      RTRecordImpl ibm = impl.newRTRecordImpl("IBM.N");
      Network.set(ibm, "BID", "101.5");
      ibm.indicateSync(false, "");
      service.rtRecord("IBM.N", (RTRecordClient)net);
      net.await("sync IBM.N BID=101.5");
      // The cast assumes the session hands out RTRecordServiceImplEx for its services.
      assertTrue(((RTRecordServiceImplEx)service).fidDb() instanceof TibFidDb);
    }
    finally
    {
      net.stop();
    }
  }
}
