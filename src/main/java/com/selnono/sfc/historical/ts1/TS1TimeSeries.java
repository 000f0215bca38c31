/*
 * Exposes a named series with a period as a view over a shared TS1Sequence. allocate obtains the
 * sequence for primaryRIC from the service and grows its view. Once the sequence reports
 * completion, processTS1SequenceComplete sizes the view, copies each sample into the date vector
 * and one field vector per fid, notifies the client and releases the sequence. Construction checks
 * the period first and registers with the service only when the period is supported. The setView
 * overloads lock the service's inner object, so view changes run one at a time with other code
 * holding that lock.
 */
package com.selnono.sfc.historical.ts1;

import com.selnono.sfc.historical.SeriesValue;
import com.selnono.sfc.historical.general.TimeSeriesClient;
import com.selnono.sfc.historical.general.TimeSeriesDateVector;
import com.selnono.sfc.historical.general.TimeSeriesDef;
import com.selnono.sfc.historical.general.TimeSeriesFidDef;
import com.selnono.sfc.historical.general.TimeSeriesFieldVector;
import com.selnono.ts1.tsds.TsdsRecord;
import com.selnono.utility.Trace;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class TS1TimeSeries extends ViewImplSeries implements TS1SequenceClient
  {
  TS1TimeSeriesService  _service;
  TS1Sequence           _sequence;
  /**
   * Guards processTS1SequenceComplete so that samples are copied once per allocate.
   */
  boolean               _completePending; // true until complete actually called
  
  boolean               _moreDataAvailable;

  
  static final int  SuffixTableSize = 4;
  /**
   * Indexed by _period in primaryRIC; checkPeriod admits only 0, 2 and 3, which pick 'd', 'w' and
   * 'm'.
   */
  static final char SuffixTable[]
                      = {'d',
                         'd',
                         'w',
                         'm'
                        };


  /**
   * Requested fids; null keeps every field found in the first sample.
   */
  TimeSeriesFidDef[]           _fids;
  
  
  public TS1TimeSeries(TS1TimeSeriesService service, TimeSeriesClient client, String name, int period)
    {
    super(client, name, period);
    checkPeriod(); // sets _error
    _service = service;
    _moreDataAvailable = true;
    _completePending = true;
    
    if (!_error)
      _service.addTimeSeries(this);
    }

  public TS1TimeSeries(TS1TimeSeriesService service, TimeSeriesClient client, String name, int period,
      TimeSeriesFidDef[] fids)
    {
    super(client, name, period);
    checkPeriod(); // sets _error
    _fids = fids;
    _service = service;
    _moreDataAvailable = true;
    _completePending = true;
    
    if (!_error)
      _service.addTimeSeries(this);
    }


  /**
   * Adds a sample only if the view contains its date at the next 1-based position, then appends
   * the date and one value per field vector. A field flagged null is stored as its text, otherwise
   * as its double. After each put, the field vector must be as long as the date vector, so one
   * index refers to the same date across all vectors.
   */
  private void addSample(TS1TimeSample item)
    throws IllegalAccessException
    {
    // Create the date vector if needed for this sample:
    if (_dateVector == null)
      _dateVector = new TimeSeriesDateVector();
    if (!isSampleInView(item, _dateVector.count()+1)) // 1 based
      return;
      
    _dateVector.put(item._date);
    
    TimeSeriesFidDef      def;
    TimeSeriesFieldVector fv;
    Enumeration           e;
    SeriesValue           sv;
    
    // make sure all vectors have been set up before you start adding values
    if (_vectors.size() == 0)
      initFieldVectors(item);

    e = _vectors.elements();
    fv = null;
    
    while (e.hasMoreElements())
      {
      fv = (TimeSeriesFieldVector) e.nextElement();
      def = _service.tsValDefDb().defById(fv.fid());
      
      if (item.isNullByFid(fv.fid()))
        sv = new SeriesValue(item.textByFid(fv.fid()),def);
      else
        sv = new SeriesValue(item.valueByFid(fv.fid()),def);
      fv.put(sv);

      if (_dateVector.count() != fv.count())
        throw new IllegalAccessException(
            "addSample: offset mismatch for date and fid_"+fv.fid());
      }
    }


  /**
   * Creates the sequence on the first call and grows its view to count samples; if the sequence is
   * already complete, the actual count is set here rather than in the completion callback.
   */
  void allocate(int count)
    {
    if (_sequence == null)
      {
      _sequence = _service.ts1Sequence(primaryRIC(), this);
      _text = _sequence.text();
      }
   
    _completePending = true;
    _sequence.setView(count);

    if (_sequence.complete())
      allocateSamples();  // sets _actualCount
    }


  /**
   * Example: 100 requested but 80 retrieved gives _actualCount 80 and no more data; 100 or more
   * retrieved gives 100 and more data.
   */
  private void allocateSamples()
    {
    if (_sequence.numberOfSamplesRetrieved() < samplesRequested())
      {
      // service is out of samples, and we aren't done
      _moreDataAvailable = false;
      _actualCount = _sequence.numberOfSamplesRetrieved();
      }
    else
      {
      if (!_moreDataAvailable)
        _moreDataAvailable = true;
      
      _actualCount = samplesRequested();
      }
    }


  /**
   * Fails when the period has no name, and also for named periods other than 0, 2 and 3.
   */
  void checkPeriod()
    {
    String period = TimeSeriesDef.nameForPeriod(_period);
    if (period == null)
      {
      _text = "Unknown period " + _period;
      _error = true;  // no valid definition
      }
    else if (_period != 0 && _period != 2 && _period != 3)
      {
      _text = "Unsupported period " + period;
      _error = true;  // definition but not implemented
      }
    }
    
    
  public void cleanup()
    {
    _service = null;
    if (_sequence != null)
      {
      if (_sequence.hasClient(this))
        _sequence.dropClient(this);
      _sequence = null;  // not owned by this time series!
      }
    _fids = null;
    super.cleanup();
    }


  /**
   * True before any sequence exists.
   */
  public boolean complete()
    {
    return (_sequence == null || _sequence.complete());
    }


  /**
   * Reports nothing until completion has copied the samples.
   */
  public int count()
    {
    if (!_complete || _dateVector == null)
      return 0;
    return _dateVector.count();
    }


  /**
   * Builds field vectors from the fids of the first sample's values. A fid missing from the
   * definition database gets a definition named by its number, added to the shared database so
   * that addSample's lookups find it. With a fid list, only listed fids get a vector; setting ii
   * to the end stops the search at the first match.
   */
  private void initFieldVectors(TS1TimeSample item)
    throws IllegalAccessException
    {
    TimeSeriesFidDef def;
    Vector vector = item._values;
    
    for (int i=0;i<vector.size();i++)
      {
      int fid = ((TS1SeriesValue)vector.elementAt(i)).fid();
        
      def = _service.tsValDefDb().defById(fid);
      if (def == null)
        {
        def = new TimeSeriesFidDef(fid, Integer.toString(fid));
        Trace.log(_service.name(), 1, "TS1ValDefDb is missing fid " + fid);
        TS1TimeSeriesService._tsFidDb.addDef(def);
        }

      if (_fids == null)
        addFieldVector(new TimeSeriesFieldVector(def));
      else
        {
        // include only those that have been requested:
        for (int ii=0; ii<_fids.length;ii++)
          {
          if (_fids[ii].fid() == def.fid())
            {
            addFieldVector(new TimeSeriesFieldVector(def));
            ii = _fids.length;
            }
          }
        }
      }
    }


  private boolean isSampleInView(TS1TimeSample item, int pos)
    {
    return _viewControl.contains(item.date(), pos);
    }


  TS1TimeSample iTh(int index)
    {
    return _sequence.iTh(index);
    }


  int lower()
    {
    return _offset;
    }


  boolean moreSamplesAvailable()
    {
    return _moreDataAvailable;
    }


  /**
   * Forms 'd', then the name (compressed to 15 characters when it has 15 or more), then the period
   * suffix; e.g. name ABC with period 3 gives dABCm.
   */
  String primaryRIC()
    {
    StringBuffer b = new StringBuffer();
    b.append('d');
    
    // long names are compressed to 15 characters
    String instN = _name;
    if (instN.length() >= 15)
      b.append(TsdsRecord.tsds3RicCompress(15,instN));
    else
      b.append(instN);
      
    b.append(SuffixTable[_period]);
    return b.toString();
    }


  /**
   * Handles only the first completion after allocate. Samples are copied only when the view
   * control reports the view complete; otherwise _completePending stays set so that a later
   * completion is processed. Records are read in store order, which matches iTh's numbering, and a
   * failed addSample is printed while the loop goes on. Afterwards the series leaves the sequence
   * and cleans it up.
   */
  public void processTS1SequenceComplete(TS1Sequence sequence)
    {
    if (!_completePending)
      return;
    
    TS1Record record;
    TS1TimeSample array[];

    // modifies _actualCount
    _text = sequence.text();
    allocateSamples();
    _viewControl.updateView();

    if(_viewControl.viewComplete())
        {
        for (int i=0; i<sequence._store.size();i++)
          {
          record = (TS1Record) sequence._store.elementAt(i);
          array = record._store;
          for (int j=0; j<array.length; j++)
            {
            try { addSample(array[j]); }
            catch (IllegalAccessException e) { System.out.println(e); }
            }
          }
        _completePending = false;
        _complete = true;
        indicateComplete();
        if (sequence.hasClient(this))
          {
          sequence.dropClient(this);
          sequence.cleanup();
          }
        }  
    }


  public void processTS1SequenceEntitlementData(TS1Sequence sequence)
    {
    if (!_completePending)
      return;
    }


  /**
   * Unlike the other handlers, runs even after completion, and it also releases the sequence.
   */
  public void processTS1SequenceError(TS1Sequence sequence)
    {
    _error = true;
    _text = sequence.text();
    indicateError();
    if (sequence.hasClient(this))
      {
      sequence.dropClient(this);
      sequence.cleanup();
      }
    }


  public void processTS1SequenceInfo(TS1Sequence sequence)
    {
    if (!_completePending)
      return;
    _text = sequence.text();
    indicateInfo();
    }


  public void processTS1SequenceNewEvent(TS1Sequence sequence)
    {
    // new events are ignored
    }


  public void processTS1SequenceNewSample(TS1Sequence sequence)
    {
    // new samples are ignored
    }


  /**
   * Refreshes only while the service is active and not stale.
   */
  void refresh()
    {
    if (_service.active() && !_service.stale())
      super.refresh();
    }


  /**
   * Returns quietly once cleanup has cleared _service; otherwise runs the base view change under
   * the service's inner lock.
   */
  public void setView(int pos)
    {
    if (_service == null)  // already cleaned up
      return;
    
    synchronized(_service._service)
      {
      super.setView(pos);
      }
    }
  
  
  public void setView(Date d, int pos)
    {
    if (_service == null)  // already cleaned up
      return;
    
    synchronized(_service._service)
      {
      super.setView(d, pos);
      }
    }
  

  public void setView(Date d, Date stop)
    {
    if (_service == null)  // already cleaned up
      return;
    
    synchronized(_service._service)
      {
      super.setView(d, stop);
      }
    }


  /**
   * Index of the last allocated sample; -1 when none.
   */
  int upper()
    {
    return _actualCount - 1;
    }
  }
