/*
 * Notification command that TimeSeriesServiceImpl.indicateInactive hands to its notifier. For each
 * client, it tells the client that the service given at construction is inactive.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TimeSeriesServiceClient;
import com.selnono.utility.ClientNotifierCmd;

class ServiceInactiveCmd extends ClientNotifierCmd
{
  private TimeSeriesServiceImpl _service;
  
  public ServiceInactiveCmd(TimeSeriesServiceImpl service)
  {
    _service = service;
  }
  
  public void execute(Object client)
  {
    ((TimeSeriesServiceClient) client).processServiceInactive(_service);
  }
}
