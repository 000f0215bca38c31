package com.selnono.utility.rmtes;

/**
 * CNS 11643 plane 1 hanzi, the cells after those of cnvtab_cns1b_1, to 0x7D4B, built from the JDK charset x-EUC-TW.
 */
class Unicode_cnvtab_cns1b_2 {

	static final char[] cnvtab_cns1b_2 = Unicode_cnvTables.table("x-EUC-TW", new byte[0], 0xA1, Unicode.START_CNS1B + 2800, Unicode.LEN_CNS1B - 2800);
}
