package com.selnono.utility.rmtes;

import java.nio.charset.Charset;

/**
 * Conversion tables of the RMTES character sets to Unicode, indexed as Unicode reads them:
 * (row * 94) + column, both counted from 0. The JIS X 0208 and CNS 11643 tables are built once,
 * at class load, from the JDK's own charsets; a cell that they do not map is U+FFFD.
 * The vendor GR set (cnvtab_rbcs2, cnvtab_rbcs_br) is in no JDK charset: each of its cells is
 * U+FFFD with no second char, the not-convertible path.
 */
class Unicode_cnvTables {

	/** JIS X 0208 rows 1 to 8, 0x2121 to 0x2840 */
	static final char[] cnvtab_208a = table("x-JIS0208", new byte[0], 0x21, 0, Unicode.LEN_208A);

	/** JIS X 0201 Roman, 0x21 to 0x7E */
	static final char[] cnvtab_romaji = new char[Unicode.LEN_ROMAJI];

	/** JIS X 0201 Katakana, 0xA1 to 0xDF */
	static final char[] cnvtab_katakana = new char[Unicode.LEN_KATAKANA];

	/** CNS 11643 plane 1, 0x2121 to 0x263E */
	static final char[] cnvtab_cns1a = table("x-EUC-TW", new byte[0], 0xA1, 0, Unicode.LEN_CNS1A);

	/** vendor GR set, 0xA1 to 0xFE, and the second char of each cell */
	static final char[] cnvtab_rbcs2 = new char[Unicode.LEN_RBCS2];
	static final char[] cnvtab_rbcs_br = new char[Unicode.LEN_RBCS2];

	static {
		for (int i = 0; i < cnvtab_romaji.length; i++)
			cnvtab_romaji[i] = (char) (0x21 + i);
		cnvtab_romaji[0x5C - 0x21] = '\u00A5';
		cnvtab_romaji[0x7E - 0x21] = '\u203E';
		for (int i = 0; i < cnvtab_katakana.length; i++)
			cnvtab_katakana[i] = (char) (0xFF61 + i);
		java.util.Arrays.fill(cnvtab_rbcs2, Unicode.REPLACEMENT_CHAR);
	}

	/**
	 * Decodes the cells of a 94 x 94 set with a JDK charset.
	 *
	 * @param charset the name of the JDK charset
	 * @param prefix the bytes that come before each two-byte code
	 * @param low the byte of row 0 and column 0
	 * @param start the index of the first cell of the table
	 * @param length the number of cells
	 */
	static char[] table(String charset, byte[] prefix, int low, int start, int length) {
		Charset cs = Charset.forName(charset);
		char[] tab = new char[length];
		byte[] code = new byte[prefix.length + 2];
		System.arraycopy(prefix, 0, code, 0, prefix.length);
		for (int i = 0; i < length; i++) {
			code[prefix.length] = (byte) (low + (start + i) / Unicode.ROW_LEN94);
			code[prefix.length + 1] = (byte) (low + (start + i) % Unicode.ROW_LEN94);
			String s = new String(code, cs);
			tab[i] = (s.length() == 1) ? s.charAt(0) : Unicode.REPLACEMENT_CHAR;
		}
		return tab;
	}
}
