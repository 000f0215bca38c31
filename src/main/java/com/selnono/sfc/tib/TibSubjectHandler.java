package com.selnono.sfc.tib;

import com.selnono.sfc.util.TibCustomizer;

import java.util.Hashtable;
import java.util.Vector;

/**
*	Class mapping symbol to subjects. This class maps symbols to
*	subjects for all TIBCO datasources.  A Connection will create
*	an instance of this class to convert an service name/symbol
*	to a TIBCO subject for subscribing.
*	<p>
*	To change the default mapping, applications can subclass this
*	class and pass an instance of it to a connection before the
*	connection is opened.  Multiple connection could use a single
*	instance of this class; however, this class is not thread safe
*	so multiple threads ought to use separate instances of this
*	class.
*	<p>
*	The default rules are that symbols are guessed to be either
*	records (picks from the REC sector), page, or links.  Some news
*	headlines (NEWS2K_*) are mapped to the sector specified by
*	setNewsSector().  This defaults to BRCAST.
*	<p>
*	Symbols are mapped to the default exchange specified by
*	setDefaultExchange().
*
*	@see #setDefaultExchange
*	@see #setNewsSector
*/
public class TibSubjectHandler implements TibCustomizer
{
    /**
     * Shared by getRicName and makeSubject. Both are synchronized on this instance, so only one
     * call at a time clears and fills it.
     */
    StringBuffer _sb = new StringBuffer(128);
	Hashtable _exceptions = new Hashtable(11);
	Vector _sectorList;
	
	String _newsSector = SECTOR_BRCAST;
	String _defaultExchange = EXCHANGE_NAE;
 
 	/* util strings/chars */
	public static final String SECTOR_REC = "REC";
	public static final String SECTOR_LINK = "LINK";
	public static final String SECTOR_PAGE = "PAGE";
	public static final String SECTOR_BRCAST = "BRCAST";
	public static final String SECTOR_ANY = "ANY";
	public static final String NEWS_PREFIX = "NEWS2K_";
	public static final String EXCHANGE_NAE = "NaE";
	public static final String RIC_DOT = ".";
	public static final String RIC_POUND = "#";
	public static final String RIC_BSLASH = "\\";
	public static final String RIC_PDOT = "#.";
	public static final String RIC_XEQ = "X=";
	
	public TibSubjectHandler ()
	{
		// A new handler lists only SECTOR_ANY, so every symbol maps to ANY until setSectorList
		// replaces the list.
		_sectorList = new Vector();
		_sectorList.addElement(SECTOR_ANY);
	}
	
	public void addException (String symbol, String sector)
	{
		_exceptions.put(symbol, sector);
	}
	
	/**
	*	Returns the exchange suffix for the specified symbol.  This
	*	method returns the default exchange string regardless of the
	*	specific name.
	*/
	public String getExchangeForSymbol(String service, String symbol)
	{
		return _defaultExchange;
	}
	
	public String getInitialSector(String symbol)
	{
		// handle the quick default case
		int nsectors = _sectorList.size();
		// With a single sector, exceptions and guessing are skipped, so addException has no effect
		// until the list holds two or more sectors.
		if (nsectors == 1)
			return (String)_sectorList.elementAt(0);
			
		// check exceptions next
		String sector = (String)_exceptions.get(symbol);
		if (sector!=null)
		    return sector;
		
		// check for a price
		sector = guessSector(symbol);
		// A guessed news sector is returned as is, even when it is not in the sector list.
		if (!sector.equals(_newsSector))
		{
		    // if this is a sector in our list then return it
		    int ndx = -1;
            for (int i=0; i<nsectors; i++)
            {
                if (sector.equals(_sectorList.elementAt(i)))
                {
                    ndx = i;
                    break;
                }
            }
            
            // otherwise project the symbol onto the first
            // sector in the list
            if (ndx==-1)
	            sector = (String)_sectorList.elementAt(0);
		    return sector;
		}
		return sector;
	}
	
	/**
	*	Converts a TIBCO subject into a RIC/symbol.
	*/
	public synchronized String getRicName(String subject)
										throws IllegalArgumentException
	{
	    int slen = subject.length();
		// Example: "SVC.REC.IBM^N.NaE" gives edot at the dot before NaE and sdot at the dot before
		// IBM. The exchange is dropped and '^' turns back into '.', giving "IBM.N".
		int edot = subject.lastIndexOf(RIC_DOT);
		if (edot == -1)	// no exchange
			throw new IllegalArgumentException("Unable to parse exchange information");
		
		// find the start
		int sdot = subject.lastIndexOf(RIC_DOT, edot - 1);
		if (sdot == -1)
			throw new IllegalArgumentException("Unable to parse symbol information");
		
		int send = slen;
		// When the subject ends with the default exchange, the trailing exchange is left out. Otherwise
		// the last dot and the exchange are copied into the symbol.
		if (subject.endsWith(RIC_DOT + _defaultExchange))
			send = edot;
		_sb.setLength(0);
		for (int i=sdot+1; i<send; i++)
		{
		    char c = subject.charAt(i);

		    switch (c)
		    {
		    default:
		        _sb.append(c);
		        break;

		    case '^':
		        _sb.append(RIC_DOT);
		        break;

		    // Reverses the escaping done by makeSubjectS: "\^" gives a literal '^' and "\\" gives
		    // a single backslash.
		    case '\\':
		        if ((i + 1 < send) && (subject.charAt(i+1)=='^'))
		        {
		            _sb.append("^");
		            i++;
		        }
		        else
		        {
		            _sb.append(RIC_BSLASH);
		            if ((i + 1 < send) && (subject.charAt(i+1)=='\\'))
		                i++;
		        }
		        break;
		    }
		}

		return _sb.toString();
	}
	
	public String getSectorForSymbol(String service, String symbol)
	{
		return getInitialSector(symbol);
	}

	public boolean makesSubjectFor(String service, String symbol)
	{
		return true;
	}
	
	public String makeSubject(String service, String symbol)
	{
		return makeSubject(service, symbol, _defaultExchange);
	}
	
	/**
	*	Method to convert symbols to TIBCO subjects. The
	*	symbol names should be of the format specified as a RIC
	*	name. This method will guess the best sector to use for the
	*	subject.	<p>
	*
	*	This method will reentrantly write to a buffer.
	*/
	public synchronized String makeSubject(String servicename, String symbol, String exchange)
											throws IllegalArgumentException
	{
		String sector = getInitialSector(symbol);
		return makeSubject(servicename, symbol, sector, exchange);
	}
	
	/**
	*	Generates a TIBCO subject given the symbol and TIBCO sector.
	*	This method will reentrantly write to a buffer.
	*
	*	@param service	the name of the service
	*	@param symbol	symbol for the subject
	*	@param sector	the sector name for the symbol
	*	@param exchange exchange that the data is for.
	*
	*	@throws IllegalArgumentException if any of the string
	*			parameters are null.
	*/
	public synchronized String makeSubject(String service, String symbol, String sector, String exchange)
											throws IllegalArgumentException
	{
		// Null parameters are rejected before the shared buffer is cleared, so a failed call
		// leaves the buffer's last contents intact.
		if (service==null || symbol==null || sector==null || exchange==null)
			throw new IllegalArgumentException("null parameter specified");
			
		makeSubjectS(_sb, service, symbol, sector, exchange);
		String subject = _sb.toString();
		return subject;
	}

	/**
	*	Generates a TIBCO subject given the symbol and TIBCO sector.
	*	This method will reentrantly write to a buffer. Please do not
	*	call this function directly unless you know what you are
	*	doing.
	*/
	public static void makeSubjectS(StringBuffer buf, 
				String service, String symbol, String sector, String exchange)
	{
		// Builds service.sector.symbol[.exchange] into buf, replacing whatever buf held.
		buf.setLength(0);
		
		buf.append(service);
		buf.append('.');
		buf.append(sector);
		buf.append('.');
		
		// The last dot of the symbol stays a literal '.' as the exchange separator, and every
		// other dot is escaped to '^'. For example "A.B.C" becomes "A^B.C".
		int edot = symbol.lastIndexOf(RIC_DOT);
		boolean needExchange = false;
		
		// symbols that carry no exchange suffix get the given exchange appended.
		if ( edot == 0 ||
			 edot == -1 ||
			 edot + 1 == symbol.length() ||
			 (edot == 1 && (symbol.charAt(0) == '/' || symbol.charAt(0)=='d')) ||
			 (edot > 1 && symbol.charAt(edot - 1)=='#') ||
			 (edot > 1 && symbol.charAt(edot - 2)=='#' && symbol.charAt(edot - 1) == '/') ||
			 (edot == 1 && symbol.length()>edot+1 && symbol.indexOf('=', edot+1)!=-1)
			 )
		{
			// Moving edot past the end means no dot is kept literal. ".DJI" under REC for SVC
			// gives "SVC.REC.^DJI.NaE" with the default exchange.
			edot = symbol.length();
			needExchange = true;
		}
		
		for (int i=0; i<symbol.length(); i++)
		{
			if (i == edot)
			{
				buf.append(RIC_DOT);
				continue;
			}
			
			char c = symbol.charAt(i);
			switch (c)
			{
			// '^' and '\' are escaped so getRicName can tell them apart from converted dots.
			case '^':
				buf.append("\\^");
				break;
				
			case '.':
				buf.append('^');
				break;
				
			case '\\':
				buf.append("\\\\");
				break;
				
			default:
				buf.append(c);
				break;
			}
		}
		
		if (needExchange)
		{
			buf.append('.');
			buf.append(exchange);
		}
	}

	/**
	*	Sets the default exchange.  This exchange is used to generate subjects
	*	and to generate symbols from subjects.  The default is "NaE".  If the
	*	argument is null then this call does nothing.
	*/
	public void setDefaultExchange(String exchange)
	{
		if (exchange != null)
			_defaultExchange = exchange;
	}
	
	/**
	*	Sets a new news sector.  If the string is null then this method
	*	ignores the call.
	*/
	public void setNewsSector(String sector)
	{
		if (sector != null)
			_newsSector = sector;
	}
	
	/**
	*	Sets the sector list to be used for subject generation. The
	*	parameter is not copied. This method ignores null parameters and
	*	empty vectors.
	*	<p>
	*	If the list holds a single sector then that sector is always used.
	*	A newly created subject handler uses only SECTOR_ANY.
	*	<p>
	*	If the list only contains SECTOR_LINK, SECTOR_PAGE and SECTOR_REC
	*	then symbols will be projected onto these three sectors if no
	*	stronger guess can be found.
	*	<p>
	*	If the news sector is guessed then it is used, otherwise the list
	*	will be honored if no stronger guess can be found.
	*/
	public void setSectorList (Vector sectors)
	{
		if (sectors==null || sectors.isEmpty())
			return;
		
		_sectorList = sectors;
	}
	
	protected String guessSector (String symbol)
	{
		// An empty symbol throws StringIndexOutOfBoundsException here.
		switch (symbol.charAt(0))
		{
		case '.':
			if (symbol.indexOf(RIC_DOT, 1) != -1)
				return SECTOR_LINK;
			// A leading dot with no later dot falls through to the general checks below.
			break;
			
		case 'd':
			return SECTOR_PAGE;
			
		case 'n':
		case 't':
			return SECTOR_REC;
		}
	
		if (symbol.indexOf(RIC_POUND) != -1 ||
			symbol.endsWith(RIC_XEQ))
			return SECTOR_LINK;
		
		// A dot in the second position plus another dot further on means a link. For example
		// "A.B.C".
		if ((symbol.indexOf(RIC_DOT, 2) != -1) && (symbol.regionMatches(1, RIC_DOT, 0, 1)))
			return SECTOR_LINK;
		
		if ((symbol.indexOf(RIC_BSLASH, 1) != -1))
			return SECTOR_PAGE;
			
		// The news prefix may appear anywhere in the symbol, not only at the start.
		if (symbol.indexOf(NEWS_PREFIX) != -1)
			return _newsSector;
	
		// Four or more ASCII letters or digits count as a page, so "ABCD" is PAGE while "IBM" is
		// REC.
		if (symbol.length() >= 4 && isalnum(symbol))
			return SECTOR_PAGE;
		
		return SECTOR_REC;
	}
	
	/**
	 * Accepts only ASCII letters and digits. An empty string returns true.
	 */
	protected static boolean isalnum (String s)
	{
		int i;
		boolean rc = true;
		char c;

		for (i=0; i<s.length(); i++)
		{
			c = s.charAt(i);
			if (!((c >= '0' && c <= '9') ||
				(c >= 'A' && c <= 'Z' ) ||
				(c >= 'a' && c <= 'z' )))
			{
				rc = false;
				break;
			}
		}
		
		return rc;
	}
}
