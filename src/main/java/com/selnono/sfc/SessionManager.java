/*
 * Builds the Session subclass named for an instance's configured server type, by reflection.
 * makeSession reads the "serverType" variable, lowercases it, finds a class name in the table the
 * constructor fills, and calls that class's (ObjectId, ConfigDb) constructor. releaseSession
 * passes a session back for cleanup through its event queue.
 */
package com.selnono.sfc;

import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

class SessionManager
{
  protected Hashtable _classNameTbl;

  public SessionManager()
  {
    _classNameTbl = new Hashtable();

    String prefix = "com.selnono.sfc.";
    // Keys are lowercase because makeSession lowercases the configured value first, so "SSL" and
    // "ssl" select the same class.
    _classNameTbl.put("sass3", prefix + "sass3.Sass3Connection");
    _classNameTbl.put("ssl", prefix + "ssl.SSLServerConnection");
    _classNameTbl.put("sapi", prefix + "ssl.SSLClientConnection");
  }

  public Session makeSession(ObjectId instanceId, ConfigDb configDb) throws SessionException
  {
    String serverType = configDb.variable(instanceId, "serverType").toString();
    if (serverType == null)
      throw new SessionException("serverType property is not set!");

    String type = serverType.toLowerCase();

    String className = (String)_classNameTbl.get(type);

    if (className == null)
      throw new SessionException("serverType " + serverType + " is not supported currently!");

    try
    {
      Session session;

      if (type.equals("sass3")
        || type.equals("sapi")
        || type.equals("ssl"))
      {
        Class theClass = Class.forName(className);

        Class objectIdClass = Class.forName("com.selnono.utility.ObjectId");
        Class configDbClass = Class.forName("com.selnono.utility.config.ConfigDb");
        // Each mapped class needs a public constructor taking exactly these two types, or
        // getConstructor throws and the catch below reports it.
        Constructor constr = theClass.getConstructor(new Class[] {objectIdClass, configDbClass});
        session = (Session)constr.newInstance(new Object[] {instanceId, configDb});
        // A subclass reports a setup failure through its error flag and text, checked right after
        // construction.
        if (session.error()) throw new SessionException(session.getErrorText());
      }
      else
      if (type.equals("sslsub"))
      {
        Class theClass = Class.forName(className);
        Method m = theClass.getMethod("getSSLConnection", (Class[]) null);
        session = (Session)m.invoke(null, (Object[]) null);
      }
      else
      {
        throw new SessionException("serverType " + serverType + " is not supported currently!");
      }

      return session;
    }
    catch (Exception e)
    {
      Throwable t = e;
      // Reflection wraps exceptions thrown inside the constructor; unwrapping makes the
      // constructor's own exception the cause.
      if (e instanceof InvocationTargetException)
        t = ((InvocationTargetException)e).getTargetException();
      throw new SessionException("MakeConnection for " + serverType + " failed: ", t);
    }
  }

  public void releaseSession(Session s)
  {
    // The cleanup event is queued at the front, so it runs ahead of events still waiting.
    if (s != null) s.cleanupNow();
  }
}
