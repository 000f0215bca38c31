/*
 * A single notification command that chooses one of the four TimeSeriesServiceClient callbacks
 * based on the code given at construction. The codes are the TimeSeriesServiceImpl constants. For
 * example, code 2 (StaleCmd) calls processServiceStale. Any other code makes execute do nothing.
 */
package com.selnono.sfc.historical;

import com.selnono.sfc.historical.general.TimeSeriesService;
import com.selnono.sfc.historical.general.TimeSeriesServiceClient;
import com.selnono.utility.ClientNotifierCmd;

class TimeSeriesServiceImplCmd extends ClientNotifierCmd
{
  protected short _cmd;
  protected TimeSeriesService _service;

  public TimeSeriesServiceImplCmd(TimeSeriesService service,short cmd)
  {
    _service = service;
    _cmd = cmd;
  }

  public void execute(Object client)
  {
    switch (_cmd)
    {
      case TimeSeriesServiceImpl.SyncCmd :

        ((TimeSeriesServiceClient) client).processServiceSync(_service);

        break;

      case TimeSeriesServiceImpl.StaleCmd :

        ((TimeSeriesServiceClient) client).processServiceStale(_service);

        break;

      case TimeSeriesServiceImpl.InfoCmd :

        ((TimeSeriesServiceClient) client).processServiceInfo(_service);

        break;

      case TimeSeriesServiceImpl.InactiveCmd :

        ((TimeSeriesServiceClient) client).processServiceInactive(_service);

        break;
      }
  }
}
