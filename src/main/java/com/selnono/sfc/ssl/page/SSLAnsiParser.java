/*
 * Decodes page messages into ANSI page data and hands each changed screen region to a
 * PageParserClient. The page buffer is sized from the published page, and the page's attribute
 * accessors are pointed at that buffer. Full images re-emit every row. Updates emit only the rows
 * the buffer reports as changed.
 */
package com.selnono.sfc.ssl.page;

import com.selnono.sfc.page.PublishedPage;
import com.selnono.sfc.page.ansi.AnsiPageAttributeAccessor;
import com.selnono.sfc.page.ansi.AnsiPageAttributeTester;
import com.selnono.sfc.page.ansi.AnsiPageData;
import com.selnono.sfc.page.ansi.AnsiPageFadeAttributeAccessor;
import com.selnono.sfc.sub.Parser;
import com.selnono.sfc.sub.SubMsg;
import com.selnono.sfc.util.impl.HexDump;

class SSLAnsiParser implements Parser 
{
  PageParserClient _client ;
  AnsiPageData _pageData ;
  boolean _traceData ;
  short _maxRows ;
  short _maxColumns ;

  public SSLAnsiParser ( PageParserClient client,
                           PublishedPage page,
                           boolean traceData )
  {
    _traceData = traceData ; 
    _client = client ;
    _maxRows = page.maxRows() ;
    _maxColumns = page.maxColumns() ;
    _pageData = new AnsiPageData ( _maxRows, _maxColumns ) ;

    page.setAttributes ( new AnsiPageAttributeAccessor(),
                         new AnsiPageFadeAttributeAccessor(),
                         new AnsiPageAttributeTester(),
                         _pageData ) ;
  }
  
  /**
   * After cleanup, parse must not be called because the client and buffer are gone.
   */
  public void cleanup()
  {
    _client = null ;
    _pageData = null ;
  }

  public void parse ( SubMsg message ) 
  {
    byte[] page = message.data() ;
      
    switch ( message.action() )
    {
      // Full page image.
      case 0 :
      // Actions 0 and 2 replace the whole image, and every row is reported from column 1. For a
      // 25×80 page this makes 25 calls, row 1 to 25, each with the zero-based region 0 to 79 of
      // that row.
      case 2 : 
      {
        _pageData.applyImage ( page ) ;
        for ( int row = 1; row <= _pageData.rows(); row++ ) {
          byte[] regionData = _pageData.getDataFromRegion ( row - 1, 0, _pageData.columns() - 1 ) ;
          _client.processParsedRegion ( row, 1, regionData ) ;
        }
      }
      break ;
      default :
      {
        _pageData.applyUpdate ( page ) ;
        for ( boolean firstUpdate = _pageData.getFirstUpdateRow();
              firstUpdate;
              firstUpdate = _pageData.getNextUpdateRow() ) {
          short row = _pageData.getUpdateRow() ;
          short col1 = _pageData.getUpdateColumnBegin() ;
          // The update end is reduced by one and then converted to zero-based along with the
          // start. For example, begin 5 and end 10 give col2 9 and the region from 4 to 8,
          // reported at column 5.
          int col2 = _pageData.getUpdateColumnEnd() - 1 ;
          byte[] regionData = _pageData.getDataFromRegion ( row - 1, col1 - 1, col2 - 1 ) ;
          _client.processParsedRegion ( row, col1, regionData ) ;
        }
      }
    }
    
    // The trace dumps the raw message bytes after they are applied, and only when data tracing was
    // requested.
    if ( _traceData ) {
      _client.trace ( HexDump.hexDump ( page, page.length ) ) ;
    }
  }
} // SSLAnsiParser
