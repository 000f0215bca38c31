package com.selnono.utility.rmtes;

/**
 * JIS X 0208 kanji, the cells after those of cnvtab_208b_1, to 0x7426, built from the JDK charset x-JIS0208.
 */
class Unicode_cnvtab_208b_2 {

	static final char[] cnvtab_208b_2 = Unicode_cnvTables.table("x-JIS0208", new byte[0], 0x21, Unicode.START_208B + 3200, Unicode.LEN_208B - 3200);
}
