/*
 * View control whose contains accepts dates from the start date through the end date, inclusive.
 * updateView starts from 50 samples and moves the offset past leading samples later than the start
 * date. It grows the request by 50 while the last sample is still later than the end date, then
 * drops trailing samples earlier than the end date.
 */
package com.selnono.sfc.historical.ts1;

import java.util.Date;

public class StartEndDateViewControl extends ViewControl
{

	Date _startDate;
	Date _endDate;

	public StartEndDateViewControl(ViewImplSeries is, Date startDate, Date endDate)
	{
		// 50 is only the first request; updateView raises it in steps of 50 or by the number of
		// skipped samples.
		super(is, 50);
		_startDate = startDate;
		_endDate = endDate;
	}

	public boolean contains(Date date, int num)
	{
		return (date.getTime() <= _endDate.getTime() && date.getTime() >= _startDate.getTime());
	}

	void updateView()
	{
		_viewComplete = false;
		if (_series.complete() && !_series.error())
		{
			int upper = 0;
			int lower = 0;
			long startTime = _startDate.getTime();
			long endTime = _endDate.getTime();
			if (_samplesRequired > _series.actualCount())
			{
				if (_series.moreSamplesAvailable())
				{
					_series.resize(_samplesRequired);
					updateView();
				}
				else
				{
					lower = _series.lower();
					upper = _series.upper();
					int i = lower;
					for (; i <= upper && _series.iTh(i).date().getTime() > startTime; i++)
						;
					_series.setOffset(i);
					int yupper = upper;
					// yloop starts at the full count and loses one per trailing sample earlier
					// than the end date; 40 samples whose last 3 are earlier resize to 37.
					int yloop = _series.actualCount();
					// There are some samples at the end of the series which are
					// earlier than _endDate. These must be cut out.
					while (yupper >= _series.lower() && _series.iTh(yupper--).date().getTime() < endTime)
						yloop--;
					_series.resize(yloop);
					_viewComplete = true;
				}
			}
			else
			{
				if (startTime < _series.iTh(_series.lower()).date().getTime())
				{
					int count = 0;
					int i = _series.lower();
					for (; i <= _series.upper() && _series.iTh(i).date().getTime() > startTime; i++)
					{
						count++;
					}
					_series.setOffset(_series.offset() + count);
					// Skipped samples are added to the request so the view keeps its length after
					// the offset moves; 50 required with 4 skipped becomes 54.
					_samplesRequired = _samplesRequired + count;
					updateView();
				}
				else
				{
					// The last sample is still later than _endDate: request more samples
					if (_series.iTh(_series.upper()).date().getTime() > endTime)
					{
						_samplesRequired = _samplesRequired + 50;
						updateView();
					}
					else
					{
						int i = _series.upper();
						// Each trailing sample earlier than the end date lowers the request by one
						// before the final resize.
						while (i >= _series.lower() && _series.iTh(i).date().getTime() < endTime)
						{
							i--;
							_samplesRequired--;
						}
						_series.resize(_samplesRequired);
						_viewComplete = true;
					}
				}
			}
		}
	}

}
