/*
 * Holds the six values of one character set entry, each set once by the package-private
 * constructor and read directly by package code.
 */
package com.selnono.utility.rmtes;

class CHARSETINFO
{
	int wNumFont;
	byte bFontOffset;
	byte bCodePerChar;
	byte bGraphicSpace;
	byte bDisplayWidth;			
	int wLanguage;

	CHARSETINFO( int wNumFont, byte bFontOffset, byte bCodePerChar, byte bGraphicSpace, byte bDisplayWidth, int wLanguage )
	{
		this.wNumFont = wNumFont;
		this.bFontOffset = bFontOffset;
		this.bCodePerChar = bCodePerChar;
		this.bGraphicSpace = bGraphicSpace;
		this.bDisplayWidth = bDisplayWidth;
		this.wLanguage = wLanguage;
	}
}
