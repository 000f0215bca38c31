package com.selnono.sfc.util.impl;

import com.selnono.sfc.EventQueue;
import com.selnono.sfc.realtime.FidDbImpl;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.FidDbType;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Registry of the field dictionary providers, shared by all sessions. A subscriber is answered
 * later, through its own event queue, with processFidDbComplete or processFidDbError. Providers
 * are asked on a worker thread, one request at a time, because a provider may block until its
 * reply has been handled on an event thread. One completed dictionary of each type is kept and
 * given to every later subscriber of that type.
 */
public class FidDbFactory
{
  protected static Vector _providers = new Vector();
  protected static Hashtable _fidDbs = new Hashtable();
  protected static Object _requestLock = new Object();

  public static void addFidDbProvider(FidDbProvider provider)
  {
    if (!_providers.contains(provider))
      _providers.addElement(provider);
  }

  public static void removeFidDbProvider(FidDbProvider provider)
  {
    _providers.removeElement(provider);
  }

  /**
   * @return true if a completed dictionary of the type is kept
   */
  public static boolean hasFidDb(FidDbType type)
  {
    return _fidDbs.get(type) != null;
  }

  /**
   * Asks for the dictionary of a type.
   *
   * @return a handle for unsubscribe
   */
  public static Object subscribe(EventQueue queue, FidDbType type, FidDbClient client)
  {
    Subscription sub = new Subscription(queue, type, client);
    Thread t = new Thread(sub, "JSFC FidDb Request");
    t.setDaemon(true);
    t.start();
    return sub;
  }

  /**
   * Stops a delivery that has not yet reached its client.
   */
  public static void unsubscribe(Object handle)
  {
    if (handle instanceof Subscription)
      ((Subscription)handle)._client = null;
  }

  protected static FidDb request(FidDbType type)
  {
    synchronized (_requestLock)
    {
      FidDb fidDb = (FidDb)_fidDbs.get(type);
      if (fidDb != null)
        return fidDb;

      String text = "No provider of the " + type + " dictionary";
      Object[] providers = _providers.toArray();
      for (int i = 0; i < providers.length; i++)
      {
        try
        {
          fidDb = ((FidDbProvider)providers[i]).getFidDb(type);
        }
        catch (FidDbException e)
        {
          text = e.getMessage();
          continue;
        }
        if (fidDb == null)
          continue;
        if (fidDb.complete() && !fidDb.error())
        {
          _fidDbs.put(type, fidDb);
          return fidDb;
        }
        text = fidDb.errorText();
      }

      FidDbImpl failed = new FidDbImpl(type);
      failed.setErrorText(text);
      return failed;
    }
  }

  /**
   * One request: asks the providers, then hands the answer to the client on its queue.
   */
  static class Subscription implements Runnable
  {
    EventQueue _queue;
    FidDbType _type;
    volatile FidDbClient _client;

    Subscription(EventQueue queue, FidDbType type, FidDbClient client)
    {
      _queue = queue;
      _type = type;
      _client = client;
    }

    public void run()
    {
      final FidDb fidDb = request(_type);
      if (_client == null)
        return;

      _queue.invokeLater(new Runnable()
      {
        public void run()
        {
          FidDbClient client = _client;
          if (client == null)
            return;
          _client = null;
          if (fidDb.error() || !fidDb.complete())
            client.processFidDbError(fidDb);
          else
            client.processFidDbComplete(fidDb);
        }
      });
    }
  }
}
