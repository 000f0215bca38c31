/*
 * Loads field dictionaries through a TibMsgFileFidDbProvider registered with FidDbFactory and
 * checks the factory's answer. A missing field file must give an error callback. The shipped
 * dictionary must give a complete FidDb whose field types, ripple links and enum tables match it.
 * load registers the provider, subscribes for MFEED, waits for the one callback and removes the
 * provider again, so each call starts with only its own provider.
 */
package com.selnono.sfc.tib.util;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.util.impl.FidDbClient;
import com.selnono.sfc.util.impl.FidDbFactory;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.XConfigDb;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TibMsgFileFidDbProviderTest
{
  static Object[] load(String appendix) throws Exception
  {
    XConfigDb db = new XConfigDb();
    // fid_file_path varies per call; enum_file_path always names the shipped enum file.
    db.addVariable("fid_file_path", appendix);
    db.addVariable("enum_file_path", "dictionary/enumtype.def");
    TibMsgFileFidDbProvider provider = new TibMsgFileFidDbProvider(new ObjectId("Session"), db);
    FidDbFactory.addFidDbProvider(provider);
    // With capacity one, a second callback would make add throw IllegalStateException on the
    // callback's thread.
    BlockingQueue<Object[]> answer = new ArrayBlockingQueue<>(1);
    FidDbFactory.subscribe(new EventQueue("notify"), FidDbType.MFEED, new FidDbClient()
    {
      public void processFidDbComplete(FidDb fidDb) { answer.add(new Object[] { "complete", fidDb }); }
      public void processFidDbError(FidDb fidDb) { answer.add(new Object[] { "error", fidDb }); }
    });
    // poll gives null after ten seconds with no callback, and the caller's answer[0] then fails
    // with a NullPointerException.
    Object[] result = answer.poll(10, TimeUnit.SECONDS);
    FidDbFactory.removeFidDbProvider(provider);
    return result;
  }

  @Test
  void loadsTheShippedDictionaryAfterAMissingOne() throws Exception
  {
    Object[] answer = load("dictionary/no_such_file");
    assertEquals("error", answer[0]);
    // The error text must name the missing file; it also serves as the assertion message.
    assertTrue(((FidDb)answer[1]).errorText().contains("no_such_file"), ((FidDb)answer[1]).errorText());

    answer = load("dictionary/appendix_a");
    assertEquals("complete", answer[0]);
    FidDb db = (FidDb)answer[1];

    // Lookup by fid 22 and by name BID must return the very same definition object.
    FidDefinition bid = db.fidDef(Integer.valueOf(22));
    assertSame(bid, db.fidDef("BID"));
    assertEquals(4, bid.type());
    // BID ripples to fid 23, and BID_1 is marked as a ripple target.
    assertEquals(23, bid.rippleFid());
    assertTrue(db.fidDef("BID_1").isRippledTo());
    assertEquals(1, db.fidDef("ACVOL_1").type());
    assertEquals(5, db.fidDef("DSPLY_NAME").type());
    assertEquals(3, db.fidDef("TRADE_DATE").type());
    assertEquals(7, db.fidDef("TRDTIM_1").type());
    assertEquals(6, db.fidDef("CURRENCY").type());
    assertEquals(-1, db.fidDef("SYMBOL_ID").fid());
    // LINK_1 to LINK_14 must have consecutive fids, 13 apart from first to last.
    assertEquals(db.fidDef("LINK_1").fid() + 13, db.fidDef("LINK_14").fid());
    // Enum table 15 maps USD to 840 and 978 back to EUR, and an unknown name gives -1.
    assertEquals(840, db.enumValue(15, "USD"));
    assertEquals("EUR", db.expandedValue(15, 978));
    assertEquals(-1, db.enumValue(15, "XXX"));
  }
}
