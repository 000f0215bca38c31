/*
 * Represents one link slot of a chain: it watches one field of its header's record, chosen by
 * field id, and keeps that field's current and previous string values. When the value changes or
 * the slot is moved, it queues an event for the chain. On construction assignTo registers the
 * element as a client of the field and of a record fetched from the service under the header's
 * symbol, and unassign and reassignTo undo and redo that registration. At most one
 * RecordChainElementEvent per element sits in the chain's _elementEvents list until clearEvent
 * resets _event.
 */
package com.selnono.sfc.realtime.chains;

import com.selnono.sfc.realtime.chains.general.RecordChainElement;
import com.selnono.sfc.realtime.chains.general.RecordChainElementClient;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTFieldClient;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordService;

class ServiceDefinedChainElement implements RecordChainElement, RTRecordClient, RTFieldClient
{
  protected ServiceDefinedChainHeader _header;
  protected RTRecord _record;
  protected RTField _field;
  protected int _index;
  /**
   * Pending event, shared with the chain's event list; null means nothing has been queued since
   * the last clearEvent.
   */
  protected RecordChainElementEvent _event;
  protected StringBuffer _value;
  protected RecordChainElementClient _client;
  /**
   * Value held before the latest change; reassignTo refreshes it only while no event is pending,
   * so moves between dispatches keep the value seen before the first of them.
   */
  protected StringBuffer _previousValue;

  public ServiceDefinedChainElement(ServiceDefinedChainHeader header, int Fid, int index)
  {
    _index = index;
    _client = null;
    _event = null;
    _value = new StringBuffer();
    _previousValue = new StringBuffer();
    assignTo(header, Fid);
  }

  public void cleanUp()
  {
    _client = null;
    unassign();
  }

  public void clearEvent()
  {
    _event = null;
  }

  public void finalize()
  {
    cleanUp();
  }

  /**
   * In error when assignTo found no field with the requested id, or after processRecordInactive
   * released the field.
   */
  public boolean error()
  {
    return _field == null;
  }

  public RTField field()
  {
    return _field;
  }

  public RecordChainElementClient client()
  {
    return _client;
  }

  public String value()
  {
    return _value.toString();
  }

  public String previousValue()
  {
    return _previousValue.toString();
  }

  public int index()
  {
    return _index;
  }

  public void setClient(RecordChainElementClient client)
  {
    _client = client;
  }

  public void unsetClient()
  {
    _client = null;
  }

  // RTFieldClient
  public void processFieldUpdate(RTField field)
  {
    // A repeated string is ignored, so it neither queues an event nor marks the header updated.
    if (_value.toString().equals(field.string()))
    {
      return;
    }
    // The old value is copied into _previousValue before _value is overwritten; reversing these
    // steps would lose it.
    _previousValue.setLength(0);
    _previousValue.append(_value);
    _value.setLength(0);
    _value.append(field.string());
    indicateUpdate();
  }

  // RTRecordClient
  public void processRecordStale(RTRecord record)
  {
  }

  public void processRecordNotStale(RTRecord record)
  {
  }

  /**
   * Drops both registrations and nulls the references, so error() reports true until a later
   * reassignTo.
   */
  public void processRecordInactive(RTRecord record)
  {
    _field.dropClient(this);
    _field = null;
    _record.dropClient(this);
    _record = null;
  }

  public void processRecordResync(RTRecord record)
  {
  }

  public void processResyncComplete(RTRecord record)
  {
  }

  public void processUpdate(RTRecord record, int index)
  {
  }

  public void processUpdateComplete(RTRecord record)
  {
  }

  public void processRecordInfo(RTRecord record)
  {
  }

  public void processRecordSync(RTRecord record)
  {
  }

  protected void indicateRemoved()
  {
    // The event is created and queued only once; later calls just change its type, so a removal
    // after an update turns the queued type 1 into 2.
    if (_event == null)
    {
      _event = new RecordChainElementEvent(this);
      _header._chain._elementEvents.addElement(_event);
    }
    _event.setType(2);
  }

  protected void indicateUpdate()
  {
    // Marks the header so that its processUpdateComplete reports the change to the chain.
    _header.setUpdated(true);
    if (_event == null)
    {
      _event = new RecordChainElementEvent(this);
      _header._chain._elementEvents.addElement(_event);
    }
    _event.setType(1);
  }

  protected void reassignTo(ServiceDefinedChainHeader header, int Fid)
  {
    // Captures the pre-move value only when no event is pending, keeping the earliest value if one
    // is already queued.
    if (_event == null)
    {
      _previousValue.setLength(0);
      _previousValue.append(_value);
    }

    // Leaves the old header's list; the new header adds the element itself, as reassignElements
    // does.
    if (_header != null)
    {
      if (_header._elements.contains(this))
      {
        _header._elements.removeElement(this);
      }
    }

    // unassign empties _value before assignTo appends the new field's string; without it the two
    // strings would be joined.
    unassign();
    assignTo(header, Fid);
    // An update is reported after every move, even when the new field holds the same string.
    indicateUpdate();
  }

  protected void unassign()
  {
    // Drop old clients and clear the value
    if (_field != null)
    {
      if (_field.hasClient(this))
      {
        _field.dropClient(this);
      }
    }
    if (_record != null)
    {
      if (_record.hasClient(this))
      {
        _record.dropClient(this);
      }
    }

    _value.setLength(0);
  }

  protected void assignTo(ServiceDefinedChainHeader header, int Fid)
  {
    // Allocate new clients and fields
    _header = header;
    // If the header's record has no such field, _field stays null, _value stays empty and no new
    // registrations are made.
    _field = _header.record().field(Fid);
    if (_field != null)
    {
      String s;

      RTRecordService service = _header.chain().service();

      // insert the new link record
      s = _header.symbol();
      _field.addClient(this);

      _value.append(_field.string());

      // The element also registers with the record the service returns for the header's symbol,
      // which is what delivers processRecordInactive.
      _record = service.rtRecord(s);
      _record.addClient(this);
    }
  }
}
