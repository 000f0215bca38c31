/*
 * Interprets a 16-bit cell attribute. Bits 12 to 15 hold the background color index and bits 8 to
 * 11 the foreground, and each style test checks one TSS bit of the value map() returns. Colors
 * come back null when colors are disabled, when the background is 15, or when both indices are 0.
 */
package com.selnono.sfc.tib.page;

class TibPageAttributeTester extends com.selnono.sfc.page.PageAttributeTester
{
    /**
     * Bit flags tested against map(attr).
     */
    static final int TSS_OOB_NOBLINK_BIT = 2;   /* out-of-band noblink bit */
    static final int TSS_OVERLINE_BIT    = 4;
    static final int TSS_BOLD_BIT        = 8;
    static final int TSS_UNDERLINE_BIT   = 16;
    static final int TSS_BLINK_BIT       = 32;
    static final int TSS_REVERSE_BIT     = 64;
    static final int TSS_DIM_BIT         = 128;

    public TibPageAttributeTester()
    {
    }

    static final int ANSI_FOREGND_COLOR_OFFSET = 8;
    static final int ANSI_BACKGND_COLOR_OFFSET = 12;
    static final int ANSI_ENH_COLOR_MASK       = 0x000F;

    static int ANSI_BACKGND_COLOR(int pageContrast)
    {
        // The shift matches ANSI_BACKGND_COLOR_OFFSET. Attr 0x2300 gives background 2 here and
        // foreground 3 in ANSI_FOREGND_COLOR.
        return (pageContrast >> 12) & ANSI_ENH_COLOR_MASK;
    }

    static int ANSI_FOREGND_COLOR(int pageContrast)
    {
        return (pageContrast >> 8) & ANSI_ENH_COLOR_MASK;
    }

    public java.awt.Color bgColor(int attr)
    {
        // if color is disabled then just return null, otherwise
        // lookup the appropriate color from the character type.
        //
        int bg = ANSI_BACKGND_COLOR(attr);
        int fg = ANSI_FOREGND_COLOR(attr);
        // Both color methods use the same test, so foreground and background are either both
        // colored or both null.
        if (_enableColors && (bg != 15) && (fg!=0 || bg!=0))
        {
            return com.selnono.ansi.CharType.colorFor(bg);
        }

        return null;
    }

    public java.awt.Color fgColor(int attr)
    {
        // if color is disabled then just return null, otherwise
        // lookup the appropriate color from the character type.
        int bg = ANSI_BACKGND_COLOR(attr);
        int fg = ANSI_FOREGND_COLOR(attr);
        if (_enableColors && (bg != 15) && (fg!=0 || bg!=0))
        {
            return com.selnono.ansi.CharType.colorFor(fg);
        }
        return null;
    }

    public boolean isBlink(int attr)
    {
        int amap = map(attr);
        // Blink shows only when the blink bit is set and the out-of-band no-blink bit is clear.
        return ((amap & TSS_BLINK_BIT) > 0 && (amap & TSS_OOB_NOBLINK_BIT) == 0);
    }

    public boolean isBright(int attr)
    {
        return (map(attr) & TSS_BOLD_BIT) > 0;
    }

    public boolean isDim(int attr)
    {
        return (map(attr) & TSS_DIM_BIT) > 0;
    }

    public boolean isOverline(int attr)
    {
        return (map(attr) & TSS_OVERLINE_BIT) > 0;
    }

    public boolean isReverse(int attr)
    {
        return (map(attr) & TSS_REVERSE_BIT) > 0;
    }

    public boolean isUnderline(int attr)
    {
        return (map(attr) & TSS_UNDERLINE_BIT) > 0;
    }
}
