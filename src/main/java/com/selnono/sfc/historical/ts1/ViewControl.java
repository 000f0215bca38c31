package com.selnono.sfc.historical.ts1;

import java.util.Date;

/**
 * Provides control over the the view of a time series.
 */
public abstract class ViewControl
{
	/**
	 * Subclasses decide which samples belong to the view and set _viewComplete.
	 */
	ViewImplSeries _series;
	boolean _viewComplete;
	int _samplesRequired;

	/**
	 * Constructs a ViewControl based on a series and a number of samples.
	 *
	 *@param 	series		the series to control.
	 *@param	samples		the number of samples to use.
	 */
	public ViewControl(ViewImplSeries series, int samples) {
		_series = series;
		_viewComplete = false;
		// The count is not checked here. setView rejects a count of zero or less before building a
		// control.
		_samplesRequired = samples;
	}

	/**
	 * Returns whether or not a time and sample key is contained within
	 * this views boundaries.
	 */
	abstract boolean contains(Date t, int s);

	/**
	 * Returns the number of samples required.
	 */
	int samplesRequired() {
		return _samplesRequired;
	};

	/**
	 * Updates the view.
	 */
	abstract void updateView();

	/**
	 * Returns true if the view is fully contained within the series.
	 */
	boolean viewComplete() {
		return _viewComplete;
	}
}
