/*
 * Notification command that TimeSeriesServiceImpl.indicateInfo hands to its notifier. For each
 * client, it reports new info for the service given at construction.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TimeSeriesServiceClient;
import com.selnono.utility.ClientNotifierCmd;

class ServiceInfoCmd extends ClientNotifierCmd
{
  private TimeSeriesServiceImpl _service;
  
  public ServiceInfoCmd(TimeSeriesServiceImpl service)
  {
    _service = service;
  }
  
  public void execute(Object client)
  {
    ((TimeSeriesServiceClient) client).processServiceInfo(_service);
  }
}
