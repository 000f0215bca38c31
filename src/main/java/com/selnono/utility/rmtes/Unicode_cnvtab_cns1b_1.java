package com.selnono.utility.rmtes;

/**
 * CNS 11643 plane 1 hanzi, the first 2800 cells from 0x4221, built from the JDK charset x-EUC-TW.
 */
class Unicode_cnvtab_cns1b_1 {

	static final char[] cnvtab_cns1b_1 = Unicode_cnvTables.table("x-EUC-TW", new byte[0], 0xA1, Unicode.START_CNS1B, 2800);
}
