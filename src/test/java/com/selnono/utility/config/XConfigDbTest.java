/*
 * Loads settings from file-style text and from a command-line array into one XConfigDb and adds
 * one scoped variable. It then checks lookups by scope, name and default.
 */
package com.selnono.utility.config;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.utility.ObjectId;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class XConfigDbTest
{
  @Test
  void loadsFileAndArgumentsAndPicksTheTightestScope() throws Exception
  {
    XConfigDb db = new XConfigDb();
    // The text uses '=', ':' and a bare space as separators and a '*' scope. It ends with a
    // backslash continuation whose joined value drops the newline and indentation.
    String file = "# comment\n"
      + "Session*enumExpansion = false\n"
      + "Session.IDN.enumExpansion: true\n"
      + "portNumber 8101\n"
      + "serverList = host1, \\\n    host2\n";
    db.load(new ByteArrayInputStream(file.getBytes("ISO-8859-1")));
    // Each -name takes the following value. -dangling ends the array with no value and reads back
    // as null.
    db.load(new String[] { "-serverType", "sapi", "-flag", "-pageServices", "PAGES", "-dangling" });
    db.addVariable("portNumber", "Session.IDN", "8102");

    // Session.IDN gets its exact entry, true, over the Session* one, while Session.ABC falls back
    // to Session*, false.
    assertTrue(db.variable(new ObjectId("Session.IDN"), "enumExpansion").toBoolean());
    assertFalse(db.variable(new ObjectId("Session.ABC"), "enumExpansion").toBoolean());
    assertEquals(8101, db.variable(new ObjectId("Session"), "portNumber").toInteger());
    assertEquals("host1, host2", db.variable(new ObjectId("Session"), "serverList").toString());
    assertEquals("sapi", db.variable(new ObjectId("Session"), "serverType").toString());
    assertNull(db.variable(new ObjectId("Session"), "dangling").toString());
    assertEquals("PAGES", db.variable(new ObjectId("Session"), "pageServices").toString());
    // The value added for scope Session.IDN, 8102, wins there, while Session still reads 8101 from
    // the file.
    assertEquals(8102, db.variable(new ObjectId("Session.IDN"), "portNumber").toInteger());
    // The third argument is returned when no entry exists.
    assertEquals("poll", db.variable(new ObjectId("Session"), "eventMechanism", "poll").toString());
  }
}
