/*
 * Page service whose pages come from an SSL proxy publisher. The constructor builds that
 * publisher, attaches it and its watchlist to the layer, and registers the layer with the
 * connection. Page dimensions are read from configuration, and enable and disable re-request or
 * close the publisher's pages.
 */
package com.selnono.sfc.ssl.page;

import com.selnono.sfc.page.CachedPageService;
import com.selnono.sfc.page.PagePublisherService;
import com.selnono.sfc.ssl.SSLClientConnection;
import com.selnono.sfc.ssl.sub.SSLLayer;
import com.selnono.utility.ObjectId;
import com.selnono.utility.config.ConfigDb;
import com.selnono.utility.config.ConfigVariable;

public class SSLPageService extends CachedPageService
{
  boolean _enabled;

  SSLClientConnection _connection;
  SSLProxyPageService _publisherService;


  public SSLPageService ( SSLClientConnection connection,
        SSLLayer layer,
        String name )
  {
    super ( name );
    
    _connection = connection;
    
    _publisherService = new SSLProxyPageService ( connection, layer, this ) ;
    layer.setPublisherService(_publisherService) ;
    layer.setWatchlistProvider ( _publisherService.watchlist() ) ;
    
    connection.sapiClientConnection().addService(layer);

    ObjectId instanceId = new ObjectId ( connection.getInstanceId(), name ) ;
    ConfigDb db = connection.getConfigDb() ;

    ConfigVariable variable;
    
    // When a setting reads but is zero or negative it falls back to 25 rows or 80 columns; when
    // the variable read reports an error, the inherited value stays.
    variable = db.variable ( instanceId, "rowsInPage" ) ;
    if ( !variable.error() ) {
      _maxRows = ( short ) variable.toInteger() ;
      if ( _maxRows <= 0 ) {
        _maxRows = 25 ;  // default.
      }
    }
    variable = db.variable ( instanceId, "columnsInPage" ) ;
    if ( !variable.error() ) {
      _maxColumns = ( short ) variable.toInteger() ;
      if ( _maxColumns <= 0 ) {
        _maxColumns = 80 ;  // default.
      }
    }
  } // SSLPageService


  /**
   * The publisher is cleaned up before the base class and then nulled, so enable and disable skip
   * it afterwards.
   */
  public synchronized void cleanup()
  {
    if ( _publisherService != null ) {
      _publisherService.cleanup();
      _publisherService = null ;
    }
    
    super.cleanup();
  } // cleanup


  public PagePublisherService service()
  {
    return _publisherService;
  } // service


  public synchronized void enable()
  {
    if ( !isEnabled() ) {
      _enabled = true;
      // Enabling while disconnected reverts the flag; otherwise all pages are requested again.
      if ( !_connection.isConnected() ) {
        disable();
      } else {
        if ( _publisherService != null ) {
          _publisherService.reRequestAll();
        }
      }
    }
  } // enable


  public synchronized void disable()
  {
    if ( isEnabled() ) {
      // Pages are closed before the flag is cleared.
      if ( _publisherService != null ) {
        _publisherService.closeAll();
      }

      _enabled = false;
    }
  } // disable


  public boolean isEnabled()
  {
    return _enabled;
  } // isEnabled
} // SSLPageService
