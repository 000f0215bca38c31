package com.selnono.sfc.sass3.realtime;

import com.selnono.sfc.realtime.general.FidDbType;
import com.selnono.sfc.sass3.Sass3Connection;
import com.selnono.sfc.tib.realtime.TibProxyRTRecordService;
import com.selnono.sfc.tib.realtime.TibRTRecordServicePool;
import com.selnono.sfc.util.impl.FidDbFactory;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;

/**
 * Record services of a bus session. A service waits, stale, until the source table names it and
 * its dictionary is here.
 */
public class Sass3RTRecordServicePool extends TibRTRecordServicePool
{
  protected Sass3Connection _sass3;
  protected ObjectId _sessionId;
  protected boolean _snapshot;

  /**
   * @param snapshot true for services that give one image of each record
   */
  public Sass3RTRecordServicePool(Sass3Connection session, ObjectId id, ConfigDb db, String name, boolean snapshot)
  {
    super(session, id, db, name);
    _sass3 = session;
    _sessionId = id;
    _snapshot = snapshot;
  }

  public TibProxyRTRecordService createServiceInstance(String serviceName)
  {
    Sass3ProxyRTRecordService service = new Sass3ProxyRTRecordService(_sessionId, serviceName, _configDb, _sass3, _snapshot);
    int type = getSourceType(serviceName);
    // Without a source type the sectors of the subjects are not known yet; the source table sets it.
    if (type != 0)
    {
      service.setSourceType(type);
      service.setFidDb((type == 1) ? _sassFidDb : _mfeedFidDb);
    }
    service.indicateStale("Waiting for the service");
    if (type != 0)
      checkServiceState(service, "Service not known");
    return service;
  }

  public boolean isActive()
  {
    return _sass3.isConnected();
  }

  protected synchronized void requestDictionary(FidDbType type)
  {
    if (type == FidDbType.MFEED && !_mfeedDictRequestPending)
      _mfeedDictRequestPending = true;
    else if (type == FidDbType.QFORM && !_sassDictRequestPending)
      _sassDictRequestPending = true;
    else
      return;
    FidDbFactory.subscribe(_sass3.getEventQueue(), type, this);
  }
}
