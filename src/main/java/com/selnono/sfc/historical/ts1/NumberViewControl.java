/*
 * View control that limits a series to a fixed number of samples, growing the series until that
 * count is reached or no more samples exist.
 */
package com.selnono.sfc.historical.ts1;

import java.util.Date;

public class NumberViewControl extends ViewControl
{
	
	public NumberViewControl(ViewImplSeries is, int numberOfSamples)
	{
		super(is, numberOfSamples);
	}

	public boolean contains(Date date, int num)
	{
		return num <= _samplesRequired;
	}

	/**
	 * Recurses after each resize while more samples can come; while the series is incomplete or in
	 * error, the view stays incomplete.
	 */
	void updateView()
	{
		_viewComplete = false;
		if (_series.complete() && !_series.error())
		{
			if (_samplesRequired > _series.actualCount())
			{
				if (_series.moreSamplesAvailable())
				{
					_series.resize(_samplesRequired);
					updateView();
				}
				else
				{
					_series.resize(_series.actualCount());
					_viewComplete = true;
				}
			}
			else
			{
				_series.resize(_samplesRequired);
				_viewComplete = true;
			}
		}
	}
	
}
