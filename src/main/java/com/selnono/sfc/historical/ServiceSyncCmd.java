/*
 * Notification command that TimeSeriesServiceImpl.indicateSync hands to its notifier. For each
 * client, it reports that the service given at construction is back in sync.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TimeSeriesServiceClient;
import com.selnono.utility.ClientNotifierCmd;

class ServiceSyncCmd extends ClientNotifierCmd
{
  private TimeSeriesServiceImpl _service;
  
  public ServiceSyncCmd(TimeSeriesServiceImpl service)
  {
    _service = service;
  }
  
  public void execute(Object client)
  {
    ((TimeSeriesServiceClient) client).processServiceSync(_service);
  }
}
