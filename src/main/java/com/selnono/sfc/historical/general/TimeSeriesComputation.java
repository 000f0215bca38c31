/*
 * Static arithmetic and statistics over TimeSeriesFieldVector entries, where only entries whose
 * valid() is true are used as numbers. The element-wise operations all go through the two compute
 * methods, which only read their inputs and build a new vector with the same definition and length
 * as the first input, keeping invalid positions as text entries. The aggregates walk a vector by
 * index, while weightedSum, weightedAverage and the scale methods chain the element-wise
 * operations. compress and compressedDates drop invalid positions in the same way, so a value
 * vector and its date vector stay index-aligned.
 */
package com.selnono.sfc.historical.general;

import com.selnono.sfc.historical.SeriesValue;

public class TimeSeriesComputation {

	/**
	 * Private, so the class serves only as a holder of static methods.
	 */
	private TimeSeriesComputation() {
	}

	public static final TimeSeriesFieldVector add(
		TimeSeriesFieldVector series,
		double scalar) {
		return compute(series, '+', scalar);
	}

	public static final TimeSeriesFieldVector add(
		TimeSeriesFieldVector series1,
		TimeSeriesFieldVector series2) {
		return compute(series1, '+', series2);
	}

	/**
	 * Divides by the number of valid entries, not by count(); for example 2, invalid, 4 gives 6 /
	 * 2 = 3, and with no valid entries this is 0.0 / 0, which yields NaN.
	 */
	public static final double average(TimeSeriesFieldVector series) {
		return sum(series) / countValues(series);
	}

	/**
	 * Keeps only the valid entries, rebuilt from their double values, so the result can be shorter
	 * than the input; for example 5, invalid, 7 becomes 5, 7.
	 */
	public static final TimeSeriesFieldVector compress(TimeSeriesFieldVector series) {
		int numOfValues;
		int valuesFound = 0;
		TimeSeriesFidDef valueDef = series.fidDef();
		numOfValues = series.count();
		TimeSeriesFieldVector compressedSeries =
			new TimeSeriesFieldVector(valueDef, numOfValues);
		for (int i = 0; i < numOfValues; ++i) {
			if (series.valueAt(i).valid()) {
				try {
					compressedSeries.put(
						new SeriesValue(series.valueAt(i).toDouble(), valueDef));
				} catch (IllegalAccessException e) {
				}
				++valuesFound;
			}
		}
		return compressedSeries;
	}

	//
	// dates of a time series
	// make date vector to corresponds to field vector with
	// no missing data 
	//
	public static final TimeSeriesDateVector compressedDates(TimeSeries series, TimeSeriesFidDef defOfField) {
		// Value i of the field is paired with date i of the series; keeping only the dates of
		// valid values lines the result up with compress() of the same field.
		TimeSeriesFieldVector fieldVector = series.vectorByFid(defOfField.fid());
		int numOfValues = fieldVector.count();
		TimeSeriesDateVector dateVector = series.dateVector();
		TimeSeriesDateVector compressedDateVector = new TimeSeriesDateVector(numOfValues);
		for (int i = 0; i < numOfValues; ++i) {
			if (fieldVector.valueAt(i).valid()) {
				compressedDateVector.put(dateVector.dateAt(i));
			}
		}
		return compressedDateVector;
	}
	//    
	//  Utility Functions
	//

	protected static final TimeSeriesFieldVector compute(
		TimeSeriesFieldVector series,
		char operation,
		double scalar)
		throws IllegalArgumentException
		{
		TimeSeriesFieldValue value;
		// An empty vector is rejected; an invalid entry keeps its position as a text entry built
		// from value.toString(), so the output length equals the input length.
		int numOfValues = series.count();
		double numOfValue = 0;
		if (numOfValues == 0)
			throw new IllegalArgumentException("FieldVector has no valid values");
		TimeSeriesFieldVector outputSeries = new TimeSeriesFieldVector(series.fidDef(), numOfValues);
		for (int i = 0; i < numOfValues; ++i) {
			value = series.valueAt(i);
			if (value.valid()) {
				numOfValue = 0;
				try {
					numOfValue = value.toDouble();
				} catch (IllegalAccessException e) {
				}
				// An operation character other than + - * / leaves the value unchanged; for
				// example '+' with scalar 2 over 1, invalid, 3 gives 3, text, 5.
				switch (operation) {
					case '+' :
						numOfValue += scalar;
						break;
					case '-' :
						numOfValue -= scalar;
						break;
					case '*' :
						numOfValue *= scalar;
						break;
					case '/' :
						numOfValue /= scalar;
						break;
				}
				outputSeries.put(new SeriesValue(numOfValue, series.fidDef()));
			} else {
				outputSeries.put(new SeriesValue(value.toString(), series.fidDef()));
			}
		}
		return outputSeries;
	}

	protected static final TimeSeriesFieldVector compute(
		TimeSeriesFieldVector series1,
		char operation,
		TimeSeriesFieldVector series2) {
		TimeSeriesFieldValue value1;
		TimeSeriesFieldValue value2;
		int numOfValues;
		double numOfValue1;
		double numOfValue2;
		int numOfValues1 = series1.count();
		int numOfValues2 = series2.count();
		// Both vectors must be non-empty and of equal length; values are paired by index, and the
		// output takes series1's definition.
		if (numOfValues1 == 0 || numOfValues2 == 0)
			throw new IllegalArgumentException("FieldVector has no valid values");
		if (numOfValues1 != numOfValues2) {
			throw new IllegalArgumentException("Vectors do not have same number of values");
		} else {
			numOfValues = numOfValues1;
		}
		TimeSeriesFieldVector outputSeries = new TimeSeriesFieldVector(series1.fidDef(), numOfValues);
		for (int i = 0; i < numOfValues; ++i) {
			value1 = series1.valueAt(i);
			value2 = series2.valueAt(i);
			// If either side of a pair is invalid, that position becomes a "Could not compute"
			// text entry.
			if (value1.valid() && value2.valid()) {
				numOfValue1 = 0;
				numOfValue2 = 0;
				try {
					numOfValue1 = value1.toDouble();
					numOfValue2 = value2.toDouble();
				} catch (IllegalAccessException e) {
				}
				switch (operation) {
					case '+' :
						numOfValue1 += numOfValue2;
						break;
					case '-' :
						numOfValue1 -= numOfValue2;
						break;
					case '*' :
						numOfValue1 *= numOfValue2;
						break;
					case '/' :
						numOfValue1 /= numOfValue2;
						break;
				}
				outputSeries.put(new SeriesValue(numOfValue1, series1.fidDef()));
			} else {
				outputSeries.put(new SeriesValue("Could not compute", series1.fidDef()));
			}
		}
		return outputSeries;
	}

	/**
	 * count() includes invalid entries; this counts only the valid ones.
	 */
	public static final int countValues(TimeSeriesFieldVector series) {
		int numOfValues;
		int valuesFound = 0;
		numOfValues = series.count();
		for (int i = 0; i < numOfValues; ++i) {
			if (series.valueAt(i).valid())
				++valuesFound;
		}
		return valuesFound;
	}

	public static final TimeSeriesFieldVector divide(
		TimeSeriesFieldVector series,
		double scalar) {
		return compute(series, '/', scalar);
	}

	public static final TimeSeriesFieldVector multiply(
		TimeSeriesFieldVector series,
		double scalar) {
		return compute(series, '*', scalar);
	}

	public static final TimeSeriesFieldVector multiply(
		TimeSeriesFieldVector series1,
		TimeSeriesFieldVector series2) {
		return compute(series1, '*', series2);
	}

	public static final double range(TimeSeriesFieldVector series) {
		// Uses the float min and max that put tracks, so invalid entries do not affect the result.
		return series.maxValue() - series.minValue();
	}

	public static final TimeSeriesFieldVector scale(
		TimeSeriesFieldVector series,
		double scale) {
		// Multiplies by scale / range so that the spread becomes scale; for example 10..30 with
		// scale 1 gives a factor of 1/20 and values 0.5..1.5.
		return multiply(series, scale/range(series));
	}

	public static final TimeSeriesFieldVector scale(
		TimeSeriesFieldVector series,
		double min,
		double max) {
		// Moves the minimum to zero, spreads the values over max - min, then adds min, e.g. 10..30
		// into 0..1 gives 0..1.
		return add(TimeSeriesComputation.scale(subtract(series, series.minValue()), max - min), min);
	}

	protected static final TimeSeriesFieldVector shift(
		TimeSeriesFieldVector series,
		int numOfLocations)
		throws IllegalArgumentException {
		TimeSeriesFieldValue value;
		int startValueIndex;
		int endValueIndex;
		int numOfValues;
		double numOfValue;
		// A negative count drops entries from the front and a positive count drops them from the
		// end; with 5 values, -2 keeps indices 2..4 and 2 keeps 0..2; if nothing would remain, it
		// throws.
		if (numOfLocations < 0) {
			// drop the first values
			startValueIndex = -(numOfLocations);
			endValueIndex = series.count();
			numOfValues = endValueIndex - startValueIndex;
		} else {
			// drop the last values
			startValueIndex = 0;
			endValueIndex = series.count() - numOfLocations;
			numOfValues = endValueIndex;
		}
		if (numOfValues <= 0) {
			throw new IllegalArgumentException("Shift value is too large");
		}
		TimeSeriesFieldVector shiftedSeries =
			new TimeSeriesFieldVector(series.fidDef(), numOfValues);
		for (int i = startValueIndex; i < endValueIndex; ++i) {
			value = series.valueAt(i);
			if (value.valid()) {
				numOfValue = 0;
				try {
					numOfValue = value.toDouble();
				} catch (IllegalAccessException e) {
				}
				shiftedSeries.put(new SeriesValue(numOfValue, series.fidDef()));
			} else {
				shiftedSeries.put(new SeriesValue(value.toString(), series.fidDef()));
			}
		}
		return shiftedSeries;
	}

	public static final TimeSeriesFieldVector subtract(
		TimeSeriesFieldVector series,
		double scalar) {
		return compute(series, '-', scalar);
	}

	public static final TimeSeriesFieldVector subtract(
		TimeSeriesFieldVector series1,
		TimeSeriesFieldVector series2) {
		return compute(series1, '-', series2);
	}

	public static final double sum(TimeSeriesFieldVector series) {
		TimeSeriesFieldValue value;
		int numOfValues;
		int valuesFound = 0;
		double sumValues = 0;
		numOfValues = series.count();
		for (int i = 0; i < numOfValues; ++i) {
			value = series.valueAt(i);
			if (value.valid()) {
				try {
					sumValues += value.toDouble();
				} catch (IllegalAccessException e) {
				}
				++valuesFound;
			}
		}
		return sumValues;
	}

	public static final double weightedAverage(
		TimeSeriesFieldVector series,
		TimeSeriesFieldVector weightSeries) {
		// The sum of value times weight divided by the sum of the weights; for example values 10,
		// 20 with weights 1, 3 give (10 + 60) / 4 = 17.5.
		return weightedSum(series, weightSeries) / sum(weightSeries);
	}

	public static final double weightedSum(
		TimeSeriesFieldVector series,
		TimeSeriesFieldVector weightSeries) {
		// The element-wise multiply throws IllegalArgumentException unless both vectors are
		// non-empty and of equal length.
		return sum(multiply(series, weightSeries));
	}
}
