/*
 * Feeds time-series blobs into TS1PrimaryRecord through an in-memory snapshot service. It checks
 * the decoded samples, the secondary RICs, a fact directory lookup, and the inactive texts for
 * unknown fids and a bad date. publish spreads a blob over the 14 ROW64 fields of a record and
 * marks it synced, after which the TS1 record reports to its client.
 */
package com.selnono.sfc.historical.ts1;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RecordImpl;
import com.selnono.sfc.realtime.RecordImplClient;
import com.selnono.sfc.realtime.RecordViewImpl;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.realtime.general.RTAlphanumericField;
import com.selnono.sfc.realtime.general.RTField;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TS1RecordTest
{
  /** Hears how a TS1 record ends. */
  static class Client implements TS1RecordClient
  {
    /**
     * Notes complete, update and inactive with its text; the other callbacks are ignored.
     */
    List<String> heard = new ArrayList<>();
    public void processTS1RecordComplete(TS1Record rec) { heard.add("complete"); }
    public void processTS1RecordUpdate(TS1Record rec) { heard.add("update"); }
    public void processTS1RecordEntitlementData(TS1Record rec) { }
    public void processTS1RecordInactive(TS1Record rec) { heard.add("inactive " + rec.text()); }
    public void processTS1RecordInfo(TS1Record rec) { }
    public void processTS1RecordResync(TS1Record rec) { }
  }

  /** Publishes a blob into the ROW64 fields of a record of the service, as the network would. */
  static void publish(RTRecordServiceImplEx service, String symbol, String blob)
  {
    RTRecordImplEx record = service.rtRecordImplEx(symbol);
    StringBuilder b = new StringBuilder(blob);
    // Pads to 14 * 64 = 896 characters so each substring below is in range and every field gets
    // exactly 64.
    while (b.length() < 14 * 64)
      b.append(' ');
    for (int i = 0; i < 14; i++)
    {
      RTField f = new RTAlphanumericField(new FidDefinition(64, 64, 5, 331 + i, "ROW64_" + (i + 1), "ROW", 0, null));
      f.set(b.substring(i * 64, i * 64 + 64));
      record.putField(f);
    }
    record.indicateSync(false, "");
  }

  @Test
  void decodesSamplesSecondaryRicsAndAFactDirectory() throws Exception
  {
    RTRecordServiceImplEx service = new RTRecordServiceImplEx("TS")
    {
      public boolean isSnapshot() { return true; }
    };
    service.setClient(new RecordImplClient()
    {
      public void processHasEventClient(RecordImpl rec) { }
      public void processHasRecordView(RecordViewImpl view) { }
      public void processNotHasEventClient(RecordImpl eventRecord) { }
    });
    Client client = new Client();
    TS1PrimaryRecord primary = new TS1PrimaryRecord(service, "dIBMd");
    primary.setClient(client);
    publish(service, "dIBMd", "V1|I22,32,3|S20261216,D101.5,I2500,Tup|S20261215,D100,,Tx|R.dIBMd1|R.dIBMd2|");
    assertEquals(List.of("complete"), client.heard);
    assertEquals(2, primary.count());
    SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
    // _store keeps samples newest first, so index 0 holds the later date.
    TS1TimeSample newest = primary._store[0], older = primary._store[1];
    assertEquals("20261216", day.format(newest.date()));
    assertEquals("20261215", day.format(older.date()));
    assertEquals(101.5, newest.valueByFid(22));
    assertEquals(2500, newest.valueByFid(32));
    assertEquals("up", newest.textByFid(3));
    assertFalse(newest.isNullByFid(32));
    assertTrue(older.isNullByFid(32));
    assertTrue(newest.isNullByFid(3));
    assertEquals(2, primary.numberOfSecondaryRICs());
    assertEquals(".dIBMd2", primary.iThSecondaryRic(2));

    TS1PrimaryRecord facts = new TS1PrimaryRecord(service, "dMSFTd");
    facts.setClient(client);
    // The F entry points at the fact directory .FDIR, which supplies the fid list the sample
    // lacks; once .FDIR is published the record has completed and reads 20 for fid 22.
    publish(service, "dMSFTd", "V1|F.FDIR|S20261216,D20|");
    publish(service, ".FDIR", "V1|I22|");
    assertEquals(List.of("complete", "complete"), client.heard);
    assertEquals(20, facts._store[0].valueByFid(22));

    TS1PrimaryRecord bad = new TS1PrimaryRecord(service, "dBADd");
    bad.setClient(client);
    publish(service, "dBADd", "V1|S20261216,D1|");
    assertEquals("inactive The fids of the samples are not known", client.heard.get(2));

    TS1PrimaryRecord garbage = new TS1PrimaryRecord(service, "dXd");
    garbage.setClient(client);
    // A date of only four digits does not parse, and the inactive text names both the value and
    // the symbol.
    publish(service, "dXd", "V1|S2026,D1|");
    assertEquals("inactive Not a date: 2026 in dXd", client.heard.get(3));

    // Field 17 is not kept, and a fid that the sample lacks reads as 0.
    TS1PrimaryRecord skips = new TS1PrimaryRecord(service, "dSKIPd");
    skips.setClient(client);
    publish(service, "dSKIPd", "V1|I22,17|S20261216,D102,I7|");
    assertEquals(102, skips._store[0].valueByFid(22));
    assertEquals(0, skips._store[0].valueByFid(32));
  }
}
