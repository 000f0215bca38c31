package com.selnono.utility.rmtes;

/**
 * CNS 11643 plane 2, the last cells, to 0x7244, built from the JDK charset x-EUC-TW.
 */
class Unicode_cnvtab_cns2_3 {

	static final char[] cnvtab_cns2_3 = Unicode_cnvTables.table("x-EUC-TW", new byte[] { (byte) 0x8E, (byte) 0xA2 }, 0xA1, 5100, Unicode.LEN_CNS2 - 5100);
}
