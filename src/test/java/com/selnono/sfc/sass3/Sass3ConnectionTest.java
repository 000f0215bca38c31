/*
 * Runs an ssl publisher session and a sass3 bus session against a local DistributionServer. It
 * follows a record through sync, update and stale, then an unknown symbol, snapshot requests, and
 * file-backed pages with neighbour names and a live update. Each step waits on the line Network
 * writes from the callback it hears.
 */
package com.selnono.sfc.sass3;

import com.selnono.sfc.Session;
import com.selnono.sfc.page.general.Page;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordImplClient;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceClient;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;
import com.selnono.sfc.realtime.general.SnapRecordClient;
import com.selnono.sfc.ssl.Network;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Sass3ConnectionTest
{
  @Test
  void getsRecordsAndPagesOverTheBus(@TempDir File pages) throws Exception
  {
    File folder = new File(pages, "PAGES");
    folder.mkdir();
    File page = new File(folder, "DEMO");
    Files.write(page.toPath(), "\u001b[2J\u001b[1;1HTOP\u001b[3;5Hrow three".getBytes());
    // The page named DEMOn is served from this DEMO+ file, as the wait below shows.
    Files.write(new File(folder, "DEMO+").toPath(), "next".getBytes());
    Network net = new Network(pages);
    try
    {
      Session publisher = net.session("ssl");
      RTRecordServiceImpl impl = publisher.getRecordServiceImpl("MYPUB");
      impl.addClient((RTRecordServiceImplClient)net);
      net.await("initialized MYPUB");
      impl.indicateSync("Publishing");
      RTRecordImpl ibm = impl.newRTRecordImpl("IBM.N");
      Network.set(ibm, "BID", "101.5", "CURRENCY", "840");
      ibm.indicateSync(false, "");

      Session bus = net.session("sass3");
      net.await("session up localhost:");
      RTRecordService service = bus.getRecordService("MYPUB");
      service.addClient((RTRecordServiceClient)net);
      net.await("service up MYPUB");
      service.rtRecord("IBM.N", (RTRecordClient)net);
      // CURRENCY was published as 840 and is heard as USD, so the subscribing side turns the
      // enumerated value into its text.
      net.await("sync IBM.N CURRENCY=USD BID=101.5");
      ibm.indicateUpdateTick();
      ibm.indicateUpdateComplete(Network.set(ibm, "BID", "102"));
      net.await("update IBM.N BID=102");
      ibm.indicateStale("Feed late");
      net.await("stale IBM.N Feed late");
      service.rtRecord("NONE.X", (RTRecordClient)net);
      net.await("inactive NONE.X Item not available.");

      RTRecordImpl sap = impl.newRTRecordImpl("SAP");
      sap.addClient((RTRecordImplClient)net);
      Network.set(sap, "BID", "1");
      sap.indicateSync(false, "");
      // A snapshot opens the published record and closes it after the sync, which the publisher
      // hears as last close; the second snapshot, after the update, returns the new value.
      bus.getSnapRecordService("MYPUB").rtRecord("SAP", (SnapRecordClient)net);
      net.await("sync SAP BID=1");
      net.await("last close SAP");
      sap.indicateUpdateTick();
      sap.indicateUpdateComplete(Network.set(sap, "BID", "2"));
      bus.getSnapRecordService("MYPUB").rtRecord("SAP", (SnapRecordClient)net);
      assertEquals("sync SAP BID=2", net.await("sync SAP"));

      Page p = bus.getPageService("PAGES").page("DEMO");
      p.addClient(net);
      // Row 3 shows column 1 because a sync line prints the region start, though the text was
      // written at column 5.
      net.await("page sync DEMO |1:1 TOP |3:1 row three");
      assertEquals("DEMO+", p.nextPageName());
      assertEquals("DEMO-", p.previousPageName());
      bus.getPageService("PAGES").page("DEMOn").addClient(net);
      net.await("page sync DEMOn |1:1 next");
      // Appending to the page file is picked up as an update of just the changed cell at row 2
      // column 2.
      Files.write(page.toPath(), "\u001b[2;2HX".getBytes(), StandardOpenOption.APPEND);
      net.await("page update DEMO |2:2 X");
    }
    finally
    {
      net.stop();
    }
  }
}
