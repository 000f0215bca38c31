package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.historical.TimeSeriesImpl;
import com.selnono.sfc.historical.general.TimeSeriesClient;

import java.util.Date;

/**
 * Implements a TimeSeriesView for use by the TS1TimeSeries object.
 */
abstract class ViewImplSeries extends TimeSeriesImpl {
	int _offset;
	ViewControl _viewControl;
	int _actualCount;

	public ViewImplSeries(TimeSeriesClient client, String seriesName, int type) {
		super(client, seriesName, type);
	}

	int actualCount() {
		return _actualCount;
	}

	abstract void allocate(int s);

	public void cleanup() {
		_viewControl = null;
		super.cleanup();
	}

	abstract TS1TimeSample iTh(int i);

	abstract int lower();

	/**
	 * Returns true if more samples are available.
	 * Derived classes should implement.
	 */
	abstract boolean moreSamplesAvailable();

	int offset() {
		return _offset;
	}

	/**
	 * The offset must be reset before the view recomputes. _viewControl has to be set first.
	 */
	void refresh() {
		_offset = 0;
		_viewControl.updateView();
	}

	/**
	 *  Allocates a larger backing array if needed, otherwise shrinks
	 *  the actual count.
	 *
	 *  @param	s	The new width of view.
	 */
	void resize(int s) {
		// Grows through allocate only when too small, otherwise just lowers the count without
		// reallocating.
		if (_actualCount < s)
			allocate(s);
		else
			_actualCount = s;
	}

	int samplesRequested() {
		// Returns 0 before any view is set.
		return _viewControl != null ? _viewControl.samplesRequired() : 0;
	}

	void setOffset(int o) {
		_offset = o;
	}

	/**
	  *  Attempts to set the number of required samples.
	  *
	  *  @param	n	The number of samples required
	  */
	public void setView(int n) {
		// A rejected count keeps the previous view control and marks the series in error.
		if (n <= 0) {
			System.err.println(" Enter a positive integer for number of samples.");
			setText("Count is invalid " + n);
			setError();
			return;
		}

		// Set the number of samples required
		resize(samplesRequested());
		_viewControl = new NumberViewControl(this, n);
		refresh();
	}

	/**
	  *  Attempts to set the date required for this view.
	  *  Sets the date to start at and
	  *  the number of samples required (count) for that time period.
	  *
	  *  @param	startDate	The date to start the view at.
	  *  @param	count		The number of samples required.
	  */
	public void setView(Date startDate, int count) {
		if (count <= 0) {
			System.err.println(" Enter a positive integer for number of samples.");
			setText("Count is invalid " + count);
			setError();
			return;
		}

		// Set the start date and the number of samples required
		resize(samplesRequested());
		_viewControl = new StartDateViewControl(this, startDate, count);
		refresh();
	}	

	/**
	  *  Attempts to set the date range required for this view.
	  *  Sets the start and end dates to inspect.
	  *
	  *  @param	startDate	The date to start the view at.
	  *  @param	endDate		The date that defines the end of the view.
	  */
	public void setView(Date startDate, Date endDate) {
		// Equal start and end dates are accepted.
		if (startDate.after(endDate)) {
			setText("Dates are out of order");
			setError();
			return;
		}

		// Set the start and end dates
		resize(samplesRequested());
		_viewControl = new StartEndDateViewControl(this, startDate, endDate);
		refresh();
	}	

	abstract int upper();
}
