/*
 * Notification command that TimeSeriesServiceImpl.indicateStale hands to its notifier. For each
 * client, it reports that the service given at construction has gone stale.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TimeSeriesServiceClient;
import com.selnono.utility.ClientNotifierCmd;

class ServiceStaleCmd extends ClientNotifierCmd
{
  private TimeSeriesServiceImpl _service;
  
  public ServiceStaleCmd(TimeSeriesServiceImpl service)
  {
    _service = service;
  }
  
  public void execute(Object client)
  {
    ((TimeSeriesServiceClient) client).processServiceStale(_service);
  }
}
