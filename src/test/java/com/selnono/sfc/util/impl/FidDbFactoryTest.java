/*
 * Checks that FidDbFactory delivers dictionary callbacks on the subscriber's EventQueue thread. It
 * also checks that the factory asks a provider once per type and hands later subscribers the same
 * FidDb. A provider's FidDbException must become an error callback that carries its message.
 * Client records each callback with its thread, so the test can compare that thread with the
 * queue's.
 */
package com.selnono.sfc.util.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.realtime.FidDbImpl;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class FidDbFactoryTest
{
  /** Hands each callback, with the name of the thread it came on, to the test. */
  static class Client implements FidDbClient
  {
    /**
     * Ten slots are plenty, because the test takes each callback before it subscribes again.
     */
    BlockingQueue<Object[]> calls = new ArrayBlockingQueue<>(10);

    public void processFidDbComplete(FidDb fidDb)
    {
      calls.add(new Object[] { "complete", fidDb, Thread.currentThread() });
    }

    public void processFidDbError(FidDb fidDb)
    {
      calls.add(new Object[] { "error", fidDb, Thread.currentThread() });
    }

    Object[] next() throws InterruptedException
    {
      // A null here means the factory never called back within ten seconds.
      Object[] call = calls.poll(10, TimeUnit.SECONDS);
      assertNotNull(call, "no callback");
      return call;
    }
  }

  @Test
  void deliversOnTheQueueAndKeepsOneFidDbPerType() throws Exception
  {
    int[] asked = new int[1];
    FidDbProvider provider = new FidDbProvider()
    {
      public FidDb getFidDb(FidDbType type) throws FidDbException
      {
        // Counts provider calls, so the test can show that the second MFEED subscribe reuses the
        // FidDb it already has.
        asked[0]++;
        if (type == FidDbType.QFORM)
          throw new FidDbException("no QFORM here");
        FidDbImpl db = new FidDbImpl(type);
        db.setComplete();
        return db;
      }
    };
    FidDbFactory.addFidDbProvider(provider);
    EventQueue queue = new EventQueue("notify");
    Thread[] queueThread = new Thread[1];
    // Captures the thread that runs work on the queue; every callback below must arrive on it.
    queue.invokeAndWait(() -> queueThread[0] = Thread.currentThread());
    Client client = new Client();

    assertFalse(FidDbFactory.hasFidDb(FidDbType.MFEED));
    FidDbFactory.subscribe(queue, FidDbType.MFEED, client);
    Object[] first = client.next();
    assertEquals("complete", first[0]);
    assertSame(queueThread[0], first[2]);
    assertTrue(FidDbFactory.hasFidDb(FidDbType.MFEED));

    // A repeat MFEED subscribe must deliver the same FidDb object while asked stays at 1.
    FidDbFactory.subscribe(queue, FidDbType.MFEED, client);
    assertSame(first[1], client.next()[1]);
    assertEquals(1, asked[0]);

    // The provider throws for QFORM. The test expects an error callback on the queue thread
    // carrying the exception's text, and no QFORM entry afterwards.
    FidDbFactory.subscribe(queue, FidDbType.QFORM, client);
    Object[] error = client.next();
    assertEquals("error", error[0]);
    assertEquals("no QFORM here", ((FidDb)error[1]).errorText());
    assertSame(queueThread[0], error[2]);
    assertFalse(FidDbFactory.hasFidDb(FidDbType.QFORM));

    // The factory is static, so the provider is removed and the queue cleaned up to keep later
    // tests unaffected.
    FidDbFactory.removeFidDbProvider(provider);
    queue.cleanup();
  }
}
