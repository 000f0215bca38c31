/*
 * Drives a DacsAccessManager from a plain-text rules file. Login fails with a retryable
 * ConnectException while the file is absent, and is refused for a user the file does not list. A
 * listed user is then checked per service, per item and against item locks, and hears repermission
 * and forced logout when the file changes. The inner Manager is its own client, so those events
 * land on its queue.
 */
package com.selnono.sfc.dacs;

import static org.junit.jupiter.api.Assertions.*;

import com.selnono.dacs.jDacsLock;
import com.selnono.dacs.jDacsPrincipal;
import com.selnono.sfc.pub.PubPermValidator;
import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RTRecordServiceImplEx;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.XConfigDb;

import java.io.File;
import java.net.ConnectException;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DacsAccessManagerTest
{
  @TempDir
  File dir;

  /** A manager as SSLDacsAccessManager makes one: it hears its own events. */
  static class Manager extends DacsAccessManager implements DacsAccessClient
  {
    /**
     * Bounded at 10 events; add throws IllegalStateException if the queue fills before the test
     * drains it.
     */
    BlockingQueue<String> events = new ArrayBlockingQueue<>(10);

    Manager(String user, String rules) throws Exception
    {
      super(new ObjectId("Session"), config(user, rules));
      addClient(this);
    }

    static XConfigDb config(String user, String rules)
    {
      XConfigDb db = new XConfigDb();
      db.addVariable("dacsDaemon", rules);
      db.addVariable("Session.DacsAccessManager.username", user);
      db.addVariable("Session.DacsAccessManager.dacsPollRate", "1");
      return db;
    }

    public void processRepermission(jDacsPrincipal p) { events.add("repermission"); }
    public void processForcedLogout(jDacsPrincipal p)
    {
      dropClient(this);
      events.add("logout");
    }
  }

  static RTRecordServiceImplEx service(String name, String... items)
  {
    RTRecordServiceImplEx service = new RTRecordServiceImplEx(name);
    for (String item : items)
      service.newRTRecordImpl(item);
    return service;
  }

  static void write(File file, String text) throws Exception
  {
    // Pushes the modification time at least 2 seconds past the old one, so each rewrite carries a
    // later timestamp even where the file system records times coarsely.
    long before = file.lastModified();
    Files.writeString(file.toPath(), text);
    file.setLastModified(Math.max(before + 2000, file.lastModified()));
  }

  @Test
  void grantsAndDeniesFromTheRulesFile() throws Exception
  {
    File rules = new File(dir, "permissions.rules");
    String text = "service 1 IDN\n"
      + "user alice app=256 sub=IDN pub=MYPUB pe=IDN:11,22  # a publisher\n"
      + "deny * MYPUB SECRET.*\n";

    Manager missing = new Manager("alice", rules.getPath());
    ConnectException retry = assertThrows(ConnectException.class, missing::login);
    assertTrue(retry.getMessage().contains("permissions.rules"), retry.getMessage());
    missing.cleanup();

    write(rules, text);
    Manager bob = new Manager("bob", rules.getPath());
    IllegalAccessException refused = assertThrows(IllegalAccessException.class, bob::login);
    assertEquals("DACS login failed User bob is not known to the permission system", refused.getMessage());
    bob.cleanup();

    Manager alice = new Manager("alice", rules.getPath());
    alice.login();
    PubPermValidator validator = new PubPermValidator(alice);
    // The deny line matches SECRET.* for every user on MYPUB, so the service and its other item
    // stay active while SECRET.X goes inactive with the denial as its text.
    RTRecordServiceImplEx mypub = service("MYPUB", "IBM.N", "SECRET.X");
    validator.validateAccess(mypub);
    assertTrue(mypub.active());
    assertTrue(mypub.rtRecordImplEx("IBM.N").active());
    RTRecordImplEx secret = mypub.rtRecordImplEx("SECRET.X");
    assertFalse(secret.active());
    assertEquals("User alice is denied MYPUB/SECRET.X", secret.text());
    RTRecordServiceImplEx idn = service("IDN", "IBM.N");
    validator.validateAccess(idn);
    // The rules list IDN only under sub=, so validating it for publishing deactivates the whole
    // service.
    assertFalse(idn.active());
    assertEquals("User alice may not publish IDN", idn.text());

    jDacsLock or = new jDacsLock(jDacsLock.OR);
    or.SetServiceName("IDN");
    or.SetServiceID(1);
    for (int code : new int[] { 11, 22, 33 })
      or.append(code);
    Vector lock = new Vector();
    DacsUnpackLock.parseLock(or.toByteArray(), lock);
    assertEquals("Service = 1 OR 11 22 33 \n", DacsUnpackLock.toString(lock));
    // The user's pe= list holds 11 and 22: the OR lock of 11, 22 and 33 passes on a shared code,
    // while the AND lock of 11 and 33 also needs 33 and is refused.
    alice.validateItemWithLock("IDN", "IBM.N", or.toByteArray());
    jDacsLock and = new jDacsLock(jDacsLock.AND);
    and.SetServiceID(1);
    and.append(11);
    and.append(33);
    assertThrows(IllegalAccessException.class, () -> alice.validateItemWithLock("IDN", "IBM.N", and.toByteArray()));

    write(rules, text + "deny alice MYPUB IBM.N\n");
    assertEquals("repermission", alice.events.poll(10, TimeUnit.SECONDS));
    write(rules, text + "logout alice\n");
    // A changed file may yield more than one repermission before the logout, so the loop skips
    // them until another event arrives, or null on timeout.
    String event;
    do
      event = alice.events.poll(10, TimeUnit.SECONDS);
    while ("repermission".equals(event));
    assertEquals("logout", event);
    alice.cleanup();
  }
}
