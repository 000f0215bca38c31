/*
 * Converts RMTES byte strings into UTF-16 text, plus a few standalone JIS, Shift-JIS and EUC code
 * converters. rmtesToUnicode calls cnvMarketfeedToUCS2. If the input starts with the FSSUTF escape
 * prefix, that function sends the rest to the UTF-8 style decoder cnvrlsCT_FSSUTF. Otherwise it
 * runs an ISO 2022 style state machine. cnvRaw_ISO2022_EscSequence recognizes shift and
 * designation sequences, and these update per-call tables that map shift spaces to set slots and
 * set slots to charset ids. Each character byte or byte pair is then decoded through the chosen
 * charset's lookup tables. Errors come back as negative return codes or as an RMTESException
 * carrying a hex dump of the input.
 */
package com.selnono.utility.rmtes;

import com.selnono.utility.Trace;

/**
 * Converts strings received in the RMTES encoding to Unicode strings.
 */
public final class Unicode {

	/**
	 * Language numbers stored as wLanguage in cnvCharSetTable and tracked while converting.
	 * LGNUM_MIXED marks a string that uses two different non-REUTER languages.
	 */
	static final int
		LGNUM_OFFSET          = 0x8000,
		LGNUM_REUTER          = LGNUM_OFFSET + 1,
		LGNUM_JAPANESE        = LGNUM_OFFSET + 2,
		LGNUM_CHINESE         = LGNUM_OFFSET + 3,
		LGNUM_SCHINESE        = LGNUM_OFFSET + 4,
		LGNUM_UNICODE         = LGNUM_OFFSET + 5,
		LGNUM_MIXED           = LGNUM_OFFSET + 6;

	static final int
		o_LGNUM_REUTER                = 0x8000 + 1,
		o_LGNUM_JAPANESE              = 0x8000 + 2,
		o_LGNUM_CHINESE               = 0x8000 + 3,
		o_LGNUM_UNICODE               = 0x8000 + 5,
		o_LGNUM_SCHINESE              = 0x8000 + 4,
		o_LGNUM_MIXED                 = 0x8000 + 6;

	/**
	 * Status values that cnvMarketfeedToUCS2 passes into RMTESException. RLSERR_CTERR covers an
	 * unknown escape, an unknown charset or an invalid character. RLSERR_CTOUTOFBUFFER means the
	 * output array filled up.
	 */
	static final int
		RLSERR_CTERR               = -1,
		RLSERR_CTOUTOFBUFFER       = -2,
		CNV_INTERNAL_ERROR         = -3;

	/**
	 * Codes written into pnEscCode by cnvRaw_ISO2022_EscSequence. NOT_ESCSEQUENCE means the byte
	 * at the position is an ordinary character.
	 */
	static final int
		NOT_ESCSEQUENCE         =  0,
		ISO_LS0                 = 1,
		ISO_LS1                 = 2,
		ISO_LS1R                = 3,
		ISO_LS2                 = 4,
		ISO_LS2R                = 5,
		ISO_LS3                 = 6,
		ISO_LS3R                = 7,
		ISO_SS2                 = 8,
		ISO_SS3                 = 9,
		ISO_DESIGNATE_INVOKE_C0 = 10,
		ISO_DESIGNATE_INVOKE_C1 = 11,
		ISO_DESIGNATE_GL_G0     = 12,
		ISO_DESIGNATE_GR_G1     = 13,
		ISO_DESIGNATE_KANJI_G3  = 14,
		ISO_DESIGNATE_ROMAJI_G3 = 15,
		ISO_DESIGNATE_KATAKANA_G2 = 16,
		ISO_DESIGNATE_CHINESE1_G2 = 17,
		ISO_DESIGNATE_CHINESE2_G3 = 18;

	static int ESC_CHAR = 0x1b;
	static int DEL_CHAR = 0x7F;

	/**
	 * cnvRaw_ISO2022_EscSequence reports ISO_ERR_ESCSEQUENCE for ESC followed by 0x20 to 0x2F with
	 * no table match. Because it differs from NOT_ESCSEQUENCE, the converter's escape switch
	 * reaches its default branch and stops with RLSERR_CTERR.
	 */
	static int
		ISO_ERR_ESCSEQUENCE =  -1,
		ISO_ERR_NO_TRAILBYTE = -2,
		ISO_ERR_INPUT        = -3;

	/**
	 * Charset ids. They index cnvCharSetTable and choose the decoding branch in
	 * cnvMarketfeedToUCS2, and code element slots hold these values.
	 */
	static final int
		IDN_DEFAULT         = 0,
		JISX0208_KANJI      = 1,
		JISX0201_ROMAJI     = 2,
		JISX0201_KATAKANA   = 3,
		CNS11643_CHINESE1   = 4,
		CNS11643_CHINESE2   = 5,
		MAX_CHARSET         = CNS11643_CHINESE2,
		REUTER_C0           = 6,
		REUTER_C1           = 7,
		REUTER_GL           = 8,
		REUTER_GR           = 9,
		BUILTINCHARSET      = CNS11643_CHINESE1,
		WideExtendedNarrow  = 10;


	static int
		REPLACE             = 11,
		LANGUAGE_ID         = REPLACE + 1;

	/**
	 * Characters reach a charset through two lookups: nShiftSpaces[space] gives a set slot (C0_SET
	 * to G3_SET), and nCodeElements[slot] gives a charset id. With the defaults, a GR byte goes
	 * GR_SPACE to G1_SET to REUTER_GR.
	 */
	static int
		NUMSPACE            = 4,
		NUMCODEELEMENT      = 6,
		C0_SPACE    = 0,
		RLSC1_SPACE = C0_SPACE + 1,
		GL_SPACE    = RLSC1_SPACE + 1,
		GR_SPACE    = GL_SPACE + 1;

	static int
		C0_SET  = 0,
		C1_SET  = C0_SET + 1,
		G0_SET  = C1_SET + 1,
		G1_SET  = G0_SET + 1,
		G2_SET  = G1_SET + 1,
		G3_SET  = G2_SET + 1;

	/**
	 * Callers pass an unsigned byte value from 0 to 255, so the lower bound needs no test.
	 */
	static boolean ISC0CONTROL(short ch) { return (ch <= 0x1F); }
	static boolean ISC1CONTROL(short ch) { return (ch >= 0x80 && ch <= 0x9F); }

	/**
	 * Masks to the low byte first, so only bits 0 to 7 of ch decide the result.
	 */
	static boolean ISCONTROLCHAR(short ch)
     	{ return (ISC0CONTROL((short)(ch & 0xFF)) || ISC1CONTROL((short)(ch & 0xFF))); }

	static boolean IS94GRAPHICGL(short ch)
  		{ return (ch >= 0x21 && ch <= 0x7E); }

	static boolean IS94GRAPHICGR(short ch)
  		{ return (ch >= 0xA1 && ch <= 0xFE); }

	static boolean ISFINALCHARACTER(short ch)
  		{ return (ch >= 0x30 && ch <= 0x7E); }

	static byte GRAPHIC_94  = (byte) 1; /* 94-character graphic set */
	static byte GRAPHIC_96  = (byte) 2; /* 96-character graphic set */
	  
	/**
	 * Compares len bytes starting at the two offsets, with no bounds checks, so callers must make
	 * sure both ranges fit. A len of 0 returns true.
	 */
	static boolean lStrNEq(byte[] s1, int s1Off, byte[] s2, int s2Off, int len) {
		for (int i=0; i < len; i++)
			if (s1[i+s1Off] != s2[i+s2Off]) return false;
		return true;
	}  

	static byte KANJITOWCHAR(char ch)
  		{ return (byte) ((LOBYTE(ch) << 8) | HIBYTE(ch)); }

	static byte ROMAJITOWCHAR(char ch)
  		{ return (byte) ((0x75 << 8) | (byte) ch); }

	static byte KATAKANATOWCHAR(char ch)
  		{ return (byte) ((0x75 << 8) | (byte) ch); }

	static byte CHINESE1TOWCHAR(char ch)
  		{ return (byte) (LOBYTE(ch) << 8 | HIBYTE(ch)); }

	static byte CHINESE2TOWCHAR(char ch)
  		{ return (byte) ((LOBYTE(ch) << 8 | HIBYTE(ch)) | 0x8000); }
  		  
    /**
     * Upper 8 bits of a 16-bit value as a signed byte; for example, 0x3021 gives 0x30.
     */
    static byte HIBYTE(char aInt) { return (byte)(aInt >> 8); }

    static byte LOBYTE(char aInt) { return (byte)aInt; }

	/**
	 * Java widens with sign extension, so byte 0x80 becomes -128, not 128.
	 */
	static int BYTETOWORD(byte ch) { return ((int) ch); }

	/* Escape sequences used by ISO-2022 */

	static byte[] LS3 =  { (byte) 0x1B,(byte) 0x6F };
	static byte[] LS2R = { (byte) 0x1B, (byte) 0x7D };
	static byte[] KANJI_G3  = { (byte) 0x1B, (byte) 0x24, (byte) 0x2B, (byte) 0x34 };
	static byte[] ROMAJI_G3 = { (byte) 0x1B, (byte) 0x2B, (byte) 0x33 };

	static byte[] LS1R = { (byte) 0x1B, (byte) 0x7E };
	static byte[] LS2  = { (byte) 0x1B, (byte) 0x6E };
	static byte[] LS3R = { (byte) 0x1B, (byte) 0x7C };

	static byte[] C0   = { (byte) 0x1B, (byte) 0x21, (byte) 0x40 };
	static byte[] C1   = { (byte) 0x1B, (byte) 0x22, (byte) 0x30 };

	static byte[] GL_G0 =   { (byte) 0x1B, (byte) 0x28, (byte) 0x42 };
	static byte[] GR_G1 =   { (byte) 0x1B, (byte) 0x29, (byte) 0x31 };
	static byte[] KATAKANA_G2 = { (byte) 0x1B, (byte) 0x2A, (byte) 0x32 };
	static byte[] CHINESE1_G2 = { (byte) 0x1B, (byte) 0x24, (byte) 0x2A, (byte) 0x35 };
	static byte[] CHINESE2_G3 = { (byte) 0x1B, (byte) 0x24, (byte) 0x2B, (byte) 0x36 };

	static byte[] LS0  = { (byte) 0x0F };
	static byte[] LS1  = { (byte) 0x0E };

	static byte[] SS2  = { (byte) 0x8E };
	static byte[] SS3  = { (byte) 0x8F };

	/**
	 * cnvRaw_ISO2022_EscSequence scans all entries except the last four, in order, and the first
	 * match wins. It compares the bytes after the leading ESC. The four single-byte entries are
	 * recognized by that method's own switch instead.
	 */
	public static final ESCSEQUENCE[] cnvISO2022_ESCSEQ =
	{

		new ESCSEQUENCE(2,ISO_LS3,LS3),
		new ESCSEQUENCE(2,ISO_LS2R,LS2R),
		new ESCSEQUENCE(4,ISO_DESIGNATE_KANJI_G3,KANJI_G3),
		new ESCSEQUENCE(3,ISO_DESIGNATE_ROMAJI_G3,ROMAJI_G3),
		new ESCSEQUENCE(2,ISO_LS1R,LS1R),
		new ESCSEQUENCE(2,ISO_LS2,LS2),
		new ESCSEQUENCE(2,ISO_LS3R,LS3R),

		new ESCSEQUENCE(3,ISO_DESIGNATE_INVOKE_C1,C0),
		new ESCSEQUENCE(3,ISO_DESIGNATE_INVOKE_C0,C1),
		new ESCSEQUENCE(3,ISO_DESIGNATE_GL_G0,GL_G0),
		new ESCSEQUENCE(3,ISO_DESIGNATE_GR_G1,GR_G1),
		new ESCSEQUENCE(3,ISO_DESIGNATE_KATAKANA_G2,KATAKANA_G2),
		new ESCSEQUENCE(4,ISO_DESIGNATE_CHINESE1_G2,CHINESE1_G2),
		new ESCSEQUENCE(4,ISO_DESIGNATE_CHINESE2_G3,CHINESE2_G3),

		/* single-byte shift chars must be last; the escape lookup skips them */
		new ESCSEQUENCE(1,ISO_LS0,LS0),
		new ESCSEQUENCE(1,ISO_LS1,LS1),
		new ESCSEQUENCE(1,ISO_SS2,SS2),
		new ESCSEQUENCE(1,ISO_SS3,SS3) };

		public static final int IDNCHARWIDTH = 13;
		public static final int IDNCHARHEIGHT = 26;

		/**
		 * cnvMarketfeedToUCS2 indexes this table by charset id, so entry order must follow
		 * IDN_DEFAULT through REUTER_GR. It reads bGraphicSpace to choose 94- or 96-character
		 * limits and wLanguage for language tracking.
		 */
		public static final CHARSETINFO[] cnvCharSetTable =
		{
		  new CHARSETINFO(    1,   (byte) 0x00,   (byte) 1,   (byte) 0x00,     (byte) 1,    LGNUM_REUTER),
		  new CHARSETINFO(   84,   (byte) 0x21,   (byte) 2,GRAPHIC_94,    (byte) 2,LGNUM_JAPANESE),
		  new CHARSETINFO(    1,   (byte) 0x21,   (byte) 2,GRAPHIC_94,    (byte) 1,LGNUM_JAPANESE),
		  new CHARSETINFO(    0,   (byte) 0xa1,   (byte) 2,GRAPHIC_94,    (byte) 1,LGNUM_JAPANESE),
		  new CHARSETINFO(    0,   (byte) 0xa1,   (byte) 2,GRAPHIC_94,    (byte) 2,LGNUM_CHINESE),
		  new CHARSETINFO(    0,   (byte) 0x21,   (byte) 2,GRAPHIC_94,    (byte) 2,LGNUM_CHINESE),
		  new CHARSETINFO(    0,   (byte) 0x00,   (byte) 1,   (byte) 0x00,     (byte) 1,LGNUM_REUTER),

		  new CHARSETINFO(    0,   (byte) 0x80,   (byte) 1,   (byte) 0x00,     (byte) 1,LGNUM_REUTER),
		  new CHARSETINFO(    0,   (byte) 0x21,   (byte) 1,GRAPHIC_94,    (byte) 1,LGNUM_REUTER),
		  new CHARSETINFO(    0,   (byte) 0xa1,   (byte) 1,GRAPHIC_94,    (byte) 1,LGNUM_REUTER)
		};


		/** table of the default code elements */
		public static final int[] cnvDefCodeElement =  {REUTER_C0, REUTER_C1, REUTER_GL, REUTER_GR, JISX0201_KATAKANA, JISX0208_KANJI };
		/** table of the default code element set for each shift space (C0, C1, GL, GR) */
		public static final int[] cnvDefSpace = { C0_SET, C1_SET, G0_SET, G1_SET };

	    /**
	     * A lead byte b starts a 1-, 2- or 3-byte sequence when (b & MASK_x) == SEQHEAD_x. For
	     * example, 0xC3 & 0xE0 = 0xC0 marks a two-byte sequence, and continuation bytes satisfy (b
	     * & 0xC0) == 0x80.
	     */
	    public static final int MASK_ONE_OCTET = 0x80; // 1xxxxxxx
	    public static final int MASK_TWO_OCTET = 0xE0; // 111xxxxx
	    public static final int MASK_THREE_OCTET = 0xF0; // 1111xxxx
	    public static final int MASK_OTHER_OCTET = 0xC0; // 11xxxxxx
	    public static final int SEQHEAD_ONE_OCTET = 0x00; // 0xxxxxxx
	    public static final int SEQHEAD_TWO_OCTET = 0xC0; // 110xxxxx
	    public static final int SEQHEAD_THREE_OCTET = 0xE0; // 1110xxxx
	    public static final int SEQHEAD_OTHER_OCTET = 0x80; // 10xxxxxx
	    public static final int GET_LAST_4_BITS = 0x0F; // xxxx
	    public static final int GET_LAST_5_BITS = 0x1F; // xxxxx
	    public static final int GET_LAST_6_BITS = 0x3F; // xxxxxx
	//
	// internal error codes
	//
	    public static final int ERR_NOERROR = 0;
	    /**
	     * ERR_NULL_BUFFER and ERR_BUFFER_OVERFLOW share the value -2.
	     */
	    public static final int ERR_UNKNOWN_SEQ = -1;
	    public static final int ERR_NULL_BUFFER = -2;
	    public static final int ERR_BUFFER_OVERFLOW = -2;

	    public static final int MAX_FSSUTF_ESCSEQ_LEN = 10;
	    public static final int MAX_TOPIC_LEN = 80;
	    public static final int MAX_ENTRY_LEN = 80;

		public static final int ESC_FSSUTF_MAP_FUNC = 1;


		/**
		 * Filled in on the first call to cnvRaw_FSSUTF_EscSequence and reused after that.
		 */
		public static FSSUTF_ESCSEQUENCE[]  cnvFSSUTF_EscSeq = null;

		public static final int LANGID_PRIM_BASE = 0xF040;
		public static final int LANGID_SECO_BASE = 0xF000;
		/**
		 * When a lookup gives this value, cnvMarketfeedToUCS2 writes the caller's replacement
		 * character in its place and sets the pRBCS flag.
		 */
		public static final char REPLACEMENT_CHAR = (char)0xFFFD;
		public static final char FORCE_DEL_CHAR = (char)0xFFFF;
		/**
		 * A usRes2 equal to this means the character decodes to a single UTF-16 unit.
		 */
		public static final char NO_SECOND_CHAR = 0;
		public static final int RBCS_REPL_CHAR = 0x7F;
		public static final int UNDERSCORE = 0x5F;
		public static final int MAX_BROK = 127;
		public static final int LANGID_MARKER = 0xA0;
		public static final int MULTI_BYTE_COUNT = 2;

		/**
		 * Row width used to turn a two-byte code into a table index: (lead - low) * 94 + (trail -
		 * low).
		 */
		public static final int ROW_LEN94 = 94;
		public static final int LEN_RBCS2 = ROW_LEN94;
		public static final int LEN_ROMAJI = ROW_LEN94;
		public static final int LEN_KATAKANA = 63;

		public static final int LEN_208A = 690;
		/**
		 * 1410 = 15 * 94, so cnvtab_208b_1 starts at row 15 of the computed index space.
		 */
		public static final int START_208B = 1410;
		public static final int LEN_208B = 6398;

		public static final int LEN_CNS1A = 500;
		/**
		 * 3102 = 33 * 94, so cnvtab_cns1b_1 starts at row 33.
		 */
		public static final int START_CNS1B = 3102;
		public static final int LEN_CNS1B = 5589;
		public static final int LEN_CNS2 = 7650;

		/**
	     * Number of bits in a Unicode 16-bit character
	     */
	    public static final int UNICODE_BITS       = 16;

	    /**
	     * Number of bits in an RBCS row (leaf)
	     */
	    public static final int RBCS_LEAF_BITS       = 8;

	    /**
	     * Number of bits in a JIS row (leaf)
	     */
	    public static final int J_LEAF_BITS       = 6;

	    /**
	     * Number of bits in a CNS row (leaf)
	     */
	    public static final int C_LEAF_BITS       = 7;

	    /**
	     * Number of bits in a S-JIS row (leaf)
	     */
	    public static final int S_LEAF_BITS       = 8;

	    /**
	     * Number of bits in a byte, used to mask a byte in the lead/trail char
	     */
	    public static final int BITS_PER_BYTE        =  8;
	    public static final int BYTE_MASK            = (1<<BITS_PER_BYTE)-1;

	    public static final short LANG_NEUTRAL = 0;
	    public static final short SUBLANG_NEUTRAL = 0;
	    public static final short SUBLANG_DEFAULT = 1;

	/**
	 * Packs a charset id into the high byte and a character into the low byte; for example, x =
	 * 0x41 and y = 0x02 give 0x0241. GET_CHAR_SET and GET_CHAR_VAL split such a value apart again.
	 */
	public static final char ADD_CHAR_SET(char x, char y) { return (char) (x | (y <<8)); }
	public static final byte GET_CHAR_SET(char x) { return (byte) (x >>8); }
	public static final byte GET_CHAR_VAL(char x) { return (byte) (x & 0xFF); }

	/**
	 * Sub-language goes in bits 10 and up, primary in bits 0 to 9; for example, MAKELANGID(9, 1) =
	 * 0x0409. PRIMARYLANGID and SUBLANGID reverse this, and the sub part uses an arithmetic shift.
	 */
	public static final short MAKELANGID(short primary, short sub) { return (short) ((sub << 10) | primary); }
	public static final short PRIMARYLANGID(int lgid) { return (short) ((short) lgid & 0x3FF); }
	public static final short SUBLANGID(int lgid) { return (short) ((short) lgid >> 10); }


	/**
	 * Identifies the escape or shift sequence at pSrcBuffer[srcBufferOff] and returns its byte
	 * length, writing the code into pnEscCode[0]. A return of 0 with NOT_ESCSEQUENCE means an
	 * ordinary character. ESC that matches nothing returns 1 with NOT_ESCSEQUENCE, so the
	 * converter decodes that ESC byte as a C0 character. The caller must keep srcBufferOff inside
	 * the array, because the first byte is read without a check.
	 */
	public static int
	cnvRaw_ISO2022_EscSequence(byte[] pSrcBuffer, int srcBufferOff, int[] pnEscCode)
	{
		int    i             = 0;
		int    nEscLen       = 0;
		int nReturn = 0;

		int pParseBuffer = 0;

		// Single-byte shift characters are handled here, which is why the escape-table scan below
		// skips them.
		switch (pSrcBuffer[pParseBuffer+srcBufferOff] & 0xFF) {
			case 0x0E: // LS1
				pnEscCode[0] = Unicode.ISO_LS1;
				nReturn = 1;
				break;
			case 0x0F: // LS0
				pnEscCode[0] = Unicode.ISO_LS0;
				nReturn = 1;
				break;
			case 0x8E: // SS2
				pnEscCode[0] = Unicode.ISO_SS2;
				nReturn = 1;
				break;
			case 0x8F: // SS3
				pnEscCode[0] = Unicode.ISO_SS3;
				nReturn = 1;
				break;
			default: // no escape sequence
				nReturn = 0;
				pnEscCode[0] = Unicode.NOT_ESCSEQUENCE;
		}

				// The post-increment leaves pParseBuffer at 1, so the 0x20 to 0x2F test below
				// looks at the byte after ESC.
				if (pSrcBuffer[pParseBuffer++ +srcBufferOff] != Unicode.ESC_CHAR)
				{
					return (nReturn);
				}
				else
				{
					for (i = 0; i < Unicode.cnvISO2022_ESCSEQ.length - 4; i++)
					{
						nEscLen = Unicode.cnvISO2022_ESCSEQ[i].length;
						// The length test keeps the comparison inside the input, so a sequence cut
						// off at the end of the array is not matched.
						if (srcBufferOff + nEscLen <= pSrcBuffer.length &&
						    lStrNEq(Unicode.cnvISO2022_ESCSEQ[i].pEscSeq, 1,
                                    pSrcBuffer, 1 + srcBufferOff, nEscLen - 1))
						{
							pnEscCode[0] = Unicode.cnvISO2022_ESCSEQ[i].EscCode;
							return(nEscLen);
						}
					}
          // unknown sequence ESC 0x20 ~ ESC 0x2F
          if (pParseBuffer + srcBufferOff < pSrcBuffer.length &&
              pSrcBuffer[pParseBuffer+srcBufferOff] >= 0x20 &&
              pSrcBuffer[pParseBuffer+srcBufferOff] <= 0x2F)
          {
            // Returns 2 so only ESC and the intermediate byte are counted, but the converter stops
            // at this error code anyway.
            pnEscCode[0] = Unicode.ISO_ERR_ESCSEQUENCE;
            return 2;
          }

					// Any other ESC is returned as a plain one-byte character.
					pnEscCode[0] = Unicode.NOT_ESCSEQUENCE;
					return(1);
				}
	}

	/**
	 * Resets both state arrays to the defaults before each conversion, so no shift or designation
	 * carries over between calls. Arrays must hold at least NUMSPACE and NUMCODEELEMENT entries.
	 */
	public static void cnvInitializeISODefaults(int[] pnShiftSpaces, int[] pnCodeElements)
	{
		// this routine needs to initialize the charset information
		// to reasonable defaults

		for (int i = 0;  i < Unicode.NUMSPACE; i++)
		{
			pnShiftSpaces[i] = Unicode.cnvDefSpace[i];   /* Shift Space */
		}

		for (int i = 0; i < Unicode.NUMCODEELEMENT; i++)
		{
			pnCodeElements[i] = Unicode.cnvDefCodeElement[i];
		}
	}


	/**
	 * Returns 3 and sets pnEscCode[0] when pbySrcBuffer begins with the three-byte FSSUTF prefix,
	 * and 0 otherwise. Only offset 0 is checked, so the prefix counts only at the very start of
	 * the input.
	 */
	public static int cnvRaw_FSSUTF_EscSequence(byte[] pbySrcBuffer, int[] pnEscCode)
	{

		if (cnvFSSUTF_EscSeq == null) {
			byte[] pulEscSequence = {27, (byte) 0x25, (byte) 0x30};
			FSSUTF_ESCSEQUENCE ulEscSeq = new FSSUTF_ESCSEQUENCE(3,
			                                                     ESC_FSSUTF_MAP_FUNC,
			                                                     pulEscSequence);
			FSSUTF_ESCSEQUENCE[] escSeqTable = new FSSUTF_ESCSEQUENCE[1];
			escSeqTable[0] = ulEscSeq;
			cnvFSSUTF_EscSeq = escSeqTable;
		}
		if (pbySrcBuffer.length >= cnvFSSUTF_EscSeq[0].length &&
		    lStrNEq(cnvFSSUTF_EscSeq[0].szEscSeq, 0, pbySrcBuffer, 0, cnvFSSUTF_EscSeq[0].length)) {
			pnEscCode[0] = cnvFSSUTF_EscSeq[0].EscCode;
			return(cnvFSSUTF_EscSeq[0].length);
		}
		else {
			return(0);
		}
	}

	/**
	 * Decodes UTF-8 style sequences of one to three bytes from lpInBuffer[0..dwInBuffer) into
	 * lpOutBuffer and always writes a 0 terminator. It returns the number of chars before the
	 * terminator, or ERR_UNKNOWN_SEQ if any bytes were replaced by U+FFFD. It throws
	 * RMTESException for a lead byte that is neither 0xxxxxxx, 110xxxxx nor 1110xxxx, and also
	 * when the output fills before the input ends.
	 */
	public static int cnvrlsCT_FSSUTF(char[] lpOutBuffer,
                                      int dwOutBuffer,
                                      byte[] lpInBuffer, int dwInBuffer) throws RMTESException {
		int i = 0;
		int j = 0;
		// number of characters converted
		int nCount = 0;

		//error code if input or output buffer is incorrect
		if ( (lpOutBuffer == null) || (lpInBuffer == null)) {
			return (Unicode.ERR_NULL_BUFFER);
		}
		// At least two slots are needed, and this also keeps the j-- steps below from going
		// negative.
		if (dwOutBuffer < 2) {
			return (Unicode.ERR_BUFFER_OVERFLOW);
		}

		// if no invalid UTF string, nRet is 0
		int nRet = 0;
		i = 0;
		j = 0;
		// i reads input and j writes output, and nCount tracks j in every branch.
		while ( (i < dwInBuffer) && (nCount < dwOutBuffer)) {

			/* lpInBuffer[i] is less than 0x80 */
			if ( (lpInBuffer[i] & MASK_ONE_OCTET) == SEQHEAD_ONE_OCTET) {
				// The byte is below 0x80 here, so the cast gives the same value.
				lpOutBuffer[j] = (char) lpInBuffer[i];
				i++;
				j++;
				nCount++;
				continue;
			}

			/* lpInBuffer[i] is from 0xC0 to 0xDF (two-byte)*/
			if ( (lpInBuffer[i] & MASK_TWO_OCTET) == SEQHEAD_TWO_OCTET) {

				//check for truncated buffer, if so, replace it with REPLACE_CHAR(U+FFFD)
				if ( (i+2) > dwInBuffer) {
					// A lead byte with no trail byte becomes one U+FFFD, and decoding stops.
					nRet = ERR_UNKNOWN_SEQ;
					lpOutBuffer[j] = (char) REPLACEMENT_CHAR;
					j++;
					i = dwInBuffer;
					break;
				}

				// convert two-bytes to one character
				lpOutBuffer[j] = (char) ((lpInBuffer[i] & GET_LAST_5_BITS) << 6);
				i++;
				if ( (lpInBuffer[i] & MASK_OTHER_OCTET) == SEQHEAD_OTHER_OCTET) {
					lpOutBuffer[j] |= (char) (lpInBuffer[i] & GET_LAST_6_BITS);
				}
				else{
					// A bad continuation byte is still consumed, and the pair becomes U+FFFD.
					nRet = ERR_UNKNOWN_SEQ;
					lpOutBuffer[j] = (char) REPLACEMENT_CHAR;
				}
				i++;
				j++;
				nCount++;
				continue;
			}

			/* lpInBuffer[i] is from 0xE0 to 0xEF (three-byte)*/
			if ( (lpInBuffer[i] & MASK_THREE_OCTET) == SEQHEAD_THREE_OCTET) {

				//check for truncated buffer, if so, replace it with REPLACE_CHAR(U+FFFD)
				if ( (i+3) <= dwInBuffer) {
					// convert three-bytes to one character
					lpOutBuffer[j] = (char) ((lpInBuffer[i] & GET_LAST_4_BITS) << 12);
					// Worked example: 0xE2 0x82 0xAC gives 0x2000 | (0x02 << 6) | 0x2C = 0x20AC.
					i++;
					if ( (lpInBuffer[i] & MASK_OTHER_OCTET) == SEQHEAD_OTHER_OCTET) {
						lpOutBuffer[j] |= (char) ((lpInBuffer[i] & GET_LAST_6_BITS) << 6);
						i++;
						if ( (lpInBuffer[i] & MASK_OTHER_OCTET) == SEQHEAD_OTHER_OCTET) {
							lpOutBuffer[j] |= (char) (lpInBuffer[i] & GET_LAST_6_BITS);
						}
						else {
							nRet = ERR_UNKNOWN_SEQ;
							lpOutBuffer[j] = (char) REPLACEMENT_CHAR;
						}
						i++;
					}
					else {
						nRet = ERR_UNKNOWN_SEQ;
						lpOutBuffer[j] = (char) REPLACEMENT_CHAR;
						// Skips both remaining bytes of the three-byte slot, even though only the
						// second byte was checked.
						i += 2;
					}
					j++;
					nCount++;
					continue;
				}
				// Fewer than three bytes are left, so one U+FFFD is written and decoding stops.
				nRet = ERR_UNKNOWN_SEQ;
				lpOutBuffer[j] = (char) REPLACEMENT_CHAR;
				j++;
				i = dwInBuffer;
				break;
			}

			// otherwise terminate the output and throw
			if ( (nCount+1) < dwOutBuffer) {
				// Terminates what was written so far before the throw.
				lpOutBuffer[j] = (char) (0);
			}
			else {
				j--;
				lpOutBuffer[j] = (char) (0);
				nCount--;
			}
			// The reported position is i + 3, which matches the three-byte prefix that
			// cnvMarketfeedToUCS2 strips before calling here.
			throw new RMTESException(-1, "", i + 3, UnicodeFormatter.byteToHex(lpInBuffer[i]));
		}

		// add null-character to a output string
		if ( (nCount+1) < dwOutBuffer) {
			// buffer is enough, add a null-character
			lpOutBuffer[j] = (char) (0);
		}
		else {
			// buffer is not enough, replace a last char to 0
			j--;
			// The append needs nCount + 1 < dwOutBuffer. Otherwise the last converted char is
			// overwritten by the terminator and dropped from the count.
			lpOutBuffer[j] = (char) (0);
			nCount--;
		}

		//if every character was converted, return the character count
		if (nRet == ERR_NOERROR)
			if (i < dwInBuffer)
				throw new RMTESException( -2, "", i + 3, UnicodeFormatter.byteToHex(lpInBuffer[i]));
			else
				return (nCount);

		// Reached only when nRet is ERR_UNKNOWN_SEQ, meaning at least one sequence was replaced.
		Trace.log("Unicode::cnvrlsCT_FSSUTF()",2,"Found some invalid bytes, replaced by the replacement character.");

		//otherwise, return nRet ERR_UNKNOWN_SEQ(-1)
		return (nRet);
	}

	/**
	 * Converts dEscByteSize bytes of in into out, returning the char count without the 0
	 * terminator. Input with a leading FSSUTF prefix goes to cnvrlsCT_FSSUTF. Other input is
	 * walked byte by byte: escapes update nShiftSpaces and nCodeElements, and characters are
	 * decoded by charset. ch[0], if given, replaces characters that map to U+FFFD, and pRBCS[0]
	 * reports whether that happened. An invalid character, an unknown escape or charset, or a full
	 * output ends with an RMTESException.
	 */
	public static int 
	cnvMarketfeedToUCS2(
			byte[] in,
			int dEscByteSize,
			char[] out,
			int outCharCount,
			char[] ch,
			int[] pRBCS) throws RMTESException  {

		/** shift spaces: entry 0 is C0, entry 1 is C1, entry 2 is GL, entry 3 is GR */
		int[] nShiftSpaces = new int[NUMSPACE];
		// Per-call table indexed by set slot (C0_SET to G3_SET), holding charset ids.
		int[] nCodeElements = new int[NUMCODEELEMENT];

		int nCharSet = 0;

		int[] nEscCode = new int[1];

		int nLength = 0;
		int i = 0;
		int j = 0;
		int nLowerLimit = 0x00;
		int nHigherLimit = 0xff;

		int nStatus = 0;
		// set when an invalid character stops the conversion
		int nReplaceKSC = 0x00;
		// Set by LS2R and LS3, together with nLockCharSet.
		int bLockSet = 0;
		int nLockCharSet = Unicode.C0_SET;

		char usRes = 0;
		int nErrPos = 0;
		// True for exactly one character after SS2 or SS3. That character skips escape parsing and
		// charset detection and uses the nCharSet and limits set by the shift.
		boolean bMultiShift = false;
		int nWCcount = 0;

		// Room is needed for at least one character plus the terminator.
		if (outCharCount <= 1) {
			return ERR_BUFFER_OVERFLOW;
		}

		/** first handle Unicode string. No switch to any other charset is necessary */
		if ( (nLength = Unicode.cnvRaw_FSSUTF_EscSequence(in, nEscCode)) != 0) {
			i += nLength;
			// Bytes after the prefix, up to dEscByteSize, are copied to a new array so the decoder
			// works from offset 0.
			int dInBuffer = Math.max(dEscByteSize - nLength, 0);
			byte[] data = new byte[dInBuffer];
			int k = 0;
			for (j = nLength; j < dEscByteSize; j++){
				data[k++] = in[j];
			} //end for


			// The FSSUTF path never substitutes ch[0], so the flag is cleared.
			if (pRBCS != null) {
				pRBCS[0] = 0;
			} //end if
			int  outcount = nLength;
			try{
				outcount = cnvrlsCT_FSSUTF(out, outCharCount, data, dInBuffer);
			}catch (RMTESException e) {
				// Attaches a hex dump of the whole input, including the prefix, before rethrowing.
				StringBuffer hexdump = new StringBuffer();
				for (j = 0; j < in.length; j++) {
					hexdump.append(UnicodeFormatter.byteToHex(in[j]));
					hexdump.append(" ");
				}//end for
				e.setHexDump(hexdump.toString());
				throw e;
			} //end try
			return outcount;
		} // end if

		int LanguageFlag = LGNUM_REUTER;
		int nInvalidChar = 0xFFFF;
		// set when a character was replaced by the caller's replacement char
		int nIgnoreRetValue = 0;
		// Without a caller replacement, U+FFFD is kept as is.
		char replchar = (ch != null) ? ch[0] : REPLACEMENT_CHAR;

		Unicode.cnvInitializeISODefaults(nShiftSpaces, nCodeElements);

		// The loop stops at the first error, at the first invalid character, or at the end of the
		// input.
		while ((nStatus == 0) && (nReplaceKSC == 0x00) && (i < dEscByteSize)) {
			/* If we find an escape sequence we might have to switch character sets */
			// a single shift already selected the set of this character
			if (!bMultiShift) {
				// The returned length is used only when nEscCode[0] reports an escape.
				nLength = Unicode.cnvRaw_ISO2022_EscSequence(in, i, nEscCode); 
			} //end if

			if (nEscCode[0] != Unicode.NOT_ESCSEQUENCE && !bMultiShift) {

				switch (nEscCode[0]) {
					case Unicode.ISO_LS0:
						// Locking shifts only change which set slot a space points to; slot
						// contents stay as they are.
						nShiftSpaces[Unicode.GL_SPACE] = Unicode.G0_SET;
						i += nLength;
						continue;

					case Unicode.ISO_LS1:
						nShiftSpaces[Unicode.GL_SPACE] = Unicode.G1_SET;
						i += nLength;
						continue;

					case Unicode.ISO_LS1R:
						nShiftSpaces[Unicode.GR_SPACE] = Unicode.G1_SET;
						i += nLength;
						continue;

					case Unicode.ISO_LS2:
						nShiftSpaces[Unicode.GL_SPACE] = Unicode.G2_SET;
						i += nLength;
						continue;

					case Unicode.ISO_LS2R:
						nShiftSpaces[Unicode.GR_SPACE] = Unicode.G2_SET;
						i += nLength;
						bLockSet = 1;
						nLockCharSet = Unicode.G2_SET;
						continue;

					case Unicode.ISO_LS3:
						nShiftSpaces[Unicode.GL_SPACE] = Unicode.G3_SET;
						i += nLength;
						bLockSet = 1;
						nLockCharSet = Unicode.G3_SET;
						continue;

					case Unicode.ISO_LS3R:
						nShiftSpaces[Unicode.GR_SPACE] = Unicode.G3_SET;
						i += nLength;
						continue;

					case Unicode.ISO_SS2:
						// Single shift: records the G2 charset and limits for the next byte only.
						// When the input ends or the next byte is 0, nothing is recorded and that
						// byte is then parsed normally.
						i += nLength; /* i points to character */
						if (i < dEscByteSize && in[i] != 0) {
							nCharSet = nCodeElements[Unicode.G2_SET];
							// A single-shifted character must fall in the GL range (0x21 to 0x7E,
							// or 0x20 to 0x7F for 96-character sets), whatever its position.
							if (cnvCharSetTable[nCharSet].bGraphicSpace == Unicode.GRAPHIC_96) {
								nLowerLimit = 0x20;
								nHigherLimit = 0x7F;
							} // end if
							else {
								nLowerLimit = 0x21;
								nHigherLimit = 0x7E;
							} // end else
							bMultiShift = true;
						} //end if
						continue;

					case Unicode.ISO_SS3:
						i += nLength; /*i points to character*/
						if (i < dEscByteSize && in[i] !=0){
							nCharSet = nCodeElements[Unicode.G3_SET];
							if(cnvCharSetTable[nCharSet].bGraphicSpace == Unicode.GRAPHIC_96){
								nLowerLimit = 0x20;
								nHigherLimit = 0x7F;
							}
							else{
								nLowerLimit = 0x21;
								nHigherLimit = 0x7E;
							}
							bMultiShift = true;
						} // end if
						continue;

					case Unicode.ISO_DESIGNATE_INVOKE_C0:
						// Designations replace a slot's charset id. They take effect only for
						// characters whose space currently points at that slot.
						nCodeElements[Unicode.C0_SET] = Unicode.REUTER_C0;
						i += nLength;
						continue;

					case Unicode.ISO_DESIGNATE_INVOKE_C1:
						nCodeElements[Unicode.C1_SET] = Unicode.REUTER_C1;
						i += nLength;
						continue;

					case Unicode.ISO_DESIGNATE_GL_G0:
						nCodeElements[Unicode.G0_SET] = Unicode.REUTER_GL;
						i += nLength;
						continue;

					case Unicode.ISO_DESIGNATE_GR_G1:
						nCodeElements[Unicode.G1_SET] = Unicode.REUTER_GR;
						i += nLength;
						continue;

					case Unicode.ISO_DESIGNATE_KANJI_G3:
						nCodeElements[Unicode.G3_SET] = Unicode.JISX0208_KANJI;
						i += nLength;
						continue;

					case Unicode.ISO_DESIGNATE_ROMAJI_G3:
						nCodeElements[Unicode.G3_SET] = Unicode.JISX0201_ROMAJI;
						i += nLength;
						continue;

					case Unicode.ISO_DESIGNATE_KATAKANA_G2:
						nCodeElements[Unicode.G2_SET] = Unicode.JISX0201_KATAKANA;
						i += nLength;
						continue;

					case Unicode.ISO_DESIGNATE_CHINESE1_G2:
						nCodeElements[Unicode.G2_SET] = Unicode.CNS11643_CHINESE1;
						i += nLength;
						continue;

					case Unicode.ISO_DESIGNATE_CHINESE2_G3:
						nCodeElements[Unicode.G3_SET] = Unicode.CNS11643_CHINESE2;
						i += nLength;
						continue;

					default:    /* unknown sequence: terminate the output */
						// An escape with an unknown or error code writes a terminator and stops
						// the conversion with RLSERR_CTERR.
						out[j++] = 0;
						nStatus = RLSERR_CTERR;
						nErrPos = i;
						continue;

				} // end switch(nEscCode)
			} // end if (nEscCode)

			// find the character set of this character
			if (!bMultiShift) {
				// nCharSet 0 (IDN_DEFAULT) is kept for bytes that no space claims, such as 0x20 or
				// 0x7F under a 94-character GL set, or 0xA0 or 0xFF under a 94-character GR set.
				short sByte = (short) (in[i] & 0xFF);
				nLowerLimit = 0x00;
				nHigherLimit = 0xFF;
				nCharSet = 0;
				if (Unicode.ISC0CONTROL(sByte)) {
					nLowerLimit = 0x00;
					nHigherLimit = 0x1F;
					nCharSet = nCodeElements[nShiftSpaces[Unicode.C0_SPACE]];
				}
				else if (Unicode.ISC1CONTROL(sByte)) {
					nLowerLimit = 0x80;
					nHigherLimit = 0x9F;
					nCharSet = nCodeElements[nShiftSpaces[Unicode.RLSC1_SPACE]];
				}
				else if (sByte <= 0x7F) {
					// A 96-character set takes the whole 0x20 to 0x7F range, so space and DEL go
					// to the set instead of IDN_DEFAULT.
					if (cnvCharSetTable[nCodeElements[nShiftSpaces[Unicode.GL_SPACE]]].bGraphicSpace == Unicode.GRAPHIC_96) {
						nLowerLimit = 0x20;
						nHigherLimit = 0x7F;
						nCharSet = nCodeElements[nShiftSpaces[Unicode.GL_SPACE]];
					}
					else if (Unicode.IS94GRAPHICGL(sByte)) {
						nLowerLimit = 0x21;
						nHigherLimit = 0x7E;
						nCharSet = nCodeElements[nShiftSpaces[Unicode.GL_SPACE]];
					} // endif
				} // end if
				else if (cnvCharSetTable[nCodeElements[nShiftSpaces[Unicode.GR_SPACE]]].bGraphicSpace == Unicode.GRAPHIC_96) {
					// GR works the same way, with a 96-character set taking 0xA0 to 0xFF.
					nLowerLimit = 0xA0;
					nHigherLimit = 0xFF;
					nCharSet = nCodeElements[nShiftSpaces[Unicode.GR_SPACE]];
				}
				else if (Unicode.IS94GRAPHICGR(sByte)) {
					nLowerLimit = 0xA1;
					nHigherLimit = 0xFE;
					nCharSet = nCodeElements[nShiftSpaces[Unicode.GR_SPACE]];
				}
			} // end find first character if
			else {
				// the single shift applies to this character only
				bMultiShift = false;
			}

			// track the language of the string
			if ( (LanguageFlag !=  Unicode.LGNUM_REUTER) && (LanguageFlag !=Unicode.LGNUM_MIXED) &&
				 (cnvCharSetTable[nCharSet].wLanguage  !=  Unicode.LGNUM_REUTER) &&
				 (cnvCharSetTable[nCharSet].wLanguage  !=  LanguageFlag)
			   ){
				// A second language other than REUTER marks the string as mixed.
				LanguageFlag = Unicode.LGNUM_MIXED;
			}
			else{
				if ( LanguageFlag ==  Unicode.LGNUM_REUTER ) {
					// The first character's charset sets the language; a REUTER charset leaves it
					// unchanged.
					LanguageFlag = cnvCharSetTable[nCharSet].wLanguage;
					nInvalidChar = 0xFFFF;
				} //end if 
			} // end else

			// Only REUTER_GR characters can produce a second UTF-16 unit.
			char usRes2 = NO_SECOND_CHAR;
			switch (nCharSet) {
				case IDN_DEFAULT:
					// Decodes bytes that fell outside every space; any value other than the ones
					// listed below is invalid.
					switch (in[i] & 0xFF)
					{
						case 32:  // space
							usRes = ' ';
							break;
						case 127: // DEL
							// DEL maps to U+FFFD, so a caller's replacement character appears in
							// its place.
							usRes = REPLACEMENT_CHAR;
							break;
						case 160:
						case 255:
							usRes = ' ';
							break;
						default:
							// Invalid: usRes is never written because the check after the switch
							// skips the write, and the loop then ends.
							usRes = (char) nInvalidChar;
							nReplaceKSC = 1;
							nErrPos = i;
							break;
					}
					i++;
					break;

				case JISX0208_KANJI: {
					// two bytes per character
					if (i + 2 > dEscByteSize) {
						// A lead byte at the end of the input has no trail byte, so it is invalid.
						usRes = (char) nInvalidChar;
						nReplaceKSC = 1;
						nErrPos = i;
						break;
					}
					short sLead = (short) (in[i] & 0xFF);
					short sTrail = (short) (in[i + 1] & 0xFF);
					if (sLead >= nLowerLimit && sLead <= nHigherLimit
						&& sTrail >= nLowerLimit && sTrail <= nHigherLimit) {
						// Worked example with limits 0x21 to 0x7E: bytes 0x30 0x21 give (0x30 -
						// 0x21) * 94 + 0 = 1410, which equals START_208B.
						int utmp3 = (sLead - nLowerLimit) * ROW_LEN94 + (sTrail - nLowerLimit);
						if (utmp3 < Unicode_cnvTables.cnvtab_208a.length) {
							usRes = Unicode_cnvTables.cnvtab_208a[utmp3];
						}
						else {
							int len1 = Unicode_cnvtab_208b_1.cnvtab_208b_1.length;
							int len2 = Unicode_cnvtab_208b_2.cnvtab_208b_2.length;
							// The two 208b tables together cover a range starting at START_208B.
							// Indexes in the gap after cnvtab_208a, or past both tables, map to
							// U+FFFD.
							if (utmp3 < len1 + START_208B && utmp3 >= START_208B) {
								usRes = Unicode_cnvtab_208b_1.cnvtab_208b_1[utmp3 - START_208B];
							}
							else if (utmp3 >= len1 + START_208B && utmp3 < len1 + len2 + START_208B) {
								usRes = Unicode_cnvtab_208b_2.cnvtab_208b_2[utmp3 - len1 - START_208B];
							}
							else {
								usRes = REPLACEMENT_CHAR;
							}
						}
					}
					else {
						// Both bytes must fall within the limits chosen for the lead byte's space,
						// or the pair is invalid.
						usRes = (char) nInvalidChar;
						nReplaceKSC = 1;
						nErrPos = i;
					}
					i += 2;
					break;
				}

				case JISX0201_ROMAJI: {
					short sByte = (short) (in[i] & 0xFF);
					if (sByte >= nLowerLimit && sByte <= nHigherLimit) {
						int utmp4 = sByte - nLowerLimit;
						// Bytes past the table length map to U+FFFD instead of raising an error.
						usRes = (utmp4 < LEN_ROMAJI) ? Unicode_cnvTables.cnvtab_romaji[utmp4] : REPLACEMENT_CHAR;
					}
					else {
						usRes = (char) nInvalidChar;
						nReplaceKSC = 1;
						nErrPos = i;
					}
					i++;
					break;
				}

				case JISX0201_KATAKANA: {
					short sByte = (short) (in[i] & 0xFF);
					if (sByte >= nLowerLimit && sByte <= nHigherLimit) {
						int utmp5 = sByte - nLowerLimit;
						usRes = (utmp5 < LEN_KATAKANA) ? Unicode_cnvTables.cnvtab_katakana[utmp5] : REPLACEMENT_CHAR;
					}
					else {
						usRes = (char) nInvalidChar;
						nReplaceKSC = 1;
						nErrPos = i;
					}
					i++;
					break;
				}

				case CNS11643_CHINESE1: {
					// two bytes per character
					if (i + 2 > dEscByteSize) {
						usRes = (char) nInvalidChar;
						nReplaceKSC = 1;
						nErrPos = i;
						break;
					}
					int nMask = 0xFF;
					short sLead = (short) ((short) in[i] & nMask);
					short sTrail = (short) ((short) in[i + 1] & nMask);
					if (sLead >= nLowerLimit && sLead <= nHigherLimit
						&& sTrail >= nLowerLimit && sTrail <= nHigherLimit) {
						// The same row calculation as JIS; index 3102 (row 33) is the first entry
						// of cnvtab_cns1b_1.
						int utmp1 = (sLead - nLowerLimit) * ROW_LEN94 + (sTrail - nLowerLimit);
						if (utmp1 < Unicode_cnvTables.cnvtab_cns1a.length) {
							usRes = Unicode_cnvTables.cnvtab_cns1a[utmp1];
						}
						else {
							int len1 = Unicode_cnvtab_cns1b_1.cnvtab_cns1b_1.length;
							int len2 = Unicode_cnvtab_cns1b_2.cnvtab_cns1b_2.length;
							if (utmp1 < len1 + START_CNS1B && utmp1 >= START_CNS1B) {
								usRes = Unicode_cnvtab_cns1b_1.cnvtab_cns1b_1[utmp1 - START_CNS1B];
							}
							else if (utmp1 >= len1 + START_CNS1B && utmp1 < len2 + len1 + START_CNS1B) {
								usRes = Unicode_cnvtab_cns1b_2.cnvtab_cns1b_2[utmp1 - len1 - START_CNS1B];
							}
							else {
								usRes = REPLACEMENT_CHAR;
							}
						}
					}
					else {
						usRes = (char) nInvalidChar;
						nReplaceKSC = 1;
						nErrPos = i;
					}
					i += 2;
					break;
				}

				case CNS11643_CHINESE2: {
					// two bytes per character
					if (i + 2 > dEscByteSize) {
						usRes = (char) nInvalidChar;
						nReplaceKSC = 1;
						nErrPos = i;
						break;
					}
					short sLead = (short) (in[i] & 0xFF);
					short sTrail = (short) (in[i + 1] & 0xFF);
					if (sLead >= nLowerLimit && sLead <= nHigherLimit
						&& sTrail >= nLowerLimit && sTrail <= nHigherLimit) {
						// The three CNS2 tables are treated as one array in sequence, and an index
						// past their combined length maps to U+FFFD.
						int utmp2 = (sLead - nLowerLimit) * ROW_LEN94 + (sTrail - nLowerLimit);
						int len1 = Unicode_cnvtab_cns2_1.cnvtab_cns2_1.length;
						int len2 = Unicode_cnvtab_cns2_2.cnvtab_cns2_2.length;
						int len3 = Unicode_cnvtab_cns2_3.cnvtab_cns2_3.length;
						if (utmp2 < len1) {
							usRes = Unicode_cnvtab_cns2_1.cnvtab_cns2_1[utmp2];
						}
						else if (utmp2 >= len1 && utmp2 < len1 + len2) {
							usRes = Unicode_cnvtab_cns2_2.cnvtab_cns2_2[utmp2 - len1];
						}
						else if (utmp2 >= len1 + len2 && utmp2 < len1 + len2 + len3) {
							usRes = Unicode_cnvtab_cns2_3.cnvtab_cns2_3[utmp2 - (len1 + len2)];
						}
						else {
							usRes = REPLACEMENT_CHAR;
						}
					}
					else {
						usRes = (char) nInvalidChar;
						nReplaceKSC = 1;
						nErrPos = i;
					}
					i += 2;
					break;
				}

				case REUTER_C0:
				case REUTER_C1:
				case REUTER_GL:
					// Control and default GL bytes pass through unchanged as their own code point;
					// for example, ESC decoded as a character gives U+001B.
					usRes = (char) (short) (in[i] & 0xFF);
					i++;
					break;

				case REUTER_GR: {
					short sByte = (short) (in[i] & 0xFF);
					if (sByte >= nLowerLimit && sByte <= nHigherLimit) {
						int utmp8 = sByte - nLowerLimit;
						// Worked example with a 94-character GR set: byte 0xA1 gives index 0, so
						// the result is cnvtab_rbcs2[0], plus cnvtab_rbcs_br[0] as a second unit
						// when that entry is not 0.
						usRes = (utmp8 < LEN_RBCS2) ? Unicode_cnvTables.cnvtab_rbcs2[utmp8] : REPLACEMENT_CHAR;
						usRes2 = (utmp8 < LEN_RBCS2) ? Unicode_cnvTables.cnvtab_rbcs_br[utmp8] : NO_SECOND_CHAR;
					}
					else {
						usRes = (char) nInvalidChar;
						nReplaceKSC = 1;
						nErrPos = i;
					}
					i++;
					break;
				}

				default :    // unknown character set: terminate the output
					// A charset id outside the cases above stops the conversion with RLSERR_CTERR.
					out[j++] = 0;
					nStatus = RLSERR_CTERR;
					nErrPos = i;
					break;
			} // end switch(nCharSet)

			// Skips the output write; the while condition then ends the loop because nReplaceKSC
			// is set.
			if (nReplaceKSC != 0) {
				continue;
			}

			// If outbuffer is full, stop with error
			if ( (nWCcount + 2) > outCharCount ) {
				// Keeps room for this character and the terminator. When that room is not there,
				// the last slot is terminated and the conversion ends with RLSERR_CTOUTOFBUFFER.
				out[outCharCount - 1] = 0;
				nStatus = RLSERR_CTOUTOFBUFFER;
				continue;
			} //end if

			if (usRes == REPLACEMENT_CHAR) {
				// A lookup giving U+FFFD becomes the caller's replacement character, and the
				// change is recorded for pRBCS.
				usRes = replchar;
				nIgnoreRetValue = 1;
			} //end if
			out[j++] = usRes;
			nWCcount++;
			if (usRes2 != NO_SECOND_CHAR) {
				out[j++] = usRes2;
				nWCcount++;
			}
		} // end while

		if (LanguageFlag == Unicode.LGNUM_REUTER && bLockSet != 0) {
			int wLanguage = cnvCharSetTable[nCodeElements[nLockCharSet]].wLanguage;
		}

		// terminate the output after an invalid character
		if ( (nStatus == 0) && (nReplaceKSC != 0) ) {
			// An invalid character leaves the output terminated at the last written position. The
			// status is then turned into RLSERR_CTERR so that it is thrown below.
			if ( (nWCcount+1) > outCharCount ) {
				out[outCharCount-1] = 0;
			}
			else {
				out[j] = 0;
			} //end else
			nStatus = RLSERR_CTERR;
		} //end if

		if (pRBCS != null) {
			// 1 if any character was replaced by ch[0], otherwise 0.
			pRBCS[0] = (nIgnoreRetValue == 1) ? 1 : 0;
		} //end if

		if (nStatus == ERR_NOERROR) {
			// Reached only if a two-unit character filled the last slot, which leaves no room for
			// the terminator.
			if ( (nWCcount+1) > outCharCount) {
				out[outCharCount - 1] = 0;
				return ERR_BUFFER_OVERFLOW;
			} //end if 
			out[j] = 0;
			return nWCcount;
		} //end if

		if (nStatus != ERR_NOERROR) {
			String szOut = "";
			for (int k = 0; k < in.length; k++){
				szOut = szOut  + UnicodeFormatter.byteToHex(in[k]) + " ";
			} //end for
			// nErrPos stays 0 when the conversion stopped because the output was full, so the
			// reported byte is then in[0].
			String errbyte = UnicodeFormatter.byteToHex(in[nErrPos]);
			throw new RMTESException(nStatus, szOut, nErrPos, errbyte);
		} //end if
		return nStatus;
	} //end cnvMarketfeedToUCS2

	/**
	 * True when lead is 0x81 to 0x9F or 0xE0 to 0xEF and trail is 0x40 to 0x7E or 0x80 to 0xFC.
	 */
	static boolean ISTWOBYTE(short lead, short trail) {
		if ((lead >= 0x81 && lead <= 0x9F) || (lead >= 0xE0 && lead <= 0xEF)) {
			return (trail >= 0x40 && trail <= 0x7E) || (trail >= 0x80 && trail <= 0xFC);
		}
		return false;
	}

   /**
    * Converts EUC bytes to Shift-JIS into an array twice the input length. The returned array
    * keeps that full length, with unused tail bytes left at 0.
    */
   public static final byte[] eucPFtoShiftJIS(byte[] euc){
	   byte[] sjis = new byte[euc.length*2];
	   for (int i = 0, j = 0; i < euc.length;){
		   if((euc[i] & 0xFF) < 0x80){
			   sjis[j] = euc[i];
			   j++;
			   i++;
		   }else{
			   // A GR lead byte plus one more byte: 0x80 is subtracted from each byte to get the
			   // JIS code, which is then passed to jis2sjis. The second byte's range is not
			   // checked.
			   if(i + 1 < euc.length && IS94GRAPHICGR((short)(euc[i]&0xFF))) {
				   char sjis2 = jis2sjis((char) ((short) ((euc[i]&0xFF)-0x80) << 8
						   | (short) ((euc[i+1]&0xFF)-0x80)));
				   sjis[j] = (byte)((sjis2>>8)&0xFF); //HIBYTE
				   sjis[j+1] = (byte)(sjis2 & 0xFF);  //LOBYTE
				   j+=2;
				   i+=2;
			   }else{
				   if(i + 1 < euc.length && (euc[i]&0xFF) == 0x8E){
					   // 0x8E prefix: the following byte is copied as a single byte.
					   sjis[j] = euc[i+1]; /* Don't care if these don't map */
					   j++;
					   i+=2;
				   }else{
					   if((euc[i]&0xFF) == 0x8F){
						   // 0x8F prefix: three input bytes are consumed, and two output bytes are
						   // written as 0.
						   sjis[j] = (byte)0;         /* This is invalid */
						   j+=2;
						   i+=3;
					   }else{
						   // Any other high byte is skipped after printing to standard output.
						   System.out.print("Unknown encoding");
						   i++;
					   } //end else
				   } //end else
			   } // end else
		   }//end else
	   } //end for
	   return sjis;
   } //end eucPFtoShiftJIS



  /**
   * Runs sjis2jis on each UTF-16 unit of str. Each unit is taken as a Shift-JIS code with its high
   * byte as the lead byte, so the output has the same length as the input.
   */
  public static final String ShiftJIStoJIS(String str) {
      char[] returnChars = str.toCharArray();
      char[] tmpChars    = new char[returnChars.length];

      for (int i = 0; i < tmpChars.length; i++)
          tmpChars[i] = sjis2jis(returnChars[i]);

      return new String(tmpChars);
  }

 /**
  * Worked example: 0x889F gives odd = 0, a high byte of ((0x88 - 0x70) << 1) - 0 = 0x30 and a low
  * byte of 0x9F - 0x7E = 0x21, so the result is 0x3021.
  */
 public static final char sjis2jis(char sjis) { /* Converts a Shift-JIS character to JIS */
     short hi = (short)((sjis >> 8) & 0xFF);
     short lo  = (short)(sjis & 0xFF);
     int odd = (lo<0x9F) ? 1:0;
     return (char) ((((((hi-(hi<0xA0 ? 0x70 : 0xB0))<<1)-odd)<<8)
               |(lo-(odd!=0 ? (lo>127 ? 0x20 : 0x1F) : 0x7E))));
 }

  /**
   * Worked example: 0x3021 gives a high byte of (0x31 >> 1) + 0x70 = 0x88. Because 0x30 is even,
   * the low byte is 0x21 + 0x7E = 0x9F, so the result is 0x889F, the reverse of sjis2jis.
   */
  public static final char jis2sjis(char jis) { /* Converts a JIS char to Shift-JIS */
        final short hi = (short) ((jis >> 8) & 0xFF);
        final short lo = (short) (jis & 0xFF);
        return (char) ((((((hi+1)>>1)+(hi<0x5F ? 0x70 : 0xB0))<<8)
             |(lo+(hi%2!=0 ? (lo>0x5F ? 0x20 : 0x1F) : 0x7E))));
  }

  /**
   * Subtracts 0x80 from each byte; for example, 0xB0A1 becomes 0x3021.
   */
  public static final char euc2jis(char euc) { /* Just converts an EUC character to an internal JIS rep */
      return (char) ((short) (((euc>>8)&0xFF)-0x80) << 8
                       | (short) ((euc&0xFF)-0x80));
  }

  /* this guy internally maps rmtes to unicode */
  public static String
      rmtesToUnicode(byte[] bytes) {

        // Sized at two chars per byte, because one REUTER_GR byte can produce two UTF-16 units.
        // Empty input gives a zero-length array, which cnvMarketfeedToUCS2 rejects with a negative
        // code, and the method then returns "".
        char[] chars  = new char[2*bytes.length];
        char[] repl = new char[1];
        repl[0] = REPLACEMENT_CHAR;
		int[] pRBCS = new int[1];
		String ret = null;

        try {
		  // Passes U+FFFD as the replacement, so unmapped characters stay U+FFFD in the result.
		  int ch = Unicode.cnvMarketfeedToUCS2(bytes,bytes.length,chars,chars.length,repl,pRBCS);
		  // On a negative code the whole array is turned into a String and trimmed. String.trim
		  // removes leading and trailing chars up to U+0020, which drops the 0 terminator and
		  // padding but also any real edge spaces.
		  if (ch < 0) {
		  	String trimmer = new String (chars);
		  	ret = trimmer.trim();
		  }
		   else
		  	ret = new String (chars, 0, ch); 
        } //end try
        catch (RMTESException re) {
		  // On a conversion error the partial output, trimmed the same way, is returned instead of
		  // throwing, and the error is logged with the hex dump.
		  ret = new String (chars).trim();
			Trace.log ("Unicode::rmtesToUnicode()",3, 
				           re.getMessage() + ": " + 
				    		re.getErrorDetail() + "\n" + re.getHexDump());
        }//end catch

        return ret; 
    }//end rmtesToUnicode

  public static final int shiftjisLatin(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisLatin

  public static final int shiftjisKataHira(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisKataHira

  public static final int shiftjisGreekCryll(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisGreekCryll

  public static final int shiftjisCJK1(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisCJK1

  public static final int shiftjisCJK1b(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisCJK1b

  public static final int shiftjisCJK2b(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisCJK2b

  public static final int shiftjisCJK3(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisCJK3

  public static final int shiftjisCJK3b(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisCJK3b

  public static final int shiftjisCJK4(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisCJK4

  public static final int shiftjisCJK5(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisCJK5

  public static final int shiftjisCJK5b(int usJIS) {
    switch (usJIS & 0xFFFF) {
        default:
        return 0;
    }
  } //end shiftjisCJK5b

}//end Unicode
