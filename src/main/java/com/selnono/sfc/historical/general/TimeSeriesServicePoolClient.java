/*
 * Callbacks by which a TimeSeriesServicePool reports a service added to it or dropped from it.
 */
package com.selnono.sfc.historical.general;

public abstract interface TimeSeriesServicePoolClient {

    public abstract void processTimeSeriesServiceAdd(TimeSeriesServicePool pool, TimeSeriesService service);

    public abstract void processTimeSeriesServiceDrop(TimeSeriesServicePool pool, TimeSeriesService service);
}
