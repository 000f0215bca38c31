/*
 * View control that moves a series' view to start at the first sample dated no later than a start
 * date, then holds the asked number of samples. updateView raises the offset past samples later
 * than the start date. It grows the series and recurses until enough samples exist or no more are
 * available.
 */
package com.selnono.sfc.historical.ts1;

import java.util.Date;

public class StartDateViewControl extends ViewControl
{
	
	Date _startDate;
	int _samplesAsked;
	
	public StartDateViewControl(ViewImplSeries is, Date startDate, int numberOfSamples)
	{
		super(is, numberOfSamples);
		_startDate = startDate;
		_samplesAsked = numberOfSamples;
	}

	public boolean contains(Date date, int num)
	{
		return (num <= _samplesAsked && date.getTime() <= _startDate.getTime());
	}

	void updateView()
	{
		_viewComplete = false;
		long startTime = _startDate.getTime();
		if (_series.complete() && !_series.error())
		{
			int upper = _series.upper();
			// The request counts the skipped samples too: asking for 10 with an offset of 3 needs
			// 13.
			_samplesRequired = _samplesAsked + _series.offset();
			if (_samplesRequired > _series.actualCount())
			{
				if (_series.moreSamplesAvailable())
				{
					_series.resize(_samplesRequired);
					updateView();
				}
				else
				{
					int i = _series.lower();
					// With no more samples to come, the offset becomes the index of the first
					// sample not later than the start date, or upper+1 if every sample is later.
					for (; i <= upper && _series.iTh(i).date().getTime() > startTime; i++)
						;
					_series.setOffset(i);
					_viewComplete = true;
				}
			}
			else
			{
				if (startTime < _series.iTh(_series.lower()).date().getTime())
				{
					int offset = _series.offset();
					// With a single sample, upper is raised so the strict bound of the loop below
					// still tests it.
					if(_series.lower() == upper) upper ++;
					
					for (int i = _series.lower(); 
						 i < upper && 
						 _series.iTh(i).date().getTime() > startTime; 
						 i++)
					{
						offset ++;
					}
					_series.setOffset(offset);
					_samplesRequired = _samplesAsked + _series.offset();
					_series.resize(_samplesRequired);
					updateView();
				}
				else
				{
					_series.resize(_samplesRequired);
					_viewComplete = true;
				}
			}
		}
	}
	
}
