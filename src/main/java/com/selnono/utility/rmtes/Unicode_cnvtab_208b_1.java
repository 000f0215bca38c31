package com.selnono.utility.rmtes;

/**
 * JIS X 0208 kanji, the first 3200 cells from 0x3021, built from the JDK charset x-JIS0208.
 */
class Unicode_cnvtab_208b_1 {

	static final char[] cnvtab_208b_1 = Unicode_cnvTables.table("x-JIS0208", new byte[0], 0x21, Unicode.START_208B, 3200);
}
