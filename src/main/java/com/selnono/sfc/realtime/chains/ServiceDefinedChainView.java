/*
 * Adds a sliding window to ServiceDefinedChain: an offset and size over the chain's element list,
 * where elements inside the window learn their position in it and elements leaving it become
 * invisible. setView checks and clamps the request against _count and does nothing until the chain
 * is complete. allocateElements calls recomputeView to reapply the current window with force once
 * elements are added. The chain's client, cast to RecordChainViewClient, receives
 * processChainViewReset before the element visibility notices are sent.
 */
package com.selnono.sfc.realtime.chains;

import com.selnono.sfc.realtime.chains.general.RecordChainView;
import com.selnono.sfc.realtime.chains.general.RecordChainViewClient;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.utility.Trace;

public class ServiceDefinedChainView extends ServiceDefinedChain implements RecordChainView
{
  // view data members
  protected int _viewOffset;
  protected int _viewSize;
  /**
   * When set, a window running past the end keeps its offset and shrinks; when clear, it keeps its
   * size and slides back.
   */
  protected boolean _preserveViewOffset;

  public ServiceDefinedChainView(String name, RTRecordService service, RecordChainViewClient client, int maxLinks)
  {
    super(name, service, client, maxLinks);
  }

  public ServiceDefinedChainView(String name, RTRecordService service, int maxLinks)
  {
    super(name, service, maxLinks);
  }

  public ServiceDefinedChainView(String name, RTRecordService service, RecordChainViewClient client)
  {
    super(name, service, client);
  }

  public ServiceDefinedChainView(String name, RTRecordService service)
  {
    super(name, service);
  }

  // RecordChainView
  public boolean preserveViewOffset()
  {
    return _preserveViewOffset;
  }

  public int viewSize()
  {
    return _viewSize;
  }

  public int viewOffset()
  {
    return _viewOffset;
  }

  public void setViewPreserveOffset(boolean b)
  {
    _preserveViewOffset = b;
  }

  public void setView(int offset, int size)
  {
    setView(offset, size, false);
  }

  protected void recomputeView()
  {
    setView(_viewOffset, _viewSize, true);
  }

  protected void setView(int offset, int size, boolean force)
  {
    if (!complete()) return;

    // Unforced calls reject negative values and an offset at or past _count, and skip a request
    // equal to the current window; recomputeView passes force to bypass all of these checks.
    if (!force)
    {
      if (offset < 0)
      {
        Trace.log("offset", 1, "View offset must be an integer >= 0");
        return;
      }else if (size < 0)
      {
        Trace.log("size", 1, "View size must be an integer >= 0");
        return;
      }else if (offset >= _count)
      {
        return;
      }else if ((offset == _viewOffset) && (size == _viewSize))
      {
        return;
      }
    }

    // Clamps the offset into 0 to _count-1; with _count 0 it ends at 0.
    if (offset >= _count)
    {
      offset = _count - 1;
    }
    if (offset < 0)
    {
      offset = 0;
    }

    int oldOffset = _viewOffset;
    int oldSize = _viewSize;
    // With _count 20, offset 15 and size 10, preserving gives offset 15 and size 5; otherwise size
    // stays 10 and the offset slides back to 10.
    if (offset + size > _count)
    {
      if (_preserveViewOffset)
      {
        _viewOffset = offset;
        _viewSize = _count - _viewOffset;
      }else{
        if (size <= _count)
        {
          _viewSize = size;
        }else{
          _viewSize = _count;
        }
        _viewOffset = _count - _viewSize;
      }
    }else{
      _viewOffset = offset;
      _viewSize = size;
    }

    if ((oldOffset != _viewOffset) || (oldSize != _viewSize))
    {
      ServiceDefinedChainViewElement element;
      int index;
      int newEnd = _viewOffset + _viewSize;

      // Change the current view
      oldSize += oldOffset;
      if (oldSize > _count)
      {
        oldSize = _count;
      }

      if (oldOffset > _count)
      {
        oldOffset = _count;
      }

      // notify the client that the view is being reset
      indicateViewReset();

      // update the visibility of the previously visible elements
      for (index = oldOffset; index < oldSize; index++)
      {
        // Positions of the old window that are no longer in _elements yield null and are skipped;
        // every other old element is either placed in the new window or hidden.
        element = null;
        try
        {
          element = (ServiceDefinedChainViewElement) _elements.elementAt(index);
        }catch (Exception e)
        {
          element = null;
        }

        if (element != null)
        {
          if ((index >= _viewOffset) && (index < newEnd))
          {
            element.setViewParams(true, index - _viewOffset);
          }else{
            element.setViewParams(false, -1);
          }
        }
      }

      // Elements new to the window have viewIndex -1, so they pass this check and become visible.
      for (index = _viewOffset; index < newEnd; index++)
      {
        element = (ServiceDefinedChainViewElement) _elements.elementAt(index);
        if (element != null)
        {
          if (element.viewIndex() != index)
          {
            element.setViewParams(true, index - _viewOffset);
          }
        }
      }
    }
  }

  protected void indicateViewReset()
  {
    if (_client != null)
    {
      ((RecordChainViewClient) _client).processChainViewReset(this);
    }
  }

  protected void allocateElements(ServiceDefinedChainHeader header)
  {
    int refCount = header.refCount();
    int currentLinks = header.numberOfLinks();
    // Creates an element for each header link not yet held, up to refCount, and stops once the
    // chain holds _maxLinks elements. Each element gets the next link field id and the next
    // chain-wide index; for refCount 14 with 10 links held, fields baseLinkFID+10 to +13 are
    // added.
    while (currentLinks < refCount &&_elements.size() < _maxLinks)
    {
      int fid = baseLinkFID() + currentLinks++;
      ServiceDefinedChainViewElement element = new ServiceDefinedChainViewElement(header, fid, _elements.size());
      _elements.addElement(element);
      header.addElement(element);
    }

    // recompute the view over the new elements
    recomputeView();
  }
}
