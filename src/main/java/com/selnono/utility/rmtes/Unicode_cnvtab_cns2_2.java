package com.selnono.utility.rmtes;

/**
 * CNS 11643 plane 2, the next 2550 cells, built from the JDK charset x-EUC-TW.
 */
class Unicode_cnvtab_cns2_2 {

	static final char[] cnvtab_cns2_2 = Unicode_cnvTables.table("x-EUC-TW", new byte[] { (byte) 0x8E, (byte) 0xA2 }, 0xA1, 2550, 2550);
}
