/*
 * Checks that ClientNotifier copes with clients dropped during a notification. Dropping a client
 * not yet reached skips it, while dropping the current one still lets the next be told.
 */
package com.selnono.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClientNotifierTest
{
  @Test
  void aClientDroppedDuringANotificationIsPassedOverAndTheRestAreNotified()
  {
    ClientNotifier notifier = new ClientNotifier();
    for (String c : new String[] { "a", "b", "c", "d" })
      notifier.addClient(c);
    List<Object> told = new ArrayList<>();
    notifier.notifyClients(new ClientNotifierCmd()
    {
      public void execute(Object client)
      {
        told.add(client);
        if (client.equals("a"))
          notifier.dropClient("b");
        if (client.equals("c"))
          notifier.dropClient("c");
      }
    });
    // Trace: a is told and drops b, so b is skipped. c is told and drops itself, and d is still
    // told. Four clients minus two leaves a count of 2.
    assertEquals(List.of("a", "c", "d"), told);
    assertEquals(2, notifier.count());
  }
}
