/*
 * Resolves how one cell of a published page looks. An accessor returns the raw attribute int and
 * character set for a row and column, and the tester turns that int into colors and style flags.
 * With a second accessor, colors and character set fall back to it and then to the defaults; style
 * flags read the first accessor only.
 */
package com.selnono.sfc.page;

import com.selnono.sfc.page.general.PageAttributes;

import java.awt.Color;

public class PageAttributesImpl
	implements PageAttributes
{
	PublishedPage _page;
	PageAttributeAccessor _accessor, _fadeAccessor;
	PageAttributeTester _tester;

	// Default background/foreground color
	Color _defaultfg, _defaultbg;
	char _defaultCharSet;

	/**
	 * Without a second accessor, bgColor, fgColor and charSet go straight from the first accessor
	 * to the defaults: white on black, character set 'B'.
	 */
	public PageAttributesImpl( PublishedPage _page, PageAttributeAccessor _accessor, PageAttributeTester _tester )
	{
		this._page = _page;
		this._accessor = _accessor;
		this._tester = _tester;
		this._defaultfg = Color.white;
		this._defaultbg = Color.black;
		_defaultCharSet = 'B';
	}

	/**
	 * Supplying the fourth accessor turns on the fallback step in bgColor, fgColor and charSet.
	 */
	public PageAttributesImpl( PublishedPage _page, 
							   PageAttributeAccessor _accessor, 
							   PageAttributeTester _tester,  
							   PageAttributeAccessor _fadeAccessor )
	{
		this._page = _page;
		this._accessor = _accessor;
		this._fadeAccessor = _fadeAccessor;
		this._tester = _tester;
		this._defaultfg = Color.white;
		this._defaultbg = Color.black;
		_defaultCharSet = 'B';
	}

	// Returns the attributes from the underlying page.
	public int attrib( short row, short col )
	{
		return _accessor.getAttr( _page, row, col );
	}

	// Returns the attributes from the underlying page for the fade-in time.
	public int attrib2( short row, short col )
	{
		// Needs the four-argument constructor, since _fadeAccessor is otherwise null; the methods
		// here check for null before calling it.
		return _fadeAccessor.getAttr( _page, row, col );
	}

	// Returns the color of the background.
	public Color bgColor( short row, short col )
	{
		Color color;

		// A null color from the tester means the attributes give no color. The lookup then tries
		// the second accessor's attributes, then _defaultbg. So the first accessor's color wins
		// whenever both give one.
		color = _tester.bgColor( attrib( row, col ) );
		if( color == null && _fadeAccessor != null )
			color = _tester.bgColor( attrib2( row, col ) );

 		if( color == null )
			color = _defaultbg;

		return color;
	}

	// Returns the character set
	public char charSet( short row, short col )
	{
		// A character set of zero counts as unset and triggers the same fallback chain as the
		// colors, ending at _defaultCharSet.
		char set = (char)_accessor.getCharSet( _page, row, col );
		if( set == 0 && _fadeAccessor != null )
			set = (char)_fadeAccessor.getCharSet( _page, row, col );

		if( set == 0 )
			return _defaultCharSet;
		else
			return set;
	}

	// Returns the color of the forground text.
	public Color fgColor( short row, short col )
	{
		Color color;

		color = _tester.fgColor( attrib( row, col ) );

		if( color == null && _fadeAccessor != null )
		{	
			color = _tester.fgColor( attrib2( row, col ) );
		}

		if( color == null )
			color = _defaultfg;

		return color;
	}

	public boolean isBlink( short row, short col )
	{	return _tester.isBlink( attrib( row, col ));	}

	/**
	 * The cast keeps only the low 16 bits, because the tester's isBold takes a short; 0x10004
	 * reaches it as 0x0004. By default isBold answers isBright.
	 */
	public boolean isBold( short row, short col )
	{	return _tester.isBold( (short)attrib( row, col ));	}

	public boolean isBright( short row, short col )
	{	return _tester.isBright( attrib( row, col ));	}

	public boolean isDim( short row, short col )
	{	return _tester.isDim( attrib( row, col ));	}

	public boolean isOverline( short row, short col )
	{	return _tester.isOverline( attrib( row, col ));	}

	public boolean isReverse( short row, short col )
	{	return _tester.isReverse( attrib( row, col ));	}

	public boolean isUnderline( short row, short col )
	{	return _tester.isUnderline( attrib( row, col ));	}

	/**
	 * Replaces only the last-resort values used when neither accessor yields a color or character
	 * set; a value the accessors do yield still wins.
	 */
	public void setDefaults( Color defaultfg, Color defaultbg, char defaultCharSet )
	{
		_defaultfg = defaultfg;
		_defaultbg = defaultbg;
		_defaultCharSet = defaultCharSet;
	}
}
