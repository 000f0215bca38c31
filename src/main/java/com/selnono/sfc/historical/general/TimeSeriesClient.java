package com.selnono.sfc.historical.general;

/**
 * Methods to be implemented by any TimeSeriesClient.
 * 
 *  
 */
public interface TimeSeriesClient {
	/**
	 * Process time series information.
	 * 
	 * @param series
	 */
	public void processTimeSeriesInfo(TimeSeries series);

	/**
	 * Process a completely received time series.
	 * 
	 * @param series
	 */
	public void processTimeSeriesComplete(TimeSeries series);

	/**
	 * Process an time series in an error state.
	 * 
	 * @param series
	 */
	public void processTimeSeriesError(TimeSeries series);
}
