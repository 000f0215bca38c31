/*
 * Holds one escape byte sequence with its length and code; the array is stored by reference.
 */
package com.selnono.utility.rmtes;

class ESCSEQUENCE {
	int length;
	int EscCode;
	byte[] pEscSeq;

	//! Parameterized constructor
	ESCSEQUENCE( int length, int EscCode, byte[] pEscSeq ) {
		this.length = length;
		this.EscCode = EscCode;
		this.pEscSeq = pEscSeq;
	}
}
