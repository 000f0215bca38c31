/*
 * Contract for a named source of time series that reports its state through active and stale and
 * keeps a set of service clients to notify. The series overloads build a TimeSeries for a symbol
 * and frequency from a sample count, a count with an end date, or a start and end date. Each form
 * can optionally be limited to given field definitions, and removeTS releases a built series.
 */
package com.selnono.sfc.historical.general;

import java.util.Date;

public  abstract interface TimeSeriesService {

    public abstract boolean active();

    public abstract void addClient(TimeSeriesServiceClient client);

    public abstract void dropClient(TimeSeriesServiceClient client);

    public abstract boolean hasClient(TimeSeriesServiceClient client);

    public abstract String name();

    public abstract TimeSeries series(TimeSeriesClient client, String symbol, int samples, int freq);

    public abstract TimeSeries series(TimeSeriesClient client, String symbol, int samples, int freq, TimeSeriesFidDef[] fids);

    public abstract TimeSeries series(TimeSeriesClient client, String symbol, int samples, Date endDate, int freq);

    public abstract TimeSeries series(TimeSeriesClient client, String symbol, int samples, Date endDate, int freq, TimeSeriesFidDef[] fids);

    public abstract TimeSeries series(TimeSeriesClient client, String symbol, int freq, Date startDate, Date endDate);

    public abstract TimeSeries series(TimeSeriesClient client, String symbol, int freq, Date startDate, Date endDate, TimeSeriesFidDef[] fids);

    public abstract boolean stale();

    public abstract String text();

    public abstract TSValDefDb tsValDefDb();

    public abstract void removeTS(TimeSeries ts);

}
