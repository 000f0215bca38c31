/*
 * Holds one real-time record's state: a fid-sorted field list, a stale flag and status text, and
 * three separate groups of listeners. Full-record clients are counted by _notifier, record views
 * live in _recordViews, and publisher-side RTRecordImplClients live in _pubNotifier. Each indicate
 * method first updates this record's state, then notifies the views through a reused command, then
 * lets the superclass notify its clients. In partial-record mode, the fields kept and the view
 * requested from the event client follow the union of what the views need.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.RTAlphanumericField;
import com.selnono.sfc.realtime.general.RTDateTimeField;
import com.selnono.sfc.realtime.general.RTEnumeratedField;
import com.selnono.sfc.realtime.general.RTField;
import com.selnono.sfc.realtime.general.RTFieldUpdateList;
import com.selnono.sfc.realtime.general.RTIntegerField;
import com.selnono.sfc.realtime.general.RTNumericField;
import com.selnono.sfc.realtime.general.RTPriceField;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordImplClient;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.SnapRecordClient;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;
import com.selnono.utility.Link;
import com.selnono.utility.LinkedList;
import com.selnono.utility.Set;

import java.util.Enumeration;
import java.util.Vector;

public class RTRecordImplEx extends RecordImpl implements RecordImplClient, RTRecordImpl {
    /**
     * Type codes handed to RTRecordImplCmd, whose switch matches on these exact values to pick the
     * publisher callback.
     */
    public static final short HasEventClientCmd = 0;
    public static final short NotHasEventClientCmd = 1;
    public static final short RecordInactiveClientCmd = 2;
    /**
     * Compared with the service's per-group numbers in stale() and text(). An item value wins only
     * while its number is above the group's.
     */
    protected int _itemStatusSeqNo = 1;
    protected int _itemTextSeqNo = 1;
    protected int _sequenceNo = 1;
    /**
     * Holds the fields changed by the current update. It is filled only during the two complete
     * methods and emptied once the superclass has notified its clients.
     */
    protected Vector _updateVector;
    /**
     * Kept in ascending fid order by putField; the binary search in field() depends on that order.
     */
    private Vector _fields;
    private short _dataType;

    /**
     * Record the stale flag and text passed to the latest indicateViewSync, whatever the
     * partial-record mode.
     */
    protected boolean _msgStale;
    protected String _msgText;

    private boolean _hasData;

    protected int _recordTemplateNumber = 0;
    private ClientNotifier _recordViews;
    private ClientNotifierCmd _viewSyncCmd;
    private ClientNotifierCmd _viewResyncCmd;
    private ClientNotifierCmd _viewResyncCompleteCmd;
    private ClientNotifierCmd _viewUpdateTickCmd;
    private ClientNotifierCmd _viewCloseTickCmd;
    private ClientNotifierCmd _viewCorrectionTickCmd;
    private ClientNotifierCmd _viewUpdateCompleteCmd;
    private ClientNotifierCmd _viewStaleCmd;
    private ClientNotifierCmd _viewNotStaleCmd;
    private ClientNotifierCmd _viewInactiveCmd;
    private ClientNotifierCmd _viewInfoCmd;
    private ClientNotifier _pubNotifier;
    private ClientNotifierCmd _pubHasEventClientCmd;
    private ClientNotifierCmd _pubNotHasEventClientCmd;
    private RTRecordImplCmd _pubRecordInactiveClientCmd;
    /**
     * When set, putField applies _forceRMTESValue to every field added afterwards.
     */
    private boolean _forceRMTESConversion;
    private boolean _forceRMTESValue;
    private boolean _requested;
    /**
     * Set when a tick or resync begins and cleared when the matching complete call arrives.
     */
    private boolean _updateCompletePending;
    private boolean _resyncCompletePending;

    private String _symbol;

    /**
     * Selects which group status and text on the service the stale() and text() comparisons use.
     */
    private long _group;
    private RTRecordServiceImplEx _service;

    public RTRecordImplEx(RTRecordServiceImplEx service, String symbol) {
        _service = service;
        _symbol = symbol;
        _updateCompletePending = false;
        _resyncCompletePending = false;

        _updateVector = new Vector(10, 10);

        // Must run before any client or view is added, since the notifiers and commands it creates
        // are used by every add and indicate method.
        initializeCommandsEx();

        _fields = new Vector(100, 50);
    }

    public synchronized void addClient(RTRecordClient client) {
        super.addClient(client);
        // A count of one right after adding marks the first full-record client. The event client,
        // if present, and every publisher client are then told the record has a client.
        if (_notifier.count() == 1) {
            if (hasEventClient()) {
                _eventClient.processHasEventClient(this);
            }
            _pubNotifier.notifyClients(_pubHasEventClientCmd);
        }
    }

    public void dropClient(RTRecordClient client) {
        // Locks the service object rather than this record, so the drop is serialized with other
        // code holding the same service lock.
        synchronized (_service) {
            int cnt = _notifier.count();
            super.dropClient(client);
            int newCnt = _notifier.count();
            // Fires only on the drop of the last full-record client while no views remain.
            // Example: counts 1 then 0 with no views notifies; counts 2 then 1 does not.
            if ((cnt == 1) && (newCnt == 0) && _recordViews.isEmpty()) {
                if (hasEventClient())
                    _eventClient.processNotHasEventClient(this);
                _pubNotifier.notifyClients(_pubNotHasEventClientCmd);
            }
            // In partial-record mode with no full-record client left, the data is marked absent.
            // The event client is then either told nothing is wanted or asked for a view covering
            // what the remaining views need.
            if (_service.partialRecordSupported() && hasEventClient() && !hasFullRecordClient()) {
                _hasData = false;
                if (_recordViews.isEmpty()) {
                    _eventClient.processNotHasEventClient(this);
                } else {
                    // Trims _fields to the remaining views' definitions before the request is
                    // built.
                    updateFields();
                    RecordViewImpl view = updateRequestedView();
                    _eventClient.processHasRecordView(view);
                }
            }

        }
    }

    /**
     * Same first-client logic as the RTRecordClient overload, keyed on _notifier's count.
     */
    public synchronized void addClient(SnapRecordClient client) {
        super.addClient(client);
        if (_notifier.count() == 1) {
            if (hasEventClient()) {
                _eventClient.processHasEventClient(this);
            }
            _pubNotifier.notifyClients(_pubHasEventClientCmd);
        }
    }

    /**
     * Same last-client and partial-record logic as the RTRecordClient overload, under the same
     * service lock.
     */
    public void dropClient(SnapRecordClient client) {
        synchronized (_service) {
            int cnt = _notifier.count();
            super.dropClient(client);
            int newCnt = _notifier.count();
            if ((cnt == 1) && (newCnt == 0) && _recordViews.isEmpty()) {
                if (hasEventClient())
                    _eventClient.processNotHasEventClient(this);
                _pubNotifier.notifyClients(_pubNotHasEventClientCmd);
            }
            if (_service.partialRecordSupported() && hasEventClient() && !hasFullRecordClient()) {
                _hasData = false;
                if (_recordViews.isEmpty()) {
                    _eventClient.processNotHasEventClient(this);
                } else {
                    updateFields();
                    RecordViewImpl view = updateRequestedView();
                    _eventClient.processHasRecordView(view);

                }
            }
        }
    }

    /**
     * Publisher clients are kept in _pubNotifier, so they never count toward hasFullRecordClient.
     */
    public synchronized void addClient(RTRecordImplClient client) {
        _pubNotifier.addClient(client);
    }

    public void dropClient(RTRecordImplClient client) {
        _pubNotifier.dropClient(client);
    }

    public synchronized boolean hasClient(RTRecordImplClient client) {
        return _pubNotifier.hasClient(client);
    }

    /**
     * The inactive command is shared, so its text is overwritten before each notification. Holding
     * the record lock keeps two calls from interleaving the set and the notify.
     */
    public synchronized void pubNotifyInactive(String text) {
        _pubRecordInactiveClientCmd.setText(text);
        _pubNotifier.notifyClients(_pubRecordInactiveClientCmd);
    }

    protected void initializeCommandsEx() {
        _recordViews = new ClientNotifier();
        // Codes 0 to 10 select the view callback inside RecordViewCmd. Each command is built once
        // here and reused for every notification.
        _viewSyncCmd = new RecordViewCmd((short) 0);
        _viewResyncCmd = new RecordViewCmd((short) 1);
        _viewResyncCompleteCmd = new RecordViewCmd((short) 2);
        _viewUpdateTickCmd = new RecordViewCmd((short) 3);
        _viewCloseTickCmd = new RecordViewCmd((short) 4);
        _viewCorrectionTickCmd = new RecordViewCmd((short) 5);
        _viewUpdateCompleteCmd = new RecordViewCmd((short) 6);
        _viewStaleCmd = new RecordViewCmd((short) 7);
        _viewNotStaleCmd = new RecordViewCmd((short) 8);
        _viewInactiveCmd = new RecordViewCmd((short) 9);
        _viewInfoCmd = new RecordViewCmd((short) 10);

        _pubNotifier = new ClientNotifier();
        _pubHasEventClientCmd = new RTRecordImplCmd(this, HasEventClientCmd);
        _pubNotHasEventClientCmd = new RTRecordImplCmd(this, NotHasEventClientCmd);
        _pubRecordInactiveClientCmd = new RTRecordImplCmd(this, RecordInactiveClientCmd);

    }

    public synchronized boolean hasData() {
        return _hasData;
    }

    /**
     * True when _notifier has any client at all.
     */
    public boolean hasFullRecordClient() {
        return (_notifier.count() == 0) ? false : true;
    }

    public boolean hasInterestedClient() {
        return hasFullRecordClient();
    }

    public int getRecordPubClientCount() {
        return _notifier.count();
    }

    public boolean updateCompletePending() {
        return _updateCompletePending;
    }

    public boolean resyncCompletePending() {
        return _resyncCompletePending;
    }

    public void addRecordView(RecordViewImpl view) {
        view.setClient(this);
        _recordViews.addClient(view);

        // A view that already has data is just marked Ready. Otherwise, with no full-record
        // client, an event client and an active view, a request is sent. When this is the only
        // view, the request is this view itself.
        if (view.hasData())
            view.setText("Ready");
        else if (!hasFullRecordClient() && hasEventClient() && view.active()) {
            RecordViewImpl newView = updateRequestedView();
            _eventClient.processHasRecordView(newView);
        }

    }

    public void removeRecordView(RecordViewImpl view) {
        _recordViews.dropClient(view);
    }

    public Enumeration recordViews() {

        return _recordViews.elements();

    }
    
    /**
     * Gathers every view's field definitions into one set, drops from _fields any field not in it,
     * and returns the set. Each next link is read before the current view is used. Locks are taken
     * in the order this record, then _recordViews.
     */
    protected synchronized Set updateFields() {
        Set fidDefSet = new Set();

        synchronized (_recordViews) {

            Link viewLink, viewNextLink;
            LinkedList views = _recordViews.list();
            viewLink = views.first();
            while (viewLink != null) {
                viewNextLink = views.next(viewLink);
                RecordViewImpl view = (RecordViewImpl) viewLink.object();
                fidDefSet.addAll(view.fidDefinitions());
                viewLink = viewNextLink;
            }
        }

        keepFidDefinitions(fidDefSet);
        return fidDefSet;
    }

    public RecordViewImpl updateRequestedView() {
        RecordViewImpl view;
        synchronized (_recordViews) {
            // A single view is returned as it is. Otherwise a new view is built over the union of
            // every view's known and unknown fids. With no views, that fid set is empty.
            if (_recordViews.count() == 1) {
                view = (RecordViewImpl) _recordViews.list().firstElement();
            } else {

                Set fidSet = new Set();
                Link viewLink, viewNextLink;
                LinkedList views = _recordViews.list();
                viewLink = views.first();
                while (viewLink != null) {
                    viewNextLink = views.next(viewLink);
                    view = (RecordViewImpl) viewLink.object();
                    fidSet.addAll(view.fids());
                    fidSet.addAll(view.unknownFids());
                    viewLink = viewNextLink;
                }

                view = new RecordViewImpl(this, fidSet);
            }
        }
        return view;
    }

    protected void keepFidDefinitions(Set fidDefSet) {
        // An empty set clears _fields, so the copy loop below keeps nothing.
        if (fidDefSet.isEmpty()) {
            _fields.removeAllElements();
        }
        // Capacity is at least 100 and grows by 10. Kept fields are copied in sequence, so the fid
        // order survives.
        Vector newVector = new Vector(Math.max(fidDefSet.size(), 100), 10);
        RTField field = null;
        int count = _fields.size();
        for (int k = 0; k < count; k++) {
            field = (RTField) _fields.elementAt(k);
            if (fidDefSet.contains(field.fidDefinition())) {
                newVector.addElement(field);
            }

        }

        _fields = newVector;

    }


    public synchronized Enumeration elements() {
        return _fields.elements();
    }

    protected synchronized RTField iTh(int i) {
        // Index is one-based: iTh(1) returns the first field.
        return (RTField) _fields.elementAt(i - 1);
    }

    /**
     * Binary search over the fid-sorted list, returning null when the fid is absent or the list is
     * empty. Example: fids 2, 5, 9 and target 9; middle 1 holds 5, so lower becomes 2, and middle
     * 2 holds 9, which is returned.
     */
    public synchronized RTField field(int fid) {
        RTField f = null;

        int lowerBound = 0;
        int upperBound = _fields.size() - 1;
        while (lowerBound <= upperBound) {
            int middle = (lowerBound + upperBound) / 2;
            f = (RTField) _fields.elementAt(middle);
            int fidMiddle = f.fid();
            if (fid < fidMiddle)
                upperBound = middle - 1;
            else if (fid > fidMiddle)
                lowerBound = middle + 1;
            else
                return f;
        }
        return null;
    }

    public synchronized RTField fieldByName(String name) {
        RTField f = null;
        RTField field;
        int count = _fields.size();
        // Linear scan that stops at the first name match in fid order, or returns null.
        for (int k = 0; k < count && f == null; k++) {
            field = (RTField) _fields.elementAt(k);
            if (field.name().equals(name)) {
                f = field;

            }
        }
        return f;
    }

    /**
     * The typed accessors return null for an absent field and throw ClassCastException when the
     * field has another type.
     */
    public synchronized RTAlphanumericField alphanumeric(int fid) {
        RTField f = field(fid);
        return (RTAlphanumericField) f;
    }

    public synchronized RTAlphanumericField alphanumericByName(String name) {
        RTField f = fieldByName(name);
        return (RTAlphanumericField) f;
    }

    public synchronized RTDateTimeField date(int fid) {
        RTField f = field(fid);
        return (RTDateTimeField) f;
    }

    public synchronized RTDateTimeField dateByName(String name) {
        RTField f = fieldByName(name);
        return (RTDateTimeField) f;
    }

    public synchronized RTEnumeratedField enumerated(int fid) {
        RTField f = field(fid);
        return (RTEnumeratedField) f;
    }

    public synchronized RTEnumeratedField enumeratedByName(String name) {
        RTField f = fieldByName(name);
        return (RTEnumeratedField) f;
    }

    public synchronized RTIntegerField integer(int fid) {
        RTField f = field(fid);
        return (RTIntegerField) f;
    }

    public synchronized RTIntegerField integerByName(String name) {
        RTField f = fieldByName(name);
        return (RTIntegerField) f;
    }

    public synchronized RTNumericField numeric(int fid) {
        RTField f = field(fid);
        return (RTNumericField) f;
    }

    public synchronized RTNumericField numericByName(String name) {
        RTField f = fieldByName(name);
        return (RTNumericField) f;
    }

    public synchronized RTPriceField price(int fid) {
        RTField f = field(fid);
        return (RTPriceField) f;
    }

    public synchronized RTPriceField priceByName(String name) {
        RTField f = fieldByName(name);
        return (RTPriceField) f;
    }

    public synchronized boolean hasField(int fid) {
        return (field(fid) != null) ? true : false;
    }

    public synchronized boolean hasFieldByName(String name) {
        return (fieldByName(name) != null) ? true : false;
    }

    public boolean hasRecordView() {
        return (_recordViews.isEmpty()) ? false : true;
    }

    public boolean hasRecordView(RecordViewImpl view) {
        return _recordViews.hasClient(view);
    }

    public synchronized void indicateUpdateTick() {
        // Each tick marks an update complete as pending, then notifies views before the superclass
        // clients.
        _updateCompletePending = true;
        _recordViews.notifyClients(_viewUpdateTickCmd);
        super.indicateUpdateTick();

    }

    public synchronized void indicateCloseTick() {
        _updateCompletePending = true;
        _recordViews.notifyClients(_viewCloseTickCmd);
        super.indicateCloseTick();
    }

    public synchronized void indicateCorrectionTick() {
        _updateCompletePending = true;
        _recordViews.notifyClients(_viewCorrectionTickCmd);
        super.indicateCorrectionTick();
    }

    public synchronized void indicateUpdateComplete(RTFieldUpdateList upd) {
        _updateCompletePending = false;
        RTField field;
        Vector vec = upd.vector();
        int count = vec.size();
        // Each changed field is flagged and collected so listeners can read the change set through
        // updatedElements during the notifications below.
        for (int k = 0; k < count; k++) {
            field = (RTField) vec.elementAt(k);
            field.indicateFieldUpdated();

            _updateVector.addElement(field);
        }

        _recordViews.notifyClients(_viewUpdateCompleteCmd);
        super.indicateUpdateComplete();

        // Emptied after notifying, so the change set is non-empty only during this call.
        _updateVector.removeAllElements();
    }

    public synchronized void indicateResync(boolean stale, String text) {
        // Stale flag and text are set before notifying so views and clients read the new values.
        _resyncCompletePending = true;
        setStale(stale);
        setText(text);
        _recordViews.notifyClients(_viewResyncCmd);
        super.indicateResync();

    }

    public synchronized void indicateResyncComplete(RTFieldUpdateList upd) {
        _resyncCompletePending = false;
        RTField field;
        Vector vec = upd.vector();
        int count = vec.size();
        for (int k = 0; k < count; k++) {
            field = (RTField) vec.elementAt(k);
            field.indicateFieldUpdated();

            _updateVector.addElement(field);
        }

        _recordViews.notifyClients(_viewResyncCompleteCmd);
        super.indicateResyncComplete();

        _updateVector.removeAllElements();
    }

    public synchronized void indicateSync(boolean stale, String text) {
        // Marks data present, then notifies full-record clients through the superclass before the
        // views.
        _hasData = true;
        setStale(stale);
        setText(text);
        super.indicateSync();
        indicateViewSync(stale, text);
    }

    /**
     * Runs without the record lock. In partial-record mode it leaves _hasData and the stale flag
     * untouched and changes only the text and message fields.
     */
    public void indicateViewSync(boolean stale, String text) {
        if (!_service.partialRecordSupported())
        {
            _hasData = true;
            setStale(stale);
        }
        _msgStale = stale;
        setText(text);
        _msgText = text;
        _recordViews.notifyClients(_viewSyncCmd);
    }

    public synchronized void indicateInactive(String text) {
        setText(text);
        setInactive();
        _recordViews.notifyClients(_viewInactiveCmd);
        super.indicateInactive();
    }

    public synchronized void indicateNotStale(String text) { 

        // Views always see the new text. Without data the old text is put back through setText,
        // which also renews the item text sequence number, and the superclass is not told.
        String currentText = _text;
        setText(text);
        _recordViews.notifyClients(_viewNotStaleCmd);
        if (hasData()) {
            setStale(false);
            super.indicateNotStale();
        } else
            setText(currentText);
    }

    public synchronized void indicateStale(String text) {
        setText(text);
        _recordViews.notifyClients(_viewStaleCmd);
        // A record already stale, by item or group, sends its clients an info notice for the new
        // text instead of a second stale notice.
        if (stale()) {
            super.indicateInfo();
        } else {
            setStale(true);
            super.indicateStale();
        }
    }

    public synchronized void indicateInfo(String text) {
        setText(text);
        _recordViews.notifyClients(_viewInfoCmd);
        super.indicateInfo();
    }

    // The item's own text wins only if it was set after the group's latest text
    public synchronized String text() {
        // Example: group text number 4 and item number 5 return the item text; once the group
        // number reaches 5, the group text wins.
        return (_itemTextSeqNo > _service.groupTextSeqNo(_group)) ? _text : _service
                .groupText(_group);
    }

    public synchronized boolean stale() {
        return _itemStatusSeqNo > _service.groupStatusSeqNo(_group) ? _stale : _service
                .groupStale(_group);

    }

    public synchronized void setStale(boolean stale) {
        _stale = stale;
        // One past the group's current number makes the item value win until the group number is
        // advanced.
        _itemStatusSeqNo = _service.groupStatusSeqNo(_group) + 1;
    }

    public synchronized void setText(String text) {
        _text = text;
        _itemTextSeqNo = _service.groupTextSeqNo(_group) + 1;

    }

    public void setRecordTemplateNumber(int recTemplNo) {
        _recordTemplateNumber = recTemplNo;
    }

    public void processHasEventClient(RecordImpl rec) {
    }

    public void processHasRecordView(RecordViewImpl recView) {
    }

    public void processNotHasEventClient(RecordImpl rec) {
        // Receives a view that is leaving. The view is detached and marked stale and inactive
        // first. The event client, if any, is then updated.
        RecordViewImpl recView = (RecordViewImpl) rec;
        _recordViews.dropClient((RecordViewImpl) rec);
        recView.unsetClient();
        recView.setStale(true);
        recView.setInactive();
        if (_eventClient == null)
            return;

        // With no full-record client and no views left, the event client is told nothing is
        // wanted.
        if (!hasFullRecordClient()&& _recordViews.isEmpty()) {
            _eventClient.processNotHasEventClient(this);
        } else if (_service.partialRecordSupported()) {

            if (hasFullRecordClient())
                return;

            if (_recordViews.isEmpty()) {
                _eventClient.processNotHasEventClient(this);
            } else {
                Set fidSet = updateFields();
                // When the remaining views still need every field definition of the leaving view,
                // the request is unchanged and nothing is sent.
                if (fidSet.containsAll(recView.fidDefinitions()))
                    return;
                RecordViewImpl view = updateRequestedView();
                _eventClient.processHasRecordView(view);
            }
        }
    }

    public synchronized void putField(RTField f) {
        if (_forceRMTESConversion)
            f.setRMTESConversion(_forceRMTESValue);

        // Note: _fields is already sorted

        boolean isInserted = false;
        // Inserts before the first field with a larger fid; an equal fid lands after the existing
        // one. Example: fids 3, 7 and a new 5 go at index 1.
        for (int k = 0; k < _fields.size(); k++) {
            RTField field = (RTField) _fields.elementAt(k);
            if (field.fid() > f.fid()) {
                _fields.insertElementAt(f, k);
                isInserted = true;

                break;
            }
        }

        if (isInserted == false) {
            _fields.addElement(f);
        }
    }

    public RTRecordServiceImplEx serviceEx() {
        return _service;
    }

    public RTRecordServiceImpl service() {
        return _service;
    }

    public String symbol() {
        return _symbol;
    }

    public short dataType() {
        return _dataType;
    }

    public void setDataType(short dataType1) {
        _dataType = dataType1;
    }

    public synchronized Enumeration updatedElements() {
        return _updateVector.elements();
    }

    protected synchronized Vector updateList() {
        return _updateVector;
    }

    public synchronized int count() {
        return _fields.size();
    }

    public String getServiceName() {
        return _service.name();
    }

    public boolean isSnapshot() {
        return _service.isSnapshot();
    }

    public synchronized long group() {
        return _group;
    }

    public synchronized void setGroup(long group)
    {
        _group = group;
    }

    public boolean msgStale() {
        return _msgStale;
    }

    public String msgText() {
        return _msgText;
    }

    public int sequenceNo() {
        return _sequenceNo;
    }

    public Set aggregateNotStaleView() {
        // Union of the fids of each view that is not stale; stale views add nothing.
        Set fids = new Set();
        Set viewFids;
        synchronized (_recordViews) {

            Link viewLink, viewNextLink;
            LinkedList views = _recordViews.list();
            viewLink = views.first();
            while (viewLink != null) {
                viewNextLink = views.next(viewLink);
                RecordViewImpl view = (RecordViewImpl) viewLink.object();
                if (!view.stale()) {
                    viewFids = view.fids();
                    fids.addAll(viewFids);
                }
                viewLink = viewNextLink;
            }
        }
        return fids;
    }

    public void setRMTESConversion(boolean f) {
        // Affects only fields already present; forceRMTESConversion covers fields added later.
        Enumeration e = elements();
        RTField field;
        while (e.hasMoreElements()) {
            field = (RTField) e.nextElement();
            field.setRMTESConversion(f);
        }
    }

    protected void forceRMTESConversion(boolean f) {
        // Once set, the force flag stays on, and only its value can change.
        _forceRMTESConversion = true;
        _forceRMTESValue = f;
    }

    public boolean isRequested() {
        return _requested;
    }

    public void setRequested(boolean b) {
        _requested = b;
    }

	@Override
	public int recordTemplateNumber() {
		return _recordTemplateNumber;
	}

}
