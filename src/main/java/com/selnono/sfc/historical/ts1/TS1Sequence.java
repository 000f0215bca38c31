/*
 * Assembles a symbol's time series from a primary record and, when more samples are needed, from
 * secondary records fetched one at a time, reporting progress to registered clients through a
 * ClientNotifier. setView raises the requested sample count and creates the primary. Each record's
 * completion reaches processTS1RecordComplete, which puts the primary in _store at index 0,
 * recounts samples and either requests the next secondary or marks the sequence complete. An
 * update to the primary asks out-of-step complete records to resync, and events are published only
 * after every awaited resync and image has returned. iTh reads the samples of all stored records
 * as one flat list.
 */
package com.selnono.sfc.historical.ts1;

import com.selnono.ts1.tsds.TsdsEvent;
import com.selnono.utility.ClientNotifier;

import java.util.Enumeration;
import java.util.Objects;
import java.util.Vector;

public class TS1Sequence implements TS1RecordClient
  {
  ClientNotifier        _notifier;
  String                _symbol;
  TS1TimeSeriesService  _service;
  /**
   * Number of records requested so far, the primary included; compared with _imageCount to tell
   * whether any record is still loading.
   */
  int                   _recordCount;
  /**
   * Number of records whose initial image has completed; raised once per processTS1RecordComplete
   * call.
   */
  int                   _imageCount;
  TS1PrimaryRecord      _primaryRecord;
  Vector                _store;       //vector of TS1Records
  boolean               _complete;
  boolean               _error;
  TS1TimeSeriesEvent    _lastEvent;       // last TimeSeriesEvent read
  TS1TimeSeriesEvent    _previousEvent;   // TimeSeriesEvent before last one read
  /**
   * Resync responses still awaited after an update; processTS1RecordResync publishes only when
   * this reaches zero.
   */
  int                   _resyncCount;
  int                   _retrievedSampleCount;
  String                _text;
  /**
   * Samples requested by the client; it only grows, see setView.
   */
  int                   _view;


  public TS1Sequence(TS1TimeSeriesService service, String symbol)
    {
    _symbol = symbol;
    _service = service;
    _notifier = new ClientNotifier();
    }


  protected void addClient(TS1SequenceClient client)
    {
    _notifier.addClient(client);
    }


  /**
   * Releases the primary and each stored record, then clears references; _notifier becomes null,
   * and of the client methods only hasClient checks for that.
   */
  void cleanup()
    {
    if (_service != null)
      {
      _service.remove(this);
      _service = null;
      }

    if (_primaryRecord != null)
      {
      _primaryRecord.cleanup();
      _primaryRecord = null;
      }

    if (_store != null)
      {
      TS1Record record;
      for (int i=0;i<_store.size();i++)
        {
        record = (TS1Record) _store.elementAt(i);
        record.cleanup();
        }
      _store.removeAllElements();
      _store = null;
      }
  
    _notifier = null;
    _symbol = null;
    _text = null;
    _lastEvent = null;
    _previousEvent = null;
    }


  boolean complete()
    {
    return _complete;
    }


  int count()
    {
    return _recordCount;
    }


  protected void dropClient(TS1SequenceClient client)
    {
    _notifier.dropClient(client);
    }


  public Enumeration elements()
    {
    return _store.elements();
    }


  boolean error()
    {
    return _error;
    }


  /**
   * Requests the secondary after those already stored, but only when every requested record has
   * completed its image, so at most one secondary loads at a time. Example: after the primary,
   * _recordCount and _imageCount are both 1; this adds a record and sets _recordCount to 2, and
   * the next call waits until that record's completion raises _imageCount to 2.
   */
  protected void getNextSecondaryRecord()
    {
    if (_recordCount != _imageCount)
      return;  // the next record will be acquired after current one is complete.
    
    String ric = _primaryRecord.iThSecondaryRic(_recordCount);
    TS1Record seq = new TS1SecondaryRecord(_service.recordService(), ric);
    _recordCount++;
    _store.addElement(seq);
    // Handles a record that is already complete when created; _recordCount and _store were updated
    // first so processTS1RecordComplete sees matching counts.
    if (seq.complete())
      processTS1RecordComplete(seq);
    seq.setClient(this);
    }


  /**
   * Refreshes the cached event before notifying, so clients that call lastEvent get the current
   * one.
   */
  protected void indicateComplete()
    {
    newEvent();
    newSample();
    _notifier.notifyClients(new TS1SequenceCmd(this,TS1SequenceCmd.Complete));
    }


  protected void indicateError(String text)
    {
    _text = text;
    _error = true;
    _notifier.notifyClients(new TS1SequenceCmd(this,TS1SequenceCmd.Error));
    }

                                                                   
  protected void indicateNewEvent()
    {
    _notifier.notifyClients(new TS1SequenceCmd(this,TS1SequenceCmd.NewEvent));
    }


  protected void indicateNewSample()
    {
    _notifier.notifyClients(new TS1SequenceCmd(this,TS1SequenceCmd.NewSample));
    }


  /**
   * Uses the cached count, which only updateRetrievedSampleCount refreshes.
   */
  public boolean insufficientData()
    {
    return (numberOfSamplesRetrieved() < _view);
    }


  /**
   * Treats all stored records as one list of samples in store order. Example: records holding 5
   * and 3 samples with index 6: the first is passed with total 5, then 5+3 > 6 returns element 1
   * of the second. An index at or beyond the total throws.
   */
  TS1TimeSample iTh(int  index)
    throws ArrayIndexOutOfBoundsException
    {
    TS1TimeSample[] array;
    TS1Record record;
    int total = 0; // Running total of samples counted so far
    
    // For each sequence element, add up the total, until we exceed index
    for (int i=0;i<_store.size();i++)
      {
      record = (TS1Record) _store.elementAt(i);
      array = record._store;
      if (total + array.length > index)
        return array[index-total];
      total += array.length;
      }
    throw new ArrayIndexOutOfBoundsException();
    }


  /**
   * Builds the event from the primary's newest event on first use only and returns null while the
   * primary has none; needs the primary to exist.
   */
  TS1TimeSeriesEvent lastEvent()
    {
    if (_lastEvent == null)
      {
      TsdsEvent lastEvent = _primaryRecord.tsds.events();
      if (lastEvent != null)
        _lastEvent = new TS1TimeSeriesEvent(this, lastEvent);
      }
    return _lastEvent;
    }
  

  /**
   * The first call that finds an event creates _lastEvent and returns true. Later calls return true
   * only when the primary's newest event has changed. Returns false when the primary has no event.
   */
  public boolean newEvent()
    {
    TsdsEvent lastEvent = _primaryRecord.tsds.events();
    if (lastEvent == null)
      return false;
  
    if (_lastEvent == null) // first time to get an event
      {
      _lastEvent = new TS1TimeSeriesEvent(this, lastEvent);
      return true;
      }
    
    // The primary's events are decoded afresh on each update, so a new event differs in its date
    // or text from the one read before.
    _previousEvent = _lastEvent;
    _lastEvent = new TS1TimeSeriesEvent(this, lastEvent);
    if (Objects.equals(_previousEvent.timeStamp(), _lastEvent.timeStamp())
        && Objects.equals(_previousEvent.value(), _lastEvent.value()))
      return false;
    
    return true;
    }
  

  public boolean newSample()
    {
    return false;
    }
  

  // return number of samples available from the primary record
  int numberOfSamplesAvailable()
    {
    return _primaryRecord.numberOfSamplesAvailable();
    }


  // return total number of samples retrieved in memory
  int numberOfSamplesRetrieved()
    {
    return _retrievedSampleCount;
    }


  /**
   * Called once per record whose initial image completes. The first call is for the primary: it
   * sizes _store for the primary plus all secondaries and puts the primary at index 0. Each call
   * recounts samples and either completes the sequence or requests one more secondary.
   */
  public void processTS1RecordComplete(TS1Record tsdsEntry)
    {
    _imageCount++;

    if (_store == null)
      {
      int size = _primaryRecord.numberOfSecondaryRICs()+1;
      //create storage, get some secondary RICs
      _store = new Vector(size);
      _recordCount = 1;
      _store.addElement(_primaryRecord);

      updateRetrievedSampleCount();
      if (numberOfSamplesRetrieved() < _view)
        {
        if (_primaryRecord.numberOfSecondaryRICs() > 0)
          {
          getNextSecondaryRecord();
          }
        else
          {
          _complete = true;
          _text = "Insufficient data";
          indicateComplete();
          }
        }
      else
        {
        _complete = true;
        indicateComplete();
        }
      return;
      }
    else
      {
      updateRetrievedSampleCount();
      if (numberOfSamplesRetrieved() >= _view)
        {
        _complete = true;
        _text = "Complete";
        indicateComplete();
        }
      else if (_recordCount-1 < _primaryRecord.numberOfSecondaryRICs())
        {
        getNextSecondaryRecord();
        }
      else
        {
        _complete = true;
        _text = "Insufficient data";
        indicateComplete();
        }
      }

    // Reached only for secondary completions, because the primary branch returns above.
    if (_complete && _resyncCount > 0)
      {
      // An update to the primary may have arrived before the Sequence
      // completed its initial cycle, so send a resync now so the
      // Sequence continues to maintain its currency:
      processTS1RecordResync(tsdsEntry);
      }
    }


  public void processTS1RecordEntitlementData(TS1Record tsdsEntry)
    {
    _notifier.notifyClients(new TS1SequenceCmd(this,TS1SequenceCmd.Entitle));
    }


  public void processTS1RecordInactive(TS1Record tsdsEntry)
    {
    indicateError(tsdsEntry.text());
    }


  public void processTS1RecordInfo(TS1Record tsdsEntry)
    {
    _text = tsdsEntry.text();
    _notifier.notifyClients(new TS1SequenceCmd(this,TS1SequenceCmd.Info));
    }


  /**
   * Each call consumes one expected response from the round set up by processTS1RecordUpdate.
   */
  public void processTS1RecordResync(TS1Record tsdsEntry)
    {
    if (--_resyncCount == 0)  // all the TsdsEntries are done
      {
      // Don't update the display until undisplayed
      // secondary records are retrieved:
      if (_imageCount != _recordCount)
        {
        // Waits for one more call per record whose image is still outstanding; e.g. 4 requested
        // and 3 imaged gives 1.
        _resyncCount = _recordCount - _imageCount;
        return;
        }
      updateRetrievedSampleCount();
      boolean gotSample = newSample();
      boolean gotEvent = newEvent();
      
      if (gotEvent && gotSample)
        _text = "New event and new sample.";
      else if (gotSample)
        {
        _text = "New Sample added.";
        }
      else if (gotEvent)
        _text = "New Event happened.";
      
      if (gotEvent)
        indicateNewEvent();
      if (gotSample)
        indicateNewSample();
      }
    }


  /**
   * Starts a resync round after a primary update: counts the primary plus each complete stored
   * record whose LRTL value differs from the primary's, asks those records to resync, then
   * consumes the primary's own share. Does nothing before the first image has created _store.
   */
  public void processTS1RecordUpdate(TS1Record tsdsEntry)
    {
    if (_store == null)
      return;

    TS1Record rec;
    _resyncCount = 1; // the primary is one update
    for (int i=0; i<_store.size(); i++)
      {
      String ric = _primaryRecord.iThSecondaryRic(i);
      rec = (TS1Record) _store.elementAt(i);
      // Stops at the first empty slot.
      if (rec == null)
        break;
      
      if (rec.complete())
        {
        if (rec.LRTLvalue() != _primaryRecord.LRTLvalue())
          {
          _resyncCount++;
          rec.requestResync(ric);
          }
        }
      }
    processTS1RecordResync(_primaryRecord);
    }


  /**
   * Clears the error flag even when the view does not grow. A larger view is either already
   * satisfied, or creates the primary on first use, or asks for one more secondary once the
   * primary is complete; while the primary is still loading, its completion callback picks up the
   * new view.
   */
  public void setView(int view)
    {
    _error = false;
    // we don't allow shrinking
    if (view <= _view)
      return;

    _view = view;
    if (numberOfSamplesRetrieved() >= _view)
      _complete = true;

    else
      {
      _complete = false;
      if (_primaryRecord == null)
        {
        _primaryRecord = new TS1PrimaryRecord(_service.recordService(), _symbol);
        _text = _primaryRecord.text();
        // A primary already complete at creation is processed before setClient registers for
        // callbacks.
        if (_primaryRecord.complete())
          processTS1RecordComplete(_primaryRecord);
        _primaryRecord.setClient(this);
        return;
        }
  
      if (_primaryRecord.complete())
        {
        if (_recordCount-1 < _primaryRecord.numberOfSecondaryRICs())
          getNextSecondaryRecord();
        else
          {
          // Marks completion without a notification; TS1TimeSeries.allocate reads complete() right
          // after calling setView.
          _complete = true;
          _text = "Insufficient data";
          }
        }
      }
    }


  String symbol()
    {
    return _symbol;
    }


  String text()
    {
    return _text;
    }


  /**
   * Sums count() over every stored record, skipping null entries; leaves 0 before _store exists.
   */
  protected void updateRetrievedSampleCount()
    {
    int count = 0;
    if (_store != null)
      {
      TS1Record rec;
      for (int i=0; i<_store.size(); i++)
        {
        rec = (TS1Record) _store.elementAt(i);
        if (rec != null)
          count += rec.count();
        }
      }
    _retrievedSampleCount = count;
    }


  protected boolean hasClient(TS1SequenceClient client)
    {
    if (_notifier == null)
      return false;
    return _notifier.hasClient(client);
    }
  }
