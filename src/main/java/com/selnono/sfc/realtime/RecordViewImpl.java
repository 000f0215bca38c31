/*
 * Presents a record as a partial view restricted to a chosen set of fields, delegating every field
 * lookup and record property to a backing RTRecordImplEx while refusing fields outside the
 * FieldView. init and markValidFields resolve the view's requested names or fids against the
 * backing record, moving them into the valid set as they become known. Events from the backing
 * record arrive through indicateEvent and are filtered or adjusted (staleness, text, first-sync,
 * relevance of updates) before being passed to the RecordImpl base for delivery to this view's
 * clients. Access to client lists is serialized on the backing record's service object.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.realtime.general.RTAlphanumericField;
import com.selnono.sfc.realtime.general.RTDateTimeField;
import com.selnono.sfc.realtime.general.RTEnumeratedField;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTIntegerField;
import com.selnono.sfc.realtime.general.RTNumericField;
import com.selnono.sfc.realtime.general.RTPriceField;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.SnapRecordClient;
import com.selnono.utility.Set;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A partial view on a record, restricted to a set of fields.
 */
public class RecordViewImpl extends RecordImpl
{
    private RTRecordImplEx _recordImpl;
    /**
     * Cleared when the last client drops, so the next indicateSync re-sends the initial sync.
     */
    private boolean _hasData;  // Whether a full record exists
    private FieldView _fieldView;

    public RecordViewImpl(RTRecordImplEx recordImpl, Set fidSet)
    {
        super();
        _recordImpl = recordImpl;
        _fieldView = new FieldView(fidSet);
        // init must run after _fieldView is built because it reads the view's fids and resolves
        // unknown ones.
        init();
    }
    
    public RecordViewImpl(RTRecordImplEx recordImpl, int[] fids)
    {
        this._recordImpl = recordImpl;
        _fieldView = new FieldView(fids);
        init();
    }

    public RecordViewImpl(RTRecordImplEx recordImpl, String[] names)
    {
        this._recordImpl = recordImpl;
        _fieldView = new FieldView(names);
        init();     
    }
    
    /**
     * Derives the initial stale and has-data state from the backing record, resolving view fields
     * first so the checks see the current valid set.
     */
    protected void init()
    {
        _stale = _recordImpl.stale();
        markValidFields();
        if (_stale)
        {
            // If all the view fields are no longer stale then we can say that
            // the state of the partial view is not stale.            
            Set notStaleView = _recordImpl.aggregateNotStaleView();
            // For example, a view on fids {22,25} with a not-stale set {22,25,30} becomes not
            // stale even though the full record is stale.
            if (notStaleView.containsAll(_fieldView.fids()))
                _stale = false;
        }
        // A view counts as having data either when the backing record has data or when the
        // FieldView reports itself complete.
        _hasData = _recordImpl.hasData() || _fieldView.complete();
    }
    
    public RTRecordServiceImplEx serviceEx()
    {
        return _recordImpl.serviceEx();
    }

    public void dropClient(RTRecordClient rtClient)
    {
        // Locks the backing record's service object, so client removal and the resulting
        // event-client notification cannot interleave with other work holding that lock.
        synchronized(_recordImpl.serviceEx()) 
        {           
            super.dropClient(rtClient);
            if (hasEventClient())
            {
                // Only once no clients remain is the event client told, and _hasData reset so a
                // later re-subscription gets a fresh sync.
                if (_notifier.count() == 0)
                {
                    _hasData = false;
                    _eventClient.processNotHasEventClient(this);
                }
            }
        }   
    }

    public void dropClient(SnapRecordClient snapClient)
    {
        synchronized(_recordImpl.serviceEx()) 
        {           
            super.dropClient(snapClient);
            if (hasEventClient())
            {
                if (_notifier.count() == 0)
                {
                    _hasData = false;
                    _eventClient.processNotHasEventClient(this);
                }
            }
        }            
    }
    
    /**
     * {@inheritDoc}
     */
    public Enumeration elements()
    {
        return new RecordViewEnumeration(this);
    }

    /**
     * {@inheritDoc}
     */
    public RTField field(int fid)
    {       
        // Fields outside the view are reported as absent (null) even if the backing record holds
        // them; every typed accessor below applies the same rule.
        if (_fieldView.contains(fid))
            return _recordImpl.field(fid);
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public RTField fieldByName(String name)
    {       
        if (_fieldView.contains(name))
            return _recordImpl.fieldByName(name);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTAlphanumericField alphanumeric(int fid)
    {       
        if (_fieldView.contains(fid))
            return _recordImpl.alphanumeric(fid);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTAlphanumericField alphanumericByName(String name)
    {       
        if (_fieldView.contains(name))
            return _recordImpl.alphanumericByName(name);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTDateTimeField date(int fid)
    {       
        if (_fieldView.contains(fid))
            return _recordImpl.date(fid);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTDateTimeField dateByName(String name)
    {       
        if (_fieldView.contains(name))
            return _recordImpl.dateByName(name);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTEnumeratedField enumerated(int fid)
    {       
        if (_fieldView.contains(fid))
            return _recordImpl.enumerated(fid);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTEnumeratedField enumeratedByName(String name)
    {       
        if (_fieldView.contains(name))
            return _recordImpl.enumeratedByName(name);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTIntegerField integer(int fid)
    {       
        if (_fieldView.contains(fid))
            return _recordImpl.integer(fid);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTIntegerField integerByName(String name)
    {       
        if (_fieldView.contains(name))
            return _recordImpl.integerByName(name);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTNumericField numeric(int fid)
    {       
        if (_fieldView.contains(fid))
            return _recordImpl.numeric(fid);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTNumericField numericByName(String name)
    {       
        if (_fieldView.contains(name))
            return _recordImpl.numericByName(name);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTPriceField price(int fid)
    {       
        if (_fieldView.contains(fid))
            return _recordImpl.price(fid);
        return null;
    }
    /**
     * {@inheritDoc}
     */
    public RTPriceField priceByName(String name)
    {       
        if (_fieldView.contains(name))
            return _recordImpl.priceByName(name);
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean hasData()
    {
        return _hasData;
    }
    
    /**
     * Forwards a sync only while the view has no data yet; later syncs for an already-populated
     * view are swallowed.
     */
    public void indicateSync()
    {
        // An empty view cannot ever receive data, so it goes inactive instead of syncing.
        if (_fieldView.isEmpty())
        {
            // Zero valid fields can be found in the record.
            setText("Partial record inactive because it contains no valid fields");
            indicateInactive();
        }
        else if (!hasData()) // We only need to send (Resync/Sync) to the clients the first time
        {       
            setText(_recordImpl.msgText());
            markValidFields();
            setStale(_recordImpl.msgStale());
            // Recomputed after markValidFields, since newly resolved fields can make the view
            // complete.
            _hasData = _recordImpl.hasData() || _fieldView.complete();
            // An inactive view reports inactive rather than sync; an active view with still no
            // data sends nothing and waits for a later sync.
            if (!_active)
                super.indicateInactive();
            else if (_hasData)
                super.indicateSync();
        }       
    }
    
    public void indicateUpdateComplete()
    {
        // Update complete is only of partial view interest if
        // some of the updated fields are used by the partial view.
        Vector updateList = _recordImpl.updateList();
        // Update-complete is forwarded only when at least one entry of the backing record's update
        // list belongs to this view.
        if (fieldView().containsAny(updateList))
            super.indicateUpdateComplete();
    }

    public void indicateInactive()
    {
        setInactive();
        setText(_recordImpl.text());
        super.indicateInactive();
    }
    
    public void indicateInfo()
    {
        setText(_recordImpl.text());
        super.indicateInfo();
    }
    
    public void indicateResync()
    {
        // Text is copied from the backing record only once it has data.
        if (_recordImpl.hasData())
            setText(_recordImpl.text());

        if (!unknownFids().isEmpty()) // Only re-mark while some fields are still unknown
            markValidFields();
        
        setStale(_recordImpl.stale());
        super.indicateResync();
    }
    
    /**
     * Not-stale is ignored until the view has received data, so clients never see it before the
     * initial sync.
     */
    public void indicateNotStale()
    {
        if (!hasData())
            return;

        setText(_recordImpl.text());   
        setStale(false);
        super.indicateNotStale();
    }
    
    public void indicateStale()
    {
        setText(_recordImpl.text());
        // An already-stale view receives an info event instead of a second stale event.
        if (stale())
            super.indicateInfo();
        else
        {
            setStale(true);
            super.indicateStale();
        }
    }

    /**
     * Maps each numeric event type 0 to 10 to its handler; any other value is silently ignored.
     */
    public synchronized void indicateEvent(short type)
    {
        switch (type) 
        {
        case 0: 
            indicateSync();
            break;
        case 1:
            indicateResync();
            break;                  
        case 2:
            indicateResyncComplete();
            break;
        case 3:
            indicateUpdateTick();
            break;
        case 4:
            indicateCloseTick();
            break;
        case 5:
            indicateCorrectionTick();
            break;
        case 6:
            // Only indicate update complete on remote clients when
            // they actually contain fields that would be flagged updated.
            indicateUpdateComplete();
            break;
        case 7:
            indicateStale();
            break;                  
        case 8:
            indicateNotStale();
            break;                  
        case 9:
            indicateInactive();
            break;
        case 10:
            indicateInfo();
            break;                  
        default:
            break;
            }
    }
    
    public RTRecordImplEx recordImpl()
    {
        return _recordImpl;
    }
    /**
     * {@inheritDoc}
     */
    public int count()
    {
        return _fieldView.size();
    }
    
    /**
     * {@inheritDoc}
     */
    public String symbol()
    {
        return _recordImpl.symbol();
    }
    
    /**
     * {@inheritDoc}
     */
    public synchronized Enumeration updatedElements()
    {
        // Capacity is the view size because the result can hold at most one entry per view field.
        Vector v = new Vector(_fieldView.size());
        Enumeration e = _recordImpl.updatedElements();
        while (e.hasMoreElements())
        {
            RTField field = (RTField)e.nextElement();
            // It does not matter if there are unknown fid's that are changing,
            // We only have to check on the valid fields.
            if (_fieldView.contains(field.fidDefinition()))
                v.addElement(field);        
        }
        return v.elements();
    }
    public Set unknownFids()
    {
        return _fieldView.unknownFids();
    }
    public Set fids()
    {
        return _fieldView.fids();
    }
    public Set fidDefinitions()
    {
        return _fieldView.fidDefinitions();
    }
    
    public FieldView fieldView()
    {
        return _fieldView;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean hasField(int fid)
    {
        return _fieldView.contains(fid);
    }
    /**
     * {@inheritDoc}
     */
    public boolean hasFieldByName(String name)
    {
        return _fieldView.contains(name);
    }

    /**
     * Tries to resolve each still-unknown view entry against the backing record and marks those it
     * finds as valid; entries not found stay unknown for a later attempt.
     */
    public void markValidFields()
    {   
        // Note: Check the unknownFids() field (i.e. the record view may have changed)
        Enumeration e = _fieldView.unknownFids().elements();
        while(e.hasMoreElements())
        {       
            RTField field = null;
            Object obj = null;
            obj = e.nextElement();
            // Entries are either names (String) or fids (Integer); anything else would fail the
            // Integer cast below.
            if (obj instanceof String)  
            {
                // Name based view, resolve it to a fid based view
                field = _recordImpl.fieldByName((String)obj);
            }
            else
            {
                Integer i = (Integer)obj;
                int fid = i.intValue();
                field = _recordImpl.field(fid);
            }
            if (field != null)
                _fieldView.markValid(field.fidDefinition());
        }   
        
        // Must notify the user that there is no data in the view.
        // We can only gauge this situation once the view fields have been validated.
        if (_fieldView.unknownFids().isEmpty() && _fieldView.fidDefinitions().isEmpty() && _fieldView.fids().isEmpty())
        {
            setText("No valid fields");
            setInactive();
        }       
    }
    /**
     * Moves every validated definition back into the unknown set by name and empties the valid
     * definitions, so the next markValidFields re-resolves them against new definitions.
     */
    public void clearFidDef()
    {
        Enumeration e = _fieldView.fidDefinitions().elements();
        while (e.hasMoreElements())
        {
            FidDefinition fd = (FidDefinition)e.nextElement();
            // Place these back into the unknownFids for
            // validation on arrival of new FidDefinitions
            _fieldView.unknownFids().add(fd.name());
        }
        _fieldView.fidDefinitions().clear();
    }
    /**
     * {@inheritDoc}
     */
    public String getServiceName()
    {
        return _recordImpl.getServiceName();
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isSnapshot()
    {
        return _recordImpl.isSnapshot();
    }
    /**
     * {@inheritDoc}
     */
    public void setRMTESConversion(boolean value)
    {
        _recordImpl.setRMTESConversion(value);
    }
    
    /**
     * {@inheritDoc}
     */
    public int recordTemplateNumber()
    {
        return _recordImpl.recordTemplateNumber();
    }
}
