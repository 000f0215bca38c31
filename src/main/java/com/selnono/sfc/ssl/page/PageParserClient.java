/*
 * Callback interface through which a page parser delivers decoded regions and trace output to its
 * owner.
 */
package com.selnono.sfc.ssl.page;

import com.selnono.sfc.sub.SubMsg;

public interface PageParserClient
{
  void processParsedRegion ( int row,
                     int column,
                     byte[] data ) ;
  
  void traceError ( SubMsg error ) ;
  
  void trace ( String text ) ;
} // PageParserClient
