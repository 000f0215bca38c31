/*
 * Callbacks through which a TimeSeriesService tells each registered client about info, sync, stale
 * and inactive changes.
 */
package com.selnono.sfc.historical.general;

public abstract interface TimeSeriesServiceClient {

    public abstract void processServiceInfo(TimeSeriesService service);

    public abstract void processServiceSync(TimeSeriesService service);

    public abstract void processServiceStale(TimeSeriesService service);

    public abstract void processServiceInactive(TimeSeriesService service);
}
