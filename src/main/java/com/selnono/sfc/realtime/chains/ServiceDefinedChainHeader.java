/*
 * Tracks one header record of a chain. It registers with the record the service returns for its
 * symbol, reads the reference count and the next and previous link symbols, and turns record
 * events into calls on its ServiceDefinedChain followed by fireEvents. The header holds its
 * elements in _elements: reassignElements binds a supplied sequence of elements to consecutive
 * link field ids starting at baseLinkFID, and cleanUp releases them. When the record is inactive
 * at construction, or allocateLinks finds a field missing, _record becomes null and error()
 * reports true; _text carries the record's text or a message about the missing field.
 */
package com.selnono.sfc.realtime.chains;

import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTIntegerField;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.utility.Trace;

import java.util.Enumeration;
import java.util.Vector;

class ServiceDefinedChainHeader implements RTRecordClient
{
  /**
   * Link count from REF_COUNT; reassignElements binds at most this many elements.
   */
  protected int _refCount;
  /**
   * Set by elements through indicateUpdate and cleared at the end of every processUpdateComplete.
   */
  protected boolean _updated;
  protected String _symbol;
  protected StringBuffer _text;
  protected String _nextHeaderRIC;
  protected String _prevHeaderRIC;
  protected RTRecord _record;
  protected ServiceDefinedChain _chain;
  protected Vector _elements;

  public ServiceDefinedChainHeader(ServiceDefinedChain chain, String symbol)
  {
    _updated = false;

    _symbol = symbol;
    _chain = chain;
    _elements = new Vector(15);
    _text = new StringBuffer(30);
    _record = _chain.service().rtRecord(_symbol);
    _record.addClient(this);
    // An inactive record is released at once, leaving the header in the error state.
    if (!_record.active())
    {
      _record.dropClient(this);
      _record = null;
    }
  }

  public void cleanUp()
  {
    // Each element is taken off the front of the list before its client is dropped and its field
    // and record registrations are released.
    while (!_elements.isEmpty())
    {
      ServiceDefinedChainElement element = (ServiceDefinedChainElement) _elements.elementAt(0);
      _elements.removeElementAt(0);
      element.unsetClient();
      element.cleanUp();
      element = null;
    }
    if (_record != null)
    {
      _record.dropClient(this);
      _record = null;
    }
  }

  public void finalize()
  {
    cleanUp();
  }

  public String symbol()
  {
    return _symbol;
  }

  public ServiceDefinedChain chain()
  {
    return _chain;
  }

  public RTRecord record()
  {
    return _record;
  }

  public String text()
  {
    return _text.toString();
  }

  protected void setText(String text)
  {
    _text.setLength(0);
    _text.append(text);
  }

  protected void setUpdated(boolean updated)
  {
    _updated = updated;
  }

  protected boolean updated()
  {
    return _updated;
  }

  public Enumeration elements()
  {
    return _elements.elements();
  }

  public void addElement(ServiceDefinedChainElement element)
  {
    _elements.addElement(element);
  }

  protected String nextHeaderRIC()
  {
    return _nextHeaderRIC;
  }

  protected String prevHeaderRIC()
  {
    return _prevHeaderRIC;
  }

  public int numberOfLinks()
  {
    return _elements.size();
  }

  public boolean error()
  {
    return (_record == null);
  }

  public boolean hasData()
  {
    if (_record != null)
    {
      return _record.hasData();
    }else{
      return false;
    }
  }

  public boolean stale()
  {
    // Without a record the header counts as stale.
    if (_record != null)
    {
      return _record.stale();
    }else{
      return true;
    }
  }

  public int refCount()
  {
    return _refCount;
  }

  protected void allocateLinks()
  {
    RTIntegerField refCountField;
    RTField nextLinkField;
    RTField prevLinkField;

    // Allocate and load the refCount field
    refCountField = _record.integerByName("REF_COUNT");
    // A missing REF_COUNT leaves _refCount unchanged and stores a message in _text.
    if (refCountField != null)
    {
      _refCount = refCountField.toInteger();
    }else{
      setText("Chain header \"" +  symbol() + "\" does not have a \"REFERENCE COUNT\" field");
    }

    // Allocate and load the nextHeaderRIC
    // look for the preferred (dynamic) PREF_LINK
    nextLinkField = _record.fieldByName("PREF_LINK");
    // PREF_LINK is used only if it passes isValidLinkField; otherwise the field with id nextLRFID
    // is tried under the same test.
    if (isValidLinkField(nextLinkField))
    {
      _nextHeaderRIC = nextLinkField.string();
    }else{
      // if needed, process the clear text LRF
      nextLinkField = _record.field(_chain.nextLRFID());
      if (isValidLinkField(nextLinkField))
      {
        _nextHeaderRIC = nextLinkField.string();
      }else{
        _nextHeaderRIC = "";
        setText("Chain header \"" +  symbol() + "\" does not have a \"NEXT LINK\" field");
      }
    }

    // Allocate and load the prevHeaderRIC
    prevLinkField = _record.field(_chain.prevLRFID());
    if (isValidLinkField(prevLinkField))
    {
      _prevHeaderRIC = prevLinkField.string();
    }else{
      _prevHeaderRIC = "";
      setText("Chain header \"" +  symbol() + "\" does not have a \"PREVIOUS LINK\" field");
    }

    // drop the record when a required field is missing
    if ((refCountField == null) || (nextLinkField == null) || (prevLinkField == null))
    {
      // Only a field that does not exist triggers the drop; a field that exists but fails
      // isValidLinkField keeps the record and leaves an empty link symbol. After the drop,
      // record() returns null.
      _record.dropClient(this);
      _record = null;
    }
  }

  /**
   * True only for an existing field whose string is non-blank and does not name a header the chain
   * already has, so a link back into the chain is never accepted.
   */
  private boolean isValidLinkField(RTField linkField)
  {
    if (linkField == null)
    {
      return false;
    }else if (linkField.string().trim().length() == 0)
    {
      return false;
    }else if (!_chain.hasHeader(linkField.string()))
    {
      return true;
    }

    return false;
  }

  // RTRecordClient
  public void processRecordInfo(RTRecord record)
  {
    setText(record.text());
    _chain.processHeaderInfo(this);
    _chain.fireEvents();
  }

  public void processRecordSync(RTRecord record)
  {
    Trace.log("ServiceDefinedChainHeader",0,"ChainHeader " + symbol() + ": Processing Record Sync...");
    setText(record.text());
    _chain.processHeaderSync(this);
    _chain.fireEvents();
  }

  public void processRecordStale(RTRecord record)
  {
    setText(record.text());
    _chain.processHeaderStale(this);
    _chain.fireEvents();
  }

  public void processRecordNotStale(RTRecord record)
  {
    setText(record.text());
    _chain.processHeaderNotStale(this);
    _chain.fireEvents();
  }

  public void processRecordInactive(RTRecord record)
  {
    setText(record.text());
    record.dropClient(this);
    _record = null;
    _chain.processHeaderError(this);
    _chain.fireEvents();
  }

  /**
   * Runs the not-stale handling only if the record has recovered, then re-evaluates count and
   * links as after an ordinary update.
   */
  public void processResyncComplete(RTRecord record)
  {
    if (!record.stale())
    {
      processRecordNotStale(record);
    }
    processUpdateComplete(record);
    _chain.fireEvents();
  }

  public void processRecordResync(RTRecord record) {}

  public void processUpdate(RTRecord record, int fid) {}

  public void processUpdateComplete(RTRecord record)
  {
    int refCountDelta = 0;
    boolean gotNextLink = false;
    boolean lostNextLink = false;

    // fetch the reference count
    int newRefCount = record.integerByName("REF_COUNT").toInteger();
    // oldRefCount equals _refCount when the count is unchanged, leaving refCountDelta 0; a change
    // from 10 to 14 gives delta 4 and a resize call with 10 and 14.
    int oldRefCount = _refCount;
   if (newRefCount != _refCount)
    {
      oldRefCount = _refCount;
      _refCount = newRefCount;
      refCountDelta = _refCount - oldRefCount;
    }

    // fetch the preferred next link
    RTField nextLinkField = record.fieldByName("PREF_LINK");
    // The fallback field's string is used without passing isValidLinkField, and a missing field
    // yields an empty symbol.
    if (!isValidLinkField(nextLinkField))
    {
      // fetch the clear text next link because no preferred link is available
      nextLinkField = _record.field(_chain.nextLRFID());
    }
    String nextRIC = (nextLinkField != null) ? nextLinkField.string() : "";

    // Empty to non-empty sets gotNextLink and non-empty to empty sets lostNextLink; a change
    // between two non-empty symbols sets neither and only replaces _nextHeaderRIC.
    if (_nextHeaderRIC.equals(""))
    {
      _nextHeaderRIC = nextRIC;
      if (!_nextHeaderRIC.equals(""))
      {
        gotNextLink = true;
      }
    }else{
      _nextHeaderRIC = nextRIC;
      if (_nextHeaderRIC.equals(""))
      {
        lostNextLink = true;
      }
    }

    // A resize is reported first, then any gained or lost link; the header's own update-complete
    // notice is sent only when count and links are unchanged and an element marked it updated.
    if (refCountDelta != 0)
    {
      _chain.processHeaderResize(this, oldRefCount, newRefCount);
      if (gotNextLink)
      {
        // create the next link
        _chain.addHeader(_nextHeaderRIC);
      }else if (lostNextLink)
      {
        _chain.dropAllHeadersAfter(this);
      }
    }else if (gotNextLink)
    {
      // create the next link
      _chain.addHeader(_nextHeaderRIC);
    }else if (lostNextLink)
    {
      _chain.dropAllHeadersAfter(this);
    }else if (_updated)
    {
      _chain.processHeaderUpdateComplete(this);
    }

    // Cleared even when no update notice was sent, starting the next update cycle fresh.
    _updated = false;
    _chain.fireEvents();
  }

  protected void reassignElements(Enumeration enumeration)
  {
    // The list is rebuilt from scratch, so elements not taken from the enumeration are no longer
    // held by this header.
    _elements.removeAllElements();
    int baseLinkFID = _chain.baseLinkFID();
    // Stops when the elements or _refCount run out. An element is rebound only if its record
    // differs or its field id is not baseLinkFID plus its position; with base 100, position 3
    // needs field 103.
    for (int index = 0;  enumeration.hasMoreElements() && index < _refCount; index++)
    {
      ServiceDefinedChainElement element = (ServiceDefinedChainElement) enumeration.nextElement();
      if (element._record == null  ||  element._field == null  ||  !(element._record.equals(_record))  ||  !(element._field.fid() == baseLinkFID + index))
      {
        element.reassignTo(this, baseLinkFID + index);
      }
      _elements.addElement(element);
    }
  }
}
