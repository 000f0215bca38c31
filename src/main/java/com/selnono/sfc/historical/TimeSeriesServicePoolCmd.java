/*
 * Notification command that the service pool hands to its notifier when a service is added or
 * dropped. execute passes the pool and the service to each TimeSeriesServicePoolClient.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TimeSeriesService;
import com.selnono.sfc.historical.general.TimeSeriesServicePoolClient;
import com.selnono.utility.ClientNotifierCmd;

class TimeSeriesServicePoolCmd extends ClientNotifierCmd
{
  protected TimeSeriesServicePoolImpl _pool;
  protected short _type;
  protected TimeSeriesService _service;

  public TimeSeriesServicePoolCmd(TimeSeriesServicePoolImpl pool,TimeSeriesService service,short type)
  {
    _pool = pool;
    _service = service;
    _type = type;
  }

  public void execute(Object client)
  {
    // Only AddCmd selects the add callback. DropCmd, or any other code, is reported as a drop.
    if (_type == TimeSeriesServicePoolImpl.AddCmd)
    {
      ((TimeSeriesServicePoolClient) client).processTimeSeriesServiceAdd(_pool,_service);
    }
    else
    {
      ((TimeSeriesServicePoolClient) client).processTimeSeriesServiceDrop(_pool,_service);
    }
  }
}
