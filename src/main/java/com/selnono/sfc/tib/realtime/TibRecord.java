package com.selnono.sfc.tib.realtime;

import com.selnono.sfc.realtime.RTRecordImplEx;
import com.selnono.sfc.realtime.RecordImpl;
import com.selnono.sfc.realtime.RecordViewImpl;
import com.selnono.sfc.realtime.Sass3RTRecordImplEx;
import com.selnono.sfc.realtime.general.FidDefinition;
import com.selnono.sfc.realtime.general.RTAlphanumericField;
import com.selnono.sfc.realtime.general.RTDateTimeField;
import com.selnono.sfc.realtime.general.RTEnumeratedField;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTFieldUpdateList;
import com.selnono.sfc.realtime.general.RTIntegerField;
import com.selnono.sfc.realtime.general.RTNumericField;
import com.selnono.sfc.realtime.general.RTPriceField;
import com.selnono.sfc.tib.TibConversions;
import com.selnono.sfc.tib.util.TibFidDb;
import com.selnono.sfc.util.TibCustomizer;
import com.selnono.sfc.util.impl.MFDataElement;
import com.selnono.sfc.util.impl.MFFieldPtr;
import com.selnono.sfc.util.impl.MFParser;
import com.selnono.tibmsg.Tib;
import com.selnono.tibmsg.TibField;
import com.selnono.tibmsg.TibMsg;
import com.selnono.tibmsg.TibPartial;
import com.selnono.utility.Trace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.NoSuchElementException;

/**
 *	Class that wraps an RTRecord. Contains Tibrv-specific data required to manipulate and use RTRecords.
 */
public class TibRecord
{
   /**
    *	Construct an instance with image record and service.
    */
    public TibRecord(RecordImpl record, TibProxyRTRecordService pservice)
    {
        // _pservice must be set before resetBitSet(), which reads the sector list and builds the
        // first subject from it.
        _record        = record;
        _pservice      = pservice;
        _recoveryRetryCount  = 0;
        _pendingRetryCount   = 0;
        // Left null, so symbol() falls back to the record's own symbol; _record must therefore be
        // non-null before resetBitSet() runs.
        _symbol       = null;
        resetBitSet();
    }
    
    /**
    *	Construct an instance with image record, service and RIC.
    */
    public TibRecord(RecordImpl record, TibProxyRTRecordService pservice, String ric)
    {
        _record        = record;
        _pservice      = pservice;
        _recoveryRetryCount  = 0;
        _pendingRetryCount   = 0;
        // Set before resetBitSet() because makeFirstSubject() builds the subject from symbol(),
        // and a non-null RIC here takes precedence over the record's symbol.
        _symbol       = ric;
        resetBitSet();
    }
    /** Create a bit set, with a bit for each sector defined by the service,
     *  and mark each position clear, i.e. full request state */
    public void resetBitSet()
    {
        // A snapshot of the service's sector count; if the service's sector list changes, call
        // resetBitSet() again so the bit set and the indexes stay in step.
        _bitlen = _pservice.sectorList().size();
        _sectorBitSet = new BitSet(_bitlen);
        // clear all the flags
        for (int i=0; i<_bitlen; i++)
        {
            _sectorBitSet.clear(i);
        }
        // Picks and marks the initial sector, so right after a reset exactly one bit is set,
        // unless a customizer made the subject and none is.
        makeFirstSubject();
    }

    public void setLock(byte[] lock) { _lock = lock; }
    public byte[] getLock() { return _lock; }
    public TibProxyRTRecordService getProxyService() { return _pservice; }

    /**
    *   Form and set the first Tibrv subject for this record.
    *   @return true if the subject was built from a sector, false if the customizer made it.
    */
    private boolean makeFirstSubject()
    {
        // Stays -1 when the customizer builds the subject, so no sector bit is set in that case.
        _currentSectorIndex = -1;

        TibCustomizer custom = _pservice.getCustomizer();
        if((custom != null) && custom.makesSubjectFor(_pservice.name(), symbol()))
        {
            _subject = custom.makeSubject(_pservice.name(), symbol());
            return false;
        }

        // The sector chosen for this symbol is matched by name against the service's list, so both
        // must spell sector names the same way.
        String firstSector = _pservice.tsh().getInitialSector(symbol());
    
        // find the index of the initial sector
        for (int i=0; i<_bitlen; ++i)
        {
            if (firstSector.equals(_pservice.sectorList().elementAt(i)))
            {
                _currentSectorIndex = i;
                break;
            }
        }
        // If the initial sector is not in the list, index 0 is marked as requested instead, while
        // the subject below is still built from firstSector.
        if (_currentSectorIndex == -1)
        {
            Trace.log("TibRecordRequestQueueItem::makeNextSubject()", 3, "internal error");
            _currentSectorIndex = 0;
        }
        // set this flag ahead of time, so it doesn't have to be set every time in makeNextSubject
        _sectorBitSet.set(_currentSectorIndex);
    
        // Uses the sector name itself, not the list entry at _currentSectorIndex, so the fallback
        // above does not change the subject.
        _subject = _pservice.tsh().makeSubject(_pservice.name(), symbol(), firstSector, _pservice.defaultExchange());
        return true;
    } 
    
    /**
     *  Form and set next Tibrv subject for this record using specified sector.
     * 
     *  @param sectorIndex The sector of the subject
     */
    public boolean makeNextSubject(int sectorIndex)
    {
        // Rejects -1, which findNextSubjectIndex() returns when nothing is left, and indexes past
        // the last sector; on false the current subject and bit set are unchanged. Other negative
        // values reach BitSet.set, which throws IndexOutOfBoundsException.
        if (sectorIndex != -1 && sectorIndex < _bitlen)
        {
            _currentSectorIndex = sectorIndex;
    
            // Marking the sector here keeps findNextSubjectIndex() from offering it again until
            // resetBitSet() runs.
            _sectorBitSet.set(_currentSectorIndex);
            String sector = (String) _pservice.sectorList().elementAt(_currentSectorIndex);
    
            _subject = _pservice.tsh().makeSubject(_pservice.name(), symbol(), sector, _pservice.defaultExchange());
            return true;
        }
    
        return false;
    }

    /** Find the index of the next sector not yet requested, or -1 */
    public int findNextSubjectIndex()
    {
        // With a single sector there is no alternative to retry. With no sectors the loop does not
        // run and -1 is returned as well.
        if (_bitlen == 1) return -1;
        // Returns the lowest sector not yet tried. Example: 3 sectors with initial sector 1 gives
        // 0, then 2, then -1.
        for (int i=0; i<_bitlen; i++)
        {
            if (!_sectorBitSet.get(i))
                return i;
        }
        return -1;
    }

    /** Get the subject that corresponds to this record.
      * @return String that contains the subject
      */
    public String subject()
    {
        return _subject;
    }

    /**
	 *	Get required symbol of this record.
     *	@return record symbol as a String
     */
    public String symbol()
    {
        // An explicit RIC from the constructor overrides the record's symbol.
        return ((_symbol==null) ? _record.symbol() : _symbol);
    }

        
    /** Get encapsulated record.
      * @return RTRecord
      */
    public RecordImpl record()
    {
        return _record;
    }

    public boolean isHeadlineRic()
    {
        if(_record != null)
            return _record.symbol().equals("N2_UBMS") || _pservice.isHeadlineRic(_record.symbol());
        else
            return false;
    }
    
  
    /** Set retry count to 0. */
    public void clearCounts()
    {
        _pendingRetryCount     = 0;
        _recoveryRetryCount    = 0;
    }
    
     
   /** Get associated full-record.
    *  @return RTRecordImplEx */
    public RTRecordImplEx fullRecord()
    {
        // Views delegate to their underlying full record. Any other RecordImpl subtype fails the
        // cast with ClassCastException.
        if(_record instanceof RTRecordImplEx)
            return (RTRecordImplEx)_record;
        else
            return ((RecordViewImpl)_record).recordImpl();
    }
    
    /** return an RTField representing defined by FidDefinition this definition.
        This will be one of the subclasses of RTField. */
    private RTField getFieldByDef(FidDefinition d)
    {
        RTField field = null;
        if(d != null)
        {
            // Characters array must be build according to the fix fields length to ensure data is not truncated
            // to fit the variable fields
            char[] chars = new char [d.length()+1];
            if (d.type() == 4)
                field = new RTPriceField(d, chars);
            else if (d.type() == 0 || d.type() == 3 || d.type() == 7) 
                field = new RTDateTimeField(d, chars);
            else if (d.type() == 5 || d.type() == 9)
            {
                field = new RTAlphanumericField(d, chars);
                // Only alphanumeric fields take the service's RMTES conversion setting.
                field.setRMTESConversion(_pservice.isRMTESConversionEnabled());
            }
            else if(d.type() == 1 )
                field = new RTIntegerField(d, chars);
            else if(d.type() == 2 )
                field = new RTNumericField(d, chars);
            else if(d.type() == 6)
                field = new RTEnumeratedField(d);
            else	//Default field
                field = new RTField(d, chars);
        }   
        
        // Null when d is null.
        return field;
    }

    /** Test if string contains a UTF8 marker */
    private boolean hasUTF8Marker(String source)
    { 
        // Needs the three-character prefix plus at least one payload character.
        if (source == null || source.length() < 4)
            return false;

        try {
            int i = 0;
            // this is the real prefix
            if (((source.charAt(i) == '\u001b') || (source.charAt(i) == '\\'))
                 && (source.charAt(++i) == '%') &&
                  (source.charAt(++i) == '0'))
                 return true;

            return(false);
        }
        catch (StringIndexOutOfBoundsException e) {
            return(false);
        }
    }

    public boolean isView()
    {
        if(_record instanceof RTRecordImplEx)
            return false;
        else
            return true;
    }

    /** Process an error message.
        @param ric The RIC of the item
        @param msgEnum Enum of message type
        @param recEnum Enum of record status
        @param text Optional text with result/error
    */
    public void processError(String ric, int msgEnum, int recEnum, String text)
    {
        // Traced before the state checks, so errors for inactive or unsubscribed records are still
        // logged.
        if (_pservice.traceItemMessages())
            trace(1,
                "TibRecordMessageParser::processError: symbol = " + ric +
                ", REC_STATUS = " + TibConversions.getRecStatusStr(recEnum) +
                ", error_mesg = " +  text);

        // if the item state is not active, no further processing is required
        if (_record == null) return;
        if (!_record.active()) return;
        // A record without a subscription handle ignores status, just as processMessage() does.
        if(_subscriptionHandle == null) return;

        processItemStatus(msgEnum, recEnum, text);
    }
    /** Process an initial-image message */
    private void processItemImage(TibMsg msg, int msgEnum, int recEnum, String text)
    {
        boolean stale = false;
        // The status type is looked up with message type 8 whatever msgEnum is.
        int type = TibConversions.getStatusType(8, recEnum);
        // && binds tighter than ||: the image is stale when the type is neither 1 nor 0, or
        // whenever msgEnum is 13.
        if (type != 1 && 
                type != 0 || msgEnum == 13)
            stale = true;
    
        String statusText = null;
        // "Ready" is used only when there is no text and the type is 1; supplied text always gets
        // the record status appended.
        if (text == null)
        {
            if (type != 1)
                statusText = TibConversions.getRecStatusStr(recEnum);
            else
                statusText = "Ready";
        }
        else 
        {
            statusText = text + " (" + TibConversions.getRecStatusStr(recEnum) +")";
        }
        // The first image fills an empty record; any later image replaces the data through resync
        // so listeners see the changed fields.
        if (!fullRecord().hasData())
        {
            syncRecord(msg, stale, statusText);
        }
        else
        {
            resyncRecord(msg, stale, statusText);
        }
        
        // Snapshot services drop the record only after the image has been applied and delivered.
        if(_pservice.isSnapshot())
        {
            _pservice.removeRTRecordImpl(_record.symbol());
        }
            
    }

    private void processItemStatus(int msgEnum, int recEnum, String text)
    {
        // check for "Not Found" or "Suspect" RECORD_STATUS. If it is one of these,
        // and we are in "retry" state, retry the request, else
        // process the status as usual.
        if (recEnum == 6 ||
                recEnum == 17)
        {
            // When retrySector() takes the request, the status is not delivered to the record;
            // otherwise it falls through to normal handling.
            if (_retrySector && _pservice.retrySector(this))
                return;
        }
    
        String recText = TibConversions.getRecStatusStr(recEnum);
        String statusText = "";
        if (text == null)
            statusText = recText;
        else
            statusText = text + " (" + recText + ")";
        
        int type = TibConversions.getStatusType(msgEnum, recEnum);
        switch (type)
        {
            case 1:
                if (_pservice.traceItemMessages())
                    trace(1, "calling record.indicateNotStale, statusText = " + statusText);
                fullRecord().indicateNotStale(statusText);
                break;
    
            case 2:
                if (_pservice.traceItemMessages())
                    trace(1, "calling record.indicateStale, statusText = " + statusText);
                fullRecord().indicateStale(statusText);
                break;
    
            case 0:
                if (_pservice.traceItemMessages())
                    trace(1, "calling record.indicateInfo, statusText = " + statusText);
                fullRecord().indicateInfo(statusText);
                break;
    
            case 3:
                _pservice.processClosedStatus(this, statusText);
                break;

            // Recoverable closure only when the service has recovery enabled; otherwise it is
            // treated as a plain close.
            case 4:
                if (_pservice._recoveryEnabled)
                {
                    _pservice.processClosedRecoverableStatus(this, statusText);
                }
                else
                {
                    _pservice.processClosedStatus(this, statusText);
                }
                break;
            default:
                trace(3, "TibRecordMessageParser::processItemStatus(): Error - unhandled status type");
        }
    }

    /** Process an update. */
    private void processItemUpdate(TibMsg msg, int msgEnum, int recEnum)
    {
        RTRecordImplEx record = fullRecord();
    
        // A stale record goes not-stale on an update only when recEnum is 0 and the service allows
        // it; otherwise just the status text is cleared and the stale state is kept.
        if (_record.stale() && recEnum == 0 && _pservice._allowStateTransitionOnUpdate)
        {
            if (_pservice.traceItemMessages())
                trace(1, "applying OK update to stale record - calling record.indicateNotStale()");
            record.indicateNotStale("Update received - clearing stale state");
        }
        else
        {
            record.setText("");
        }
    
        // Must run before setFields() so the list collects only the fields touched by this update.
        _updateList.reinitialize(record);
    
        int type = TibConversions.getUpdateType(msgEnum);
        switch (type)
        {
            case 0:
                if (_pservice.traceItemMessages())
                    trace(1, "calling record.indicateUpdateTick()");
                record.indicateUpdateTick();
                break;
    
            case 1:
                if (_pservice.traceItemMessages())
                    trace(1, "calling record.indicateCorrectionTick()");
                record.indicateCorrectionTick();
                break;
    
            case 2:
                if (_pservice.traceItemMessages())
                    trace(1, "calling record.indicateCloseTick()");
                record.indicateCloseTick();
                break;
    
            // Unknown update types are delivered as normal ticks.
            default:
                record.indicateUpdateTick();
                break;
        }
    
        // Corrections overwrite fields directly instead of rippling old values.
        setFields(msg, true, type == 1, false);
    
        if (_pservice.traceItemMessages())
            trace(1, "calling record.indicateUpdateComplete, updateList.count = " + _updateList.count());
        record.indicateUpdateComplete(_updateList);
    }
    
    
    /**
    * Process messages received from the service
    * @param ric the identifier of this image
    * @param msg A tibrv TibMsg object
    * @param msgEnum MSG_TYPE as an int (-1 if not a Tibmsg field)
    * @param recEnum REC_STATUS as an int (-1 if not a Tibmsg field)
    * @param text ERROR_TEXT as a String - usually null in normal use
    */
    public void processMessage(String ric, TibMsg msg, int msgEnum, int recEnum, String text)
    {
        if (_pservice.traceItemMessages())
            trace(1, "TibRecordMessageParser::processMessage: symbol = " + ric +
                ", MSG_TYPE = " + Tib.MsgTypeString(msgEnum) +
                ", REC_STATUS = " + TibConversions.getRecStatusStr(recEnum) +
                ", text = " +  text);
    
        // Messages are dropped silently for a missing RIC, a missing record, no subscription
        // handle, or an inactive record.
        if (ric == null) return;
        if (_record == null) return;
        if(_subscriptionHandle == null) return;

        if (!_record.active()) return;
    
        if(_pservice.traceData() && msg != null)
        {
            StringWriter sw = new StringWriter();
            msg.Print(new PrintWriter(sw));
            trace(1, sw.toString());
        }
    
        // -1 means the message had no MSG_TYPE field.
        if (msgEnum == -1)
        {
            trace(3, "Received TibMsg without MSG_TYPE field");
            return;
        }
    
        // if this is an image for a pending item, remap the unknown msg_type to a msg_type
        // that can be processed
        if (_pservice.isPending(this))
        {
            // Must run before getMsgAction() so a pending item's first image maps to an action it
            // can process.
            msgEnum = TibConversions.transformInitialMsgType(msgEnum, msg);
        }
    
        // isPending() is checked again below because the item is moved to the cache only on an
        // image (action 0).
        int action = TibConversions.getMsgAction(msgEnum, msg);
    
        // if a pending item, remove from pending and cache it
        if (_pservice.isPending(this) && action == 0)
            _pservice.moveFromQueueToCache(this);
        
        // the service is collecting and periodically reporting statistics
        if (_pservice.traceItemMessages())
            _pservice.countMessage(action);
    
        switch (action)
        {
            case 0:
                if (_pservice._traceMessageRate > 0) _pservice._cacheMessageStats.processMessage(0);
                processItemImage(msg, msgEnum, recEnum, text);
                break;
    
            case 1:
                if (_pservice._traceMessageRate > 0) _pservice._cacheMessageStats.processMessage(1);
                processItemUpdate(msg, msgEnum, recEnum);
                break;
    
            case 2:
                if (_pservice._traceMessageRate > 0) _pservice._cacheMessageStats.processMessage(2);
                processItemStatus(msgEnum, recEnum, text);
                break;
                
            // Unhandled actions return without updating the message statistics.
            default:
                trace(2, "Ignoring message type " + msgEnum + " for item " + ric);
                return;
        }
    }
    
    private void resyncRecord(TibMsg msg, boolean stale, String statusText)
    {
        // Reset before setFields() so the update list holds only the fields carried by this
        // resync.
        _updateList.reinitialize(fullRecord());
    
        setFields(msg, false, false, true);
        
        if (_pservice.traceItemMessages())
            trace(1, "calling record.indicateResync, isStale = " + stale + ", statusText = " + statusText);
        // A view's field definitions are cleared before indicateResync() is called.
        if(isView() && !((RecordViewImpl)_record).fidDefinitions().isEmpty())
            ((RecordViewImpl)_record).clearFidDef();
        fullRecord().indicateResync(stale, statusText);
        if (_pservice.traceItemMessages())
            trace(1, "calling record.indicateResyncComplete, updateList.count = " + _updateList.count());
        fullRecord().indicateResyncComplete(_updateList);
    }

    /**
     * @param msg A Tibrv TibMsg object
     * @param isUpdate true if this message is an update, false if image or resync
     * @param isCorrection true if this message is a correction, false otherwise
     * @param isResync true if this message is a resync, false otherwise
     */
    @SuppressWarnings("deprecation")
	private void setFields(TibMsg msg, boolean isUpdate, boolean isCorrection, boolean isResync)
    {
        // The MF buffer path is used only for source type 2 with a non-empty buffer whose first
        // byte is 0x1c, and only when TibMsg parsing is not forced; everything else goes through
        // TibField iteration.
        if(_pservice.getSourceType() == 2 &&
                msg.GetUnpackedData().length > 0 &&
                msg.GetUnpackedData()[0] == 0x1c && 
                !_pservice.useTibMsgParsing())
        {
            setFromMFBuffer(msg, isUpdate, isCorrection, isResync);
        }
        else
        {
            setFromTibFields(msg, isUpdate, isCorrection, isResync);
        }
    }
    
    /**
     * @param msg A Tibrv TibMsg object
     * @param isUpdate true if this message is an update, false if image or resync
     * @param isCorrection true if this message is a correction, false otherwise
     * @param isResync true if this message is a resync, false otherwise
     */
    @SuppressWarnings("deprecation")
	private void setFromMFBuffer(TibMsg msg, boolean isUpdate, boolean isCorrection, boolean isResync)
    {
        RTField field = null;
        FidDefinition def;
        byte[] buffer = null;
        MFDataElement element = null;
        
        // The same byte buffer is handed to every field, which keeps the offset and length of its
        // own value.
        buffer = msg.GetUnpackedData();
        
        // The parser comes from the service; setMFMessage() loads this buffer before any element
        // is read.
        MFParser parser = _pservice.getMFParser();
        
        parser.setMFMessage(buffer);
        
        // On a header parse error the record is marked stale and no field is changed.
        if (parser.error())
        {
            fullRecord().indicateStale("Parsing error: " + parser.errorText());
            return;
        }
        
        // Record must have fieldlist ID in order to manipulate EnumeratedFields...
        fullRecord().setRecordTemplateNumber(parser.getHeader().getFieldListNumber());
        
        int id = 0;
        int offset = 0;
        int length = 0;
        int enumIndex = 0;
        String enumDisplay = null;

        TibFidDb fidDb = ((TibFidDb) _pservice.fidDb());

        // If we're resyncing, clear the cached fields of the record
        if (isResync && fullRecord() instanceof Sass3RTRecordImplEx)
            ((Sass3RTRecordImplEx)fullRecord()).clearCachedFields();
            
        while (parser.hasMoreElements())
        {
            try
            {
                element = parser.nextElement();
                id = element.getId().intValue();
                
                // use fid to get FID definition
                def = fidDb.fidDef(id);
                
                if(def == null)
                {
                    trace(2, "Cannot map tib field id : " + id);
                    // Unknown FIDs are skipped and the rest of the message is still applied.
                    continue;
                }
                
                length = element.getValue().getLength();
                offset = element.getValue().getOffset();
                
                if (def.type() == 6)
                {
                    //use either the enumeration index or value
                    if (_pservice.expandEnums())
                    {
                     // Get the enumeration index...
                        MFFieldPtr ptr = element.getValue();
                        enumIndex = ptr.intValue();
                        // In this mode the buffer carries the index; -1 masks the field as index 0
                        // with an empty display.
                        if (enumIndex == -1)
                        {
                           // Emit an error and mask this enumeration value
                           Trace.log("",2,"The enumerated value (\ufffd"+ptr.stringValue()+"\ufffd) of FID " + id + 
                                                    " cannot be expanded" );
                           
                           enumIndex = 0;
                           enumDisplay = "";
                        }else
                        {
                           // Get the enumeration display...  
                           enumDisplay = TibMsg.EnumIndex2Value(id, enumIndex );
                        }
                    }
                    else
                    {
                        // enumeration display
                        enumDisplay = element.getValue().stringValue();
                        enumIndex = TibMsg.EnumValue2Index(id, enumDisplay);
                        if (enumIndex == -1)
                        {
                            // EnumValue2Index returns -1 if the enum is not found; fall back to 0.
                            enumIndex = 0;
                        }
                    }

                }
                
                // Updates only touch fields the record already has; a FID first seen in an update
                // is ignored.
                if (isUpdate)
                {
                    // Get current field data
                    if(fullRecord() instanceof Sass3RTRecordImplEx)
                        field = ((Sass3RTRecordImplEx)fullRecord()).getField(def.fid());
                    else
                        field = fullRecord().field(def.fid());
                    
                    if (field != null) // Data and field must exist
                    {
                        _updateList.putField(field);
                        // Ripple is skipped when the service disables it and for corrections, so
                        // the previous value is simply overwritten.
                        if (_pservice._disableFieldRipple || isCorrection)
                        {
                            
                            if (def.type() == 6)
                            {
                                ((RTEnumeratedField)field).setEnumeration(enumIndex, enumDisplay);
                            }
                            else
                            {   
                                field.set(buffer, offset, length);                          
                            }
                        }
                        else  // Perform ripple
                        {   
                            setFieldInfo(field, buffer, offset, length, enumIndex, enumDisplay);                    
                        }
                    }
                } 
                else  // No update
                {
                    // Get current field data from cached fields if this is a resync and we have a cached item
                    if(fullRecord() instanceof Sass3RTRecordImplEx)
                    {
                        // Images and resyncs create missing fields; for this record type each
                        // field is also added to the cached set.
                        field  = ((Sass3RTRecordImplEx)fullRecord()).getField(def.fid());
                        if(field == null)
                        {
                            field = getFieldByDef(def);
                            fullRecord().putField(field);
                        }
                        
                        ((Sass3RTRecordImplEx)fullRecord()).putCachedFields(field);
                    }
                    else
                    {
                        field = fullRecord().field(def.fid());
                        if (field == null)
                        {
                            field = getFieldByDef(def);
                            fullRecord().putField(field);
                        }
                    }
                    
                    // Only resyncs report fields through the update list; a first image does not
                    // use it.
                    if (isResync) _updateList.putField(field);
                    
                    if (def.type() == 6)
                    {
                        ((RTEnumeratedField)field).setEnumeration(enumIndex, enumDisplay);
                    }
                    else
                    {
                        field.set(buffer, offset, length);
                    }
                }
            }
            catch (NoSuchElementException e)
            {
                // Stops at the first bad element; fields already applied from this message stay
                // set.
                fullRecord().indicateStale("Parsing error: " + parser.errorText());
                return;
            }
        }
    }
    
    /**
     * @param msg A Tibrv TibMsg object
     * @param isUpdate true if this message is an update, false if image or resync
     * @param isCorrection true if this message is a correction, false otherwise
     * @param isResync true if this message is a resync, false otherwise
     */
    private void setFromTibFields(TibMsg msg, boolean isUpdate, boolean isCorrection, boolean isResync)
    {
        RTField field = null;
        FidDefinition def;
        // If we're resyncing, clear the cached fields of the record
        if (isResync && fullRecord() instanceof Sass3RTRecordImplEx)
            ((Sass3RTRecordImplEx)fullRecord()).clearCachedFields();
        
        // iterate until the field status reports the end of the message
        for (_tibFld.First(msg); _tibFld.status != 11; _tibFld.Next())
        {
            def = _pservice.fidDb().fidDef(_tibFld.Name());
            try
            {   
                if (def == null)
                {
                    trace(2, "Cannot map tib field : " + _tibFld.Name());
                    continue;
                }
                else
                {
                    String fieldValue;
                    boolean partialField = false;
                    int offset = 0;
                    
                    // With the hint flag on, type 7 values are built by makeIDNReal() from the
                    // field and its definition.
                    if (_tibFld.Type() == 7 && _pservice._applyHint)
                    {
                        // hint enabled: let the conversion build the field value
                        fieldValue = TibConversions.makeIDNReal(_tibFld, def);
                    } else if (_tibFld.Type() == 9) // partial field update
                    {
                        // partial updates to string fields are special cases
                        if (_tibFld.Data() instanceof TibPartial)
                        {
                            TibPartial partial = (TibPartial)_tibFld.Data();
                            int i = 0;
                            // Takes bytes up to the first zero byte or the end of contents.
                            for (i = 0; i < partial.contents.length && partial.contents[i] != 0; ++i)
                                ;
                            
                            // The deprecated constructor turns each byte into a char with high
                            // byte 0. Example: contents {'1','2',0} at offset 5 gives "12" written
                            // from position 5.
                            fieldValue = new String(partial.contents, 0, 0, i);
                            offset = partial.offset;
                            partialField = true;
                        }
                        else
                        {
                            fieldValue = _tibFld.StringData();
                        }
                    } else {
                        fieldValue = _tibFld.StringData();
                        if (_tibFld.Type() == 2 && hasUTF8Marker(fieldValue))
                        {
                            // Drops the three-character marker and keeps the low byte of each
                            // remaining char, which is then decoded as UTF-8.
                            char[] c = fieldValue.toCharArray();
                            final int PREFIX_LEN = 3;
                            byte[] b = new byte[c.length - PREFIX_LEN];
                            for (int i = PREFIX_LEN; i < c.length; ++i)
                            {
                                // keep each byte unchanged so it can then be decoded as UTF8
                                b[i - PREFIX_LEN] = (byte)c[i];
                            }
                            try {
                                fieldValue = new String(b, "UTF-8");
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                // UTF-8 must be supported by every Java platform; if decoding
                                // failed the string would keep its marker.
                                trace(2, "TibRecordMessageParser::setFields(): Error while parsing UTF8 data " + e.getMessage());
                            }
                        }
                    }
                    if(isUpdate)
                    {
                        // Get current field data
                        if(fullRecord() instanceof Sass3RTRecordImplEx)
                            field = ((Sass3RTRecordImplEx)fullRecord()).getField(def.fid());
                        else
                            field = fullRecord().field(def.fid());
                        
                        if(field != null)   // Data and field must exist
                        {
                            _updateList.putField(field);
                            
                            // Partial updates write in place at the offset and bypass both ripple
                            // and correction handling.
                            if (partialField) // Perform partial field update
                                field.set(fieldValue.toCharArray(), offset);
                            else if (_pservice._disableFieldRipple || isCorrection)
                            {   
                                // Enumerated fields get the index first and then the display
                                // characters.
                                if (def.type() == 6)
                                    ((RTEnumeratedField)field).setEnumeratedValue(_tibFld.EnumIndex());
                                field.set(fieldValue.toCharArray());
                            
                            }
                            else // Perform ripple
                            {
                                char[] c = fieldValue.toCharArray();
                                setWithRipple(field, c, c.length, _tibFld.EnumIndex());
                            }
                        } // end if (field != null)
                    } // end if(isUpdate)
                    else //No Update
                    {
                        // Get current field data from cached fields if this is a resync and we have a cached item
                        if(fullRecord() instanceof Sass3RTRecordImplEx)
                        {
                            field  = ((Sass3RTRecordImplEx)fullRecord()).getField(def.fid());
                            if(field == null)
                            {
                                field = getFieldByDef(def);
                                fullRecord().putField(field);
                            }
                            
                            ((Sass3RTRecordImplEx)fullRecord()).putCachedFields(field);
                        }
                        else
                        {
                            field = fullRecord().field(def.fid());
                            if (field == null)
                            {
                                field = getFieldByDef(def);
                                fullRecord().putField(field);
                            }
                        }
                        
                        if (isResync) _updateList.putField(field);
                        
                        if (def.type() == 6)
                        {
                            ((RTEnumeratedField)field).setEnumeratedValue(_tibFld.EnumIndex());
                            field.set(fieldValue.toCharArray());
                        }
                        else
                            field.set(fieldValue.toCharArray());
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Sets subscription handle value
     */
    public void setSubscriptionHandle(Object handle)
    {
        _subscriptionHandle = handle;
    }
    
    /**
     * Sets the field from the buffer and ripples its previous value to the rival field
     * @param field Field to set
     * @param value Buffer holding the update value
     * @param offset Offset of the update value in the buffer
     * @param length Length of the update value
     * @param enumIndex Index of enumeration
     * @param enumDisplay Display value of enumeration
     */
    private void setFieldInfo(RTField field, byte[] value, int offset, int length, int enumIndex, String enumDisplay)
    {
        // Ripple: the field's current value is pushed into its rival before the field is
        // overwritten; reversing that order would lose the old value.
        FidDefinition def = field.rippleDefinition(); 
        if(def != null)
        {            
            RTField rivalField = null;       
            if(fullRecord() instanceof Sass3RTRecordImplEx)
                rivalField = ((Sass3RTRecordImplEx)fullRecord()).getField(def.fid());
            else
                rivalField = fullRecord().field(def .fid());
            
            // When the rival field is missing, rippling stops there, but the field itself is still
            // set.
            if (rivalField != null)
            {
                _updateList.putField(rivalField);
                if(field.type() == 6)
                {           
                    // The rival ripples onward recursively; ripple definitions must form a chain
                    // without cycles, and the recursion ends at a field with no ripple definition.
                    setWithRipple(rivalField, field.storedValue(), field.count(), ((RTEnumeratedField)field).enumeratedValue());
                }
                else
                {
                    setWithRipple(rivalField, field.storedValue(), field.count(), 0);
                }
            }
        }
        
        // enumIndex and enumDisplay are used only for enumerated fields.
        if (field.type() == 6)
            ((RTEnumeratedField)field).setEnumeration(enumIndex, enumDisplay);
        else
            field.set(value, offset, length);
    }
    
    
    /**
     * Sets field value and ripples value to rival field
     * @param field Field to set value on
     * @param value Value of rival field
     * @param length of rival field value
     * @param enumIndex Index of enumeration
     */
    private void setWithRipple(RTField field, char[] value, int length, int enumIndex)
    {
        // Same ripple order as setFieldInfo(), but the new value comes as chars rather than a
        // buffer slice.
        FidDefinition def = field.rippleDefinition(); 
        if(def != null)
        {            
            RTField rivalField = null;       
            if(fullRecord() instanceof Sass3RTRecordImplEx)
                rivalField = ((Sass3RTRecordImplEx)fullRecord()).getField(def.fid());
            else
                rivalField = fullRecord().field(def.fid());
            
            if (rivalField != null)
            {
                _updateList.putField(rivalField);
                if(field.type() == 6)
                {           
                    setWithRipple(rivalField, field.storedValue(), field.count(), ((RTEnumeratedField)field).enumeratedValue());
                }
                else
                {
                    setWithRipple(rivalField, field.storedValue(), field.count(), 0);
                }
            }
        }
        
        if (field.type() == 6)
            ((RTEnumeratedField)field).setEnumeratedValue(enumIndex);
        // length is taken from the caller, e.g. the rival's count() during a ripple.
        field.set(length, value);
    }
    
    /** Get the subscription handle
      * @return Object that represents the subscription
      */
    public Object subscriptionHandle()
    {
        return _subscriptionHandle;
    }
    
    /**
    * Process an initial image for a record that has no data yet
    * @param msg A Tibrv TibMsg object
    * @param stale     true if this is a stale image, false if not stale
    * @param statusText Optional text with result/error
    */
    private void syncRecord(TibMsg msg, boolean stale, String statusText)
    {
        // All flags false: fields are created and set, and the update list is not used.
        setFields(msg, false, false, false);
        
        if (_pservice.traceItemMessages())
            trace(1, "calling record.indicateSync, isStale = " + stale + ", statusText = " + statusText);
        
        fullRecord().indicateSync(stale, statusText);
    }
    
    private void trace(int level, String msg)
    {
        Trace.log(_pservice._instanceId, level, msg);
    }
    
    /**
     * When true, a Not Found or Suspect status first tries retrySector() before being delivered.
     */
    protected   boolean         _retrySector = true;       // reissue request with sector if suspect
    protected   RecordImpl          _record;
    protected   TibProxyRTRecordService     _pservice;
    protected   String          _symbol;
    protected   String		        _subject;        // the item name
    /**
     * Bit i set means sector i has already been requested for this record.
     */
    protected   BitSet          _sectorBitSet;
    // next item to process from the list
    protected   int             _currentSectorIndex;
    protected   int             _bitlen;
    protected   int             _recoveryRetryCount;    // # of retries after recovery
    protected   int             _pendingRetryCount;     // # of retries for pending
    protected   long            _timeStamp;
    protected   Object          _subscriptionHandle;    // Tib Subscriber or equivalent
    protected   TibField        _tibFld = new TibField();
    /**
     * Reused for every message, so it is reinitialized before each update or resync.
     */
    protected   RTFieldUpdateList   _updateList = new RTFieldUpdateList();    
    protected   byte[] _lock;
};
