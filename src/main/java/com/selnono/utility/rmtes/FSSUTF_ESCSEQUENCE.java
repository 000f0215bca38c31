/*
 * Holds an escape sequence with its length and code, copied into its own 11-byte array whose
 * unused tail stays zero.
 */
package com.selnono.utility.rmtes;

class FSSUTF_ESCSEQUENCE {
	int length;
	int EscCode;
	byte[] szEscSeq;

	//! Parameterized constructor
	FSSUTF_ESCSEQUENCE( int length, int EscCode, byte[] pEscSeq ) {
		this.length = length;
		this.EscCode = EscCode;
		szEscSeq = new byte[ 11 ];
		System.arraycopy( pEscSeq, 0, szEscSeq, 0, pEscSeq.length );
	}
};
