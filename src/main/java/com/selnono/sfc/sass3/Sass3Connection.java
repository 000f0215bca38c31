package com.selnono.sfc.sass3;

import com.selnono.bus.BusClient;
import com.selnono.bus.BusListener;
import com.selnono.bus.BusMessage;
import com.selnono.sfc.EventQueue;
import com.selnono.sfc.historical.general.TimeSeriesService;
import com.selnono.sfc.historical.general.TimeSeriesServicePool;
import com.selnono.sfc.page.general.PageService;
import com.selnono.sfc.page.general.PageServicePool;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServicePool;
import com.selnono.sfc.sass3.realtime.Sass3RTRecordServicePool;
import com.selnono.sfc.sass3.sub.Sass3Layer;
import com.selnono.sfc.tib.TibConnection;
import com.selnono.sfc.tib.TibSourceTableClient;
import com.selnono.sfc.tib.page.TibPageService;
import com.selnono.sfc.tib.page.TibPageServicePool;
import com.selnono.sfc.tib.util.TibMsgFileFidDbProvider;
import com.selnono.sfc.util.impl.FidDbFactory;
import com.selnono.tibmsg.TibException;
import com.selnono.tibmsg.TibMsg;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.io.IOException;

/**
 ***********************************************************************************************
 * Session over the subject-based bus. The bus is found at "serverList" and "portNumber"; its
 * source table (subject _SOURCES) tells which services are up, and the record and page services
 * subscribe the subjects of their items. The field dictionary is read from the files.
 *
 ***********************************************************************************************
 */

public class Sass3Connection extends TibConnection implements BusListener
{
  /**
   * The subject of the source table on the bus.
   */
  public static final String SOURCES = "_SOURCES";

  protected Sass3RTRecordServicePool _pool;
  protected Sass3RTRecordServicePool _snapPool;
  protected TibPageServicePool _pagePool;
  protected BusClient _bus;
  protected String _location;
  protected volatile boolean _isConnected;

  public Sass3Connection(ObjectId id, ConfigDb configDb)
  {
    super(id, configDb);
    String eventMechanism = _configDb.variable(_instanceId, "eventMechanism", "poll").toString();
    _eventQueue = new EventQueue(eventMechanism);

    FidDbFactory.addFidDbProvider(new TibMsgFileFidDbProvider(id, configDb));
    _pool = new Sass3RTRecordServicePool(this, id, configDb, "RecordServicePool", false);
    _snapPool = new Sass3RTRecordServicePool(this, id, configDb, "SnapRecordServicePool", true);
    getTibSourceTable().addClient(_pool);
    getTibSourceTable().addClient(_snapPool);

    String host = _configDb.variable(_instanceId, "serverList", "localhost").toString().split(",")[0].trim();
    int port = _configDb.variable(_instanceId, "portNumber", "8103").toInteger();
    _location = host + ":" + port;
    try
    {
      _bus = new BusClient(host, port, _configDb.variable(_instanceId, "username", "").toString());
      _isConnected = true;
      // The page services are made before the source table can arrive, which brings them up.
      initPageServices();
      _bus.subscribe(SOURCES, this);
    }
    catch (IOException e)
    {
      _error = true;
      _errorText = "Cannot reach the bus at " + _location + ": " + e.getMessage();
      _eventQueue.cleanup();
      return;
    }
    addEvent(new Runnable()
    {
      public void run()
      {
        notifyEvent(_location, "", CONN_OK);
      }
    });
  }

  public BusClient bus()
  {
    return _bus;
  }

  /**
   * The source table: parsed on the event queue, where its clients hear it.
   */
  public void processBusMessage(final BusMessage msg)
  {
    addEvent(new Runnable()
    {
      public void run()
      {
        if (getTibSourceTable() == null)
          return;
        TibMsg table = new TibMsg();
        try
        {
          table.UnPack(msg.data);
          getTibSourceTable().parse(table);
        }
        catch (TibException e)
        {
          Trace.log(_instanceId, 3, "Bad source table: " + e.getMessage());
        }
      }
    });
  }

  public void processBusDisconnected(final String text)
  {
    if (!_isConnected)
      return;
    _isConnected = false;
    addEvent(new Runnable()
    {
      public void run()
      {
        notifyEvent(_location, text, CONN_FAILED);
      }
    });
  }

  public boolean isConnected()
  {
    return _isConnected;
  }

  public RTRecordService getRecordService(String name)
  {
    return _pool.getRecordService(name);
  }

  public RTRecordServicePool getRecordServicePool()
  {
    return _pool;
  }

  public RTRecordService getSnapRecordService(String name)
  {
    return _snapPool.getRecordService(name);
  }

  public RTRecordServicePool getSnapRecordServicePool()
  {
    return _snapPool;
  }

  public synchronized PageService getPageService(String name)
  {
    PageServicePool pool = getPageServicePool();
    PageService pageSvc = pool.getPageService(name);
    if (pageSvc == null)
    {
      pageSvc = new TibPageService(this, new Sass3Layer(this), name);
      pool.put(pageSvc);
      // A service the source table already has up hears neither the table nor a change of it:
      // it gets the table, and is up now.
      if (!getTibSourceTable().isStale(name))
      {
        ((TibSourceTableClient)((TibPageService)pageSvc).service()).processSourceTable(getTibSourceTable());
        ((TibPageService)pageSvc).reactivate("Service available");
      }
    }
    return pageSvc;
  }

  public synchronized PageServicePool getPageServicePool()
  {
    if (_pagePool == null)
      _pagePool = new TibPageServicePool(this);
    return _pagePool;
  }

  /**
   * No time series are offered over the bus.
   */
  public TimeSeriesService getTimeSeriesService(String name)
  {
    return null;
  }

  public TimeSeriesServicePool getTimeSeriesServicePool()
  {
    return null;
  }

  protected void cleanup()
  {
    _isConnected = false;
    if (_pagePool != null)
      _pagePool.cleanup();
    _pool.cleanup();
    _snapPool.cleanup();
    if (_bus != null)
      _bus.close();
    _eventQueue.cleanup();
    super.cleanup();
  }
}
