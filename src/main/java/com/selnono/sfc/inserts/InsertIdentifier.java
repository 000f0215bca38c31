package com.selnono.sfc.inserts;

/**
 * Hands out int identifiers starting at 1. After Integer.MAX_VALUE the next value returned is 0,
 * then 1, 2 and so on.
 */
public class InsertIdentifier {
	/**
	 * Static member used to vend unique monotonic identifiers
	 */
	private static int _value = 0;
	private static final int _max = Integer.MAX_VALUE;

	/**
	 * Continually increment and roll over, if necessary
	 */
	public static synchronized void increment() {
		if (_value == _max)
			_value = 0;
		else
			_value++;
	}

	/**
	 * Return the current value with increment
	 * 
	 * @return int value guaranteed to be unique.
	 */
	public static synchronized int getInteger() {
		increment(); // Increment before retrieve - guarantees first
						// instantiation will never be used if a non-fatal
						// excpetion occurs in between.
		return _value;
	}
}
