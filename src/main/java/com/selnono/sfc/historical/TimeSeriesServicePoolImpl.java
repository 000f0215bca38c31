/*
 * Named pool of time-series services whose registered clients are told about additions and
 * removals through pool commands run by a ClientNotifier. Lookups and removals match on the
 * service name. put adds a service and notifies. putNoNotify adds silently, so that notifyAdded
 * can announce the service later. cleanup releases every service and the notifier.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TimeSeriesService;
import com.selnono.sfc.historical.general.TimeSeriesServicePool;
import com.selnono.sfc.historical.general.TimeSeriesServicePoolClient;
import com.selnono.utility.ClientNotifier;

import java.util.Enumeration;
import java.util.Vector;

public class TimeSeriesServicePoolImpl implements TimeSeriesServicePool
{
  protected ClientNotifier _notifier;
  protected Vector _services;
  protected String _name;

  public static final short AddCmd = 2;
  public static final short DropCmd = 1;

  public TimeSeriesServicePoolImpl(String name)
  {
    // A null name throws NullPointerException here.
    _name = new String(name);
    _services = new Vector(5);
    _notifier = new ClientNotifier();
  }

  public void addClient(TimeSeriesServicePoolClient client)
  {
    _notifier.addClient(client);
  }

  public void cleanup()
  {
    if (_services != null)
    {
      for (int index = 0;index < _services.size();index++)
      {
        ((TimeSeriesServiceImpl)_services.elementAt(index)).cleanup();
      }
    
      _services.removeAllElements();
      _services = null;
    }

    _notifier = null;
  }

  public int count()
  {
    return _services.size();
  }

  public void dropClient(TimeSeriesServicePoolClient client)
  {
    _notifier.dropClient(client);
  }

  public Enumeration elements()
  {
    return _services.elements();
  }

  public synchronized boolean has(String serviceName)
  {
    return (service(serviceName) != null);
  }

  public boolean hasClient(TimeSeriesServicePoolClient client)
  {
    return _notifier.hasClient(client);
  }

  public String name()
  {
    return _name;
  }

  public synchronized void notifyAdded(TimeSeriesService service)
  {
    // Sends the add notice without storing anything. It is meant to pair with an earlier
    // putNoNotify.
    _notifier.notifyClients(new TimeSeriesServicePoolCmd(this,service,TimeSeriesServicePoolImpl.AddCmd));
  }

  public synchronized void put(TimeSeriesService service)
  {
    // Names are not checked for duplicates, so two services can share a name.
    _services.addElement(service);
    _notifier.notifyClients(new TimeSeriesServicePoolCmd(this,service,TimeSeriesServicePoolImpl.AddCmd));
  }

  public synchronized void putNoNotify(TimeSeriesService service)
  {
    _services.addElement(service);
  }

  public synchronized void remove(String serviceName)
  {
    for (int index = 0;index < _services.size();index++)
    {
      TimeSeriesService thisService = (TimeSeriesService) _services.elementAt(index);

      if ((thisService != null) && (thisService.name().equals(serviceName)))
      {
        _services.removeElementAt(index);
        // Stepping the index back re-examines the slot that the removal shifted down. For example,
        // [A, B, A] with remove("A") drops index 0, checks B at 0, then drops the A at 1, sending
        // two drop notices.
        index--;
        _notifier.notifyClients(new TimeSeriesServicePoolCmd(this,thisService,TimeSeriesServicePoolImpl.DropCmd));
        thisService = null;
      }
    }
  }

  public synchronized TimeSeriesService service(String serviceName)
  {
    for (int index = 0;index < _services.size();index++)
    {
      TimeSeriesService thisService = (TimeSeriesService) _services.elementAt(index);

      // Returns the first service with this name. Null entries are skipped.
      if ((thisService != null) && (thisService.name().equals(serviceName)))
      {
        return thisService;
      }
    }

    return null;
  }
}
