/*
 * Chain element that also records whether it lies inside the view window and, if so, its position
 * there, and reports visibility changes to a RecordChainViewElementClient. ServiceDefinedChainView
 * drives it through setViewParams.
 */
package com.selnono.sfc.realtime.chains;

import com.selnono.sfc.realtime.chains.general.RecordChainElementClient;
import com.selnono.sfc.realtime.chains.general.RecordChainViewElement;
import com.selnono.sfc.realtime.chains.general.RecordChainViewElementClient;

class ServiceDefinedChainViewElement extends ServiceDefinedChainElement implements RecordChainViewElement
{
  protected boolean _visible;
  protected int _viewIndex;

  public ServiceDefinedChainViewElement(ServiceDefinedChainHeader header, int Fid, int index)
  {
    super(header, Fid, index);
    // Starts hidden; _visible is already false, so no notice is sent.
    setViewParams(false, -1);
  }

  public RecordChainViewElementClient chainViewElementClient()
  {
    return (RecordChainViewElementClient) _client;
  }

  public void setClient(RecordChainViewElementClient client)
  {
    _client = client;
  }

  /**
   * A client that is not a RecordChainViewElementClient is ignored and the previous one kept,
   * because chainViewElementClient casts _client.
   */
  public void setClient(RecordChainElementClient client)
  {
    if (client instanceof RecordChainViewElementClient)
    {
      _client = (RecordChainViewElementClient) client;
    }
  }

  public boolean visible()
  {
    return _visible;
  }

  public int viewIndex()
  {
    if (_visible)
    {
      return _viewIndex;
    }else{
      return -1;
    }
  }

  void setViewParams(boolean visible, int viewIndex)
  {
    // Notices go out only when visibility flips; a visible element whose position changes takes
    // the new _viewIndex without a notice.
    boolean originallyVisible = _visible;

    _visible = visible;
    if (_visible)
    {
      _viewIndex = viewIndex;
      if (_client != null)
      {
        if (originallyVisible != _visible)
        {
          chainViewElementClient().processChainViewElementVisible(this, _viewIndex);
        }
      }
    }else{
      _viewIndex = -1;
      if (_client != null)
      {
        if (originallyVisible != _visible)
        {
          chainViewElementClient().processChainViewElementInvisible(this);
        }
      }
    }
  }

  protected void indicateRemoved()
  {
    // A visible element is reported invisible before its removal event is queued.
    if (_client != null)
    {
      if (_visible)
      {
        chainViewElementClient().processChainViewElementInvisible(this);
      }
    }

    super.indicateRemoved();
  }
}
