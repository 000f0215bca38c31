package com.selnono.utility.rmtes;

/**
 * Formats bytes for the error texts of the RMTES conversion.
 */
class UnicodeFormatter {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @return the two hex digits of b
	 */
	static String byteToHex(byte b) {
		return new String(new char[] { HEX[(b >> 4) & 0x0F], HEX[b & 0x0F] });
	}
}
