/*
 * Abstract base for a time-series service that tracks its active and stale state, a status text,
 * and a cache of pending TimeSeriesImpl requests. It broadcasts state changes to registered
 * TimeSeriesServiceClients through a ClientNotifier. The four command objects are built once in
 * the constructor and reused for every broadcast. cleanup releases the cache and the notifier, so
 * no other method that uses them may be called afterward.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TimeSeriesService;
import com.selnono.sfc.historical.general.TimeSeriesServiceClient;
import com.selnono.utility.ClientNotifier;

import java.util.Enumeration;
import java.util.Vector;

public abstract class TimeSeriesServiceImpl implements TimeSeriesService
{
  protected String _name;
  protected String _text;
  protected boolean _active;
  protected boolean _stale;
  protected ServiceInfoCmd _serviceInfoCmd;
  protected ServiceSyncCmd _serviceSyncCmd;
  protected ServiceStaleCmd _serviceStaleCmd;
  protected ServiceInactiveCmd _serviceInactiveCmd;
  protected ClientNotifier _notifier;
  protected Vector _pendingCache;

  /**
   * Codes that TimeSeriesServiceImplCmd.execute switches on to choose the client callback.
   */
  public static final short InactiveCmd = 4;
  public static final short InfoCmd = 3;
  public static final short StaleCmd = 2;
  public static final short SyncCmd = 1;

  public TimeSeriesServiceImpl(String name)
  {
    _name = name;
    _text = new String("Not Initialized");
    _pendingCache = new Vector(100);
    // A new service starts as active but stale until setNotStale is called.
    _stale = true;
    _active = true;

    _serviceInfoCmd = new ServiceInfoCmd(this);
    _serviceSyncCmd = new ServiceSyncCmd(this);
    _serviceStaleCmd = new ServiceStaleCmd(this);
    _serviceInactiveCmd = new ServiceInactiveCmd(this);

    _notifier = new ClientNotifier();
  }

  public boolean active()
  {
    return _active;
  }

  public void addClient(TimeSeriesServiceClient client)
  {
    _notifier.addClient(client);
  }

  public void addTimeSeries(TimeSeriesImpl timeSeries)
  {
    // Duplicates are not checked, so the same series can be queued twice.
    _pendingCache.addElement(timeSeries);
  }

  public void cleanup()
  {
    if (_pendingCache != null)
    {
      // Each pending series is cleaned up, which drops its client, before the cache itself is
      // released.
      for (int index = 0;index < _pendingCache.size();index++)
      {
        ((TimeSeriesImpl)_pendingCache.elementAt(index)).cleanup();
      }
    
      _pendingCache.removeAllElements();
      _pendingCache = null;
    }

    // Any later call that reaches _notifier or _pendingCache dereferences null.
    _notifier = null;
  }

  public void dropClient(TimeSeriesServiceClient client)
  {
    _notifier.dropClient(client);
  }

  public Enumeration elements()
  {
    return _pendingCache.elements();
  }

  public boolean hasClient(TimeSeriesServiceClient client)
  {
    return _notifier.hasClient(client);
  }

  public void indicateInactive()
  {
    _notifier.notifyClients(_serviceInactiveCmd);
  }

  public void indicateInfo()
  {
    _notifier.notifyClients(_serviceInfoCmd);
  }

  public void indicateStale()
  {
    _notifier.notifyClients(_serviceStaleCmd);
  }

  public void indicateSync()
  {
    _notifier.notifyClients(_serviceSyncCmd);
  }

  public String name()
  {
    return _name;
  }

  public void removeAllTimeSeries()
  {
    // copy first so removing does not disturb the enumeration
    Vector pending = new Vector();
    Enumeration e = elements();

    while (e.hasMoreElements())
    {
      pending.addElement(e.nextElement());
    }

    e = pending.elements();

    while (e.hasMoreElements())
    {
      // The call goes through removeTimeSeries, so a subclass override sees every removal.
      removeTimeSeries((TimeSeriesImpl)e.nextElement());
    }
  }

  public void removeTimeSeries(TimeSeriesImpl timeSeries)
  {
    // Vector.removeElement drops only the first entry equal to the series. It does not call
    // cleanup on it.
    _pendingCache.removeElement(timeSeries);
  }

  public void setInactive()
  {
    _active = false;
  }

  public void setNotStale()
  {
    _stale = false;
  }

  public void setStale()
  {
    _stale = true;
  }

  public void setText(String text)
  {
    _text = text;
  }

  public boolean stale()
  {
    return _stale;
  }

  public String text()
  {
    return _text;
  }
}
