package com.selnono.sfc.page;

import java.awt.Color;

// This interface is used to allow each SFC page service to define the attributes
// it understands.  In some cases, several attributes are set at once because no
// discrete bit has been allocated.
public abstract class PageAttributeTester
{
	/**
	 * _enableColors starts true and _map starts false.
	 */
	protected boolean _map, _enableColors = true;

	public abstract Color bgColor( int _attributes );
	public abstract Color fgColor( int _attributes );
	public abstract boolean isBlink( int _attributes );
	/**
	 * Takes a short, so callers narrowing an int attribute drop its upper 16 bits before
	 * isBright() sees it.
	 */
	public boolean isBold( short _attributes )
	{	return isBright(_attributes);	}
	public abstract boolean isBright( int _attributes );
	public abstract boolean isDim( int _attributes );
	public abstract boolean isOverline( int _attributes );
	public abstract boolean isReverse( int _attributes );
	public abstract boolean isUnderline( int _attributes );
	/**
	 * Returns its input unchanged unless a subclass overrides it.
	 */
	protected int map( int _attributes )
	{	return _attributes;	}
}
