/*
 * Pairs a request with the DataProvider that acts on it, forwards cancel, info, request and
 * relinquish calls to that provider, and carries retry counters and a timestamp.
 */
package com.selnono.sfc.sub;

class QueueItem
{
  protected int _pendingRetryCount;
  protected int _recoveryRetryCount;
  protected long _timeStamp;
  
  Request 			_request;
  DataProvider 	_dataProvider;

  public QueueItem (Request aRequest, DataProvider aDataProvider)
  {
    _dataProvider = aDataProvider;
    _request = aRequest;
    _pendingRetryCount = 0;
    _recoveryRetryCount = 0;
  }

  void cancelRequest ()
  {
    _dataProvider.queueCancel (_request);
  }

  /**
   * Two items are equal only when both wrap the same Request instance, whatever their provider, so
   * a fresh item built for a request finds the queued one; hashCode follows the request to match.
   */
  public boolean equals (Object o)
  {
    if ((o instanceof QueueItem) && (((QueueItem) o)._request == _request))
    {
      return true;
    }
    return false;
  }

  public int hashCode ()
  {
    return _request.hashCode ();
  }

  void indicateInfo (String info)
  {
    _dataProvider.queueInfo (_request, info);
  }

  void makeRequest ()
  {
    _dataProvider.queueRequest (_request);
  }

  void relinquish (String reason)
  {
    _dataProvider.queueRelinquish (_request, reason);
  }

  String symbol ()
  {
    return _request.symbol ();
  }

}
