package com.selnono.dacs;

import com.selnono.sfc.dacs.DacsLockElement;
import com.selnono.sfc.dacs.DacsLockOperator;
import com.selnono.sfc.dacs.DacsUnpackLock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * STAND-IN for the client of the permission system, which can't be had here. Every grant and
 * denial comes from a rules file, named by the property dacs.daemon (config key dacsDaemon), read
 * again whenever it changes. One rule a line; '#' starts a comment:
 * <pre>
 *   service ID NAME                          the name of a service id, for locks
 *   user NAME [app=ID] [pos=POSITION] [sub=SVC,SVC] [pub=SVC,SVC] [pe=SVC:CODE,CODE;SVC:CODE]
 *                                            a user who may log in (app and pos, when given,
 *                                            must match), the services it may subscribe to and
 *                                            publish, and its entitlement codes per service
 *   deny USER|* SERVICE ITEM                 the user may not have the items; ITEM may hold *
 *   logout USER                              the user is logged out
 * </pre>
 * A login of a user the file does not name fails; a file that can't be read gives error 33, try
 * again later. A lock check passes when the user holds all the codes of each AND element and one
 * code of each OR element. With dacs.usage-path set, each check appends one line to that file.
 */
public class jDacsPrincipal
{
  static Hashtable _properties = new Hashtable();
  static Vector _loggedIn = new Vector();

  String _user;
  String _position;
  Integer _application;
  long _seenModified;

  public jDacsPrincipal() throws jDacsException
  {
  }

  public static String getProperty(String name) throws jDacsException
  {
    return (String)_properties.get(name);
  }

  public static void setProperty(String name, String value) throws jDacsException
  {
    _properties.put(name, value);
  }

  public jDacsResult Login(jDacsUsageReason reason, String user, String position, Integer applicationId)
  {
    Rules rules;
    try
    {
      rules = Rules.read();
    }
    catch (IOException e)
    {
      return usage(reason, "login", "", new jDacsResult(jDacsResult.DENIED, jDacsResult.RETRY, e.getMessage()));
    }
    String[] u = (String[])rules._users.get(user);
    jDacsResult result;
    if (u == null)
      result = new jDacsResult(jDacsResult.DENIED, 1, "User " + user + " is not known to the permission system");
    else if (u[0] != null && !u[0].equals(String.valueOf(applicationId)))
      result = new jDacsResult(jDacsResult.DENIED, 2, "User " + user + " may not use application " + applicationId);
    else if (u[1] != null && !u[1].equals(position))
      result = new jDacsResult(jDacsResult.DENIED, 3, "User " + user + " may not log in at " + position);
    else
    {
      _user = user;
      _position = position;
      _application = applicationId;
      _seenModified = rules._modified;
      if (!_loggedIn.contains(this))
        _loggedIn.addElement(this);
      result = new jDacsResult(jDacsResult.GRANTED, 0, "Logged in");
    }
    return usage(reason, "login", "", result);
  }

  public void Logout()
  {
    _loggedIn.removeElement(this);
  }

  public boolean isUserLoggedIn()
  {
    return _loggedIn.contains(this);
  }

  /**
   * @return true if the file logs out a user that is logged in
   */
  public static boolean GlobalTestForceLogout()
  {
    try
    {
      Rules rules = Rules.read();
      Object[] principals = _loggedIn.toArray();
      for (int i = 0; i < principals.length; i++)
        if (rules._logouts.contains(((jDacsPrincipal)principals[i])._user))
          return true;
    }
    catch (IOException e)
    {
    }
    return false;
  }

  /**
   * @return true if the file has changed since the login or the last ResetRePermission
   */
  public boolean TestRePermission()
  {
    return Rules.file().lastModified() != _seenModified;
  }

  public void ResetRePermission()
  {
    _seenModified = Rules.file().lastModified();
  }

  public jDacsResult VerifySubscription(String service) throws jDacsException
  {
    return check(null, service, null, 2, "subscribe to");
  }

  public jDacsResult VerifySubscription(String service, String item) throws jDacsException
  {
    return check(null, service, item, 2, "subscribe to");
  }

  public jDacsResult VerifySubscription(jDacsUsageReason reason, String service, String item, byte[] lock) throws jDacsException
  {
    Rules rules = rules();
    Vector elements = new Vector();
    try
    {
      DacsUnpackLock.parseLock(lock, elements);
    }
    catch (java.io.InvalidObjectException e)
    {
      throw new jDacsException(e.getMessage());
    }
    Hashtable codes = (Hashtable)rules._codes.get(_user);
    for (int i = 0; i < elements.size(); i++)
    {
      DacsLockElement e = (DacsLockElement)elements.elementAt(i);
      Vector held = (Vector)codes.get(String.valueOf(rules._services.get(Integer.valueOf(e.getService()))));
      Vector asked = e.getPEList();
      int have = 0;
      for (int j = 0; j < asked.size(); j++)
        if (held != null && held.contains(asked.elementAt(j)))
          have++;
      boolean pass = (e.getOperator() == DacsLockOperator.LOCK_OR_OPERATOR) ? have > 0 : have == asked.size();
      if (!pass)
        return usage(reason, service, item, new jDacsResult(jDacsResult.DENIED, 0,
          "User " + _user + " does not hold the entitlements of " + service + "/" + item));
    }
    return usage(reason, service, item, new jDacsResult(jDacsResult.GRANTED, 0, "Granted"));
  }

  public jDacsResult VerifyPublication(String service) throws jDacsException
  {
    return check(null, service, null, 3, "publish");
  }

  public jDacsResult VerifyPublication(jDacsUsageReason reason, String service, String item) throws jDacsException
  {
    return check(reason, service, item, 3, "publish");
  }

  public String LookupServiceName(int serviceId) throws jDacsException
  {
    String name = (String)rules()._services.get(Integer.valueOf(serviceId));
    if (name == null)
      throw new jDacsException("No service has id " + serviceId);
    return name;
  }

  /**
   * @param list 2 for the services the user may subscribe to, 3 for those it may publish
   */
  jDacsResult check(jDacsUsageReason reason, String service, String item, int list, String what) throws jDacsException
  {
    Rules rules = rules();
    String[] u = (String[])rules._users.get(_user);
    jDacsResult result = new jDacsResult(jDacsResult.GRANTED, 0, "Granted");
    if (u == null || !("," + u[list] + ",").contains("," + service + ","))
      result = new jDacsResult(jDacsResult.DENIED, 0, "User " + _user + " may not " + what + " " + service);
    else if (item != null)
      for (int i = 0; i < rules._denies.size(); i++)
      {
        String[] d = (String[])rules._denies.elementAt(i);
        if ((d[0].equals("*") || d[0].equals(_user)) && d[1].equals(service)
            && item.matches(d[2].replace(".", "\\.").replace("*", ".*")))
          result = new jDacsResult(jDacsResult.DENIED, 0, "User " + _user + " is denied " + service + "/" + item);
      }
    return usage(reason, service, item == null ? "" : item, result);
  }

  Rules rules() throws jDacsException
  {
    if (!isUserLoggedIn())
      throw new jDacsLoginException("User " + _user + " is not logged in");
    try
    {
      return Rules.read();
    }
    catch (IOException e)
    {
      throw new jDacsException(e.getMessage());
    }
  }

  jDacsResult usage(jDacsUsageReason reason, String service, String item, jDacsResult result)
  {
    String path = (String)_properties.get("dacs.usage-path");
    if (path != null)
      try (FileWriter out = new FileWriter(path, true))
      {
        out.write(new Date() + " " + _user + " " + _position + " " + _application + " "
          + (reason == null ? 0 : reason._reason) + " " + service + " " + item + " "
          + (result._val == jDacsResult.GRANTED ? "granted" : "denied: " + result._text) + "\n");
      }
      catch (IOException e)
      {
      }
    return result;
  }

  /**
   * The rules file as last read.
   */
  static class Rules
  {
    static Rules _last;

    long _modified;
    Hashtable _services = new Hashtable();
    /** user name: app, pos, sub, pub */
    Hashtable _users = new Hashtable();
    /** user name: service name: Vector of Long codes */
    Hashtable _codes = new Hashtable();
    Vector _denies = new Vector();
    Vector _logouts = new Vector();

    static File file()
    {
      String path = (String)_properties.get("dacs.daemon");
      return new File(path == null ? "" : path);
    }

    static synchronized Rules read() throws IOException
    {
      File f = file();
      if (_last != null && _last._modified == f.lastModified() && f.exists())
        return _last;
      Rules r = new Rules();
      r._modified = f.lastModified();
      try (BufferedReader in = new BufferedReader(new FileReader(f)))
      {
        for (String line; (line = in.readLine()) != null; )
        {
          int hash = line.indexOf('#');
          String[] t = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+");
          if (t[0].equals("service") && t.length > 2)
            r._services.put(Integer.valueOf(t[1]), t[2]);
          else if (t[0].equals("deny") && t.length > 3)
            r._denies.addElement(new String[] { t[1], t[2], t[3] });
          else if (t[0].equals("logout") && t.length > 1)
            r._logouts.addElement(t[1]);
          else if (t[0].equals("user") && t.length > 1)
          {
            String[] u = new String[4];
            Hashtable codes = new Hashtable();
            for (int i = 2; i < t.length; i++)
            {
              String[] kv = t[i].split("=", 2);
              int k = kv[0].equals("app") ? 0 : kv[0].equals("pos") ? 1 : kv[0].equals("sub") ? 2 : kv[0].equals("pub") ? 3 : -1;
              if (k >= 0)
                u[k] = kv[1];
              else if (kv[0].equals("pe"))
                for (String svc : kv[1].split(";"))
                {
                  Vector v = new Vector();
                  for (String code : svc.substring(svc.indexOf(':') + 1).split(","))
                    v.addElement(Long.valueOf(code));
                  codes.put(svc.substring(0, svc.indexOf(':')), v);
                }
            }
            r._users.put(t[1], u);
            r._codes.put(t[1], codes);
          }
        }
      }
      catch (IOException | RuntimeException e)
      {
        throw new IOException("Permission system unavailable: cannot read rules file " + f + ": " + e.getMessage());
      }
      _last = r;
      return r;
    }
  }
}
