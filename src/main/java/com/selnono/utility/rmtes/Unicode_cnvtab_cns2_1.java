package com.selnono.utility.rmtes;

/**
 * CNS 11643 plane 2, the first 2550 cells from 0x2121, built from the JDK charset x-EUC-TW.
 */
class Unicode_cnvtab_cns2_1 {

	static final char[] cnvtab_cns2_1 = Unicode_cnvTables.table("x-EUC-TW", new byte[] { (byte) 0x8E, (byte) 0xA2 }, 0xA1, 0, 2550);
}
