/*
 * Contract for a named collection of TimeSeriesService objects kept by name, with put, remove,
 * lookup and enumeration, plus a set of pool clients to notify.
 */
package com.selnono.sfc.historical.general;

import java.util.Enumeration;

public abstract interface TimeSeriesServicePool {


    public abstract String name();

    public abstract int count();

    public abstract void addClient(TimeSeriesServicePoolClient client);

    public abstract void dropClient(TimeSeriesServicePoolClient client);

    public abstract boolean hasClient(TimeSeriesServicePoolClient client);

    public abstract boolean has(String name);

    public abstract TimeSeriesService service(String name);

    public abstract Enumeration elements();

    public abstract void put(TimeSeriesService service);

    public abstract void remove(String name);

}
