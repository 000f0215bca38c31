/*
 * Checks the three ways Session.create can fail with a SessionException: no serverType, an
 * unsupported one, and a supported type whose connection fails.
 */
package com.selnono.sfc;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.utility.config.XConfigDb;

import org.junit.jupiter.api.Test;

class SessionTest
{
  @Test
  void createRejectsAMissingOrUnknownServerType()
  {
    XConfigDb db = new XConfigDb();
    SessionException e = assertThrows(SessionException.class, () -> Session.create(db));
    assertEquals("serverType property is not set!", e.getMessage());

    db.addVariable("Session.serverType", "foo");
    e = assertThrows(SessionException.class, () -> Session.create(db));
    assertEquals("serverType foo is not supported currently!", e.getMessage());

    // Port 1 on localhost gets past the type checks and fails on connecting; the reason is carried
    // as the exception's cause, not its message.
    db.addVariable("Session.serverType", "sass3");
    db.addVariable("Session.portNumber", "1");
    e = assertThrows(SessionException.class, () -> Session.create(db));
    assertTrue(e.getCause().getMessage().startsWith("Cannot reach the bus at localhost:1"), e.getCause().getMessage());
  }
}
