package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.chains.ServiceDefinedChain;
import com.selnono.sfc.realtime.chains.ServiceDefinedChainView;
import com.selnono.sfc.realtime.chains.general.RecordChain;
import com.selnono.sfc.realtime.chains.general.RecordChainClient;
import com.selnono.sfc.realtime.chains.general.RecordChainView;
import com.selnono.sfc.realtime.chains.general.RecordChainViewClient;
import com.selnono.sfc.realtime.general.FidDb;
import com.selnono.sfc.realtime.general.RTRecord;
import com.selnono.sfc.realtime.general.RTRecordClient;
import com.selnono.sfc.realtime.general.RTRecordImpl;
import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServiceClient;
import com.selnono.sfc.realtime.general.RTRecordServiceImpl;
import com.selnono.sfc.realtime.general.RTRecordServiceImplClient;
import com.selnono.sfc.realtime.general.RTRecordServiceImplInteractiveClient;
import com.selnono.sfc.realtime.general.SnapRecordClient;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/** RTRecordServiceImpl is the Service object backing the RTRecord interface.
  * It provides the provider side interface to that is used by Realtime data providers.
  * By providing this interface the provider objects can insert append or
  * update Realtime Records in the cache.
  * <p>
  * @see com.selnono.sfc.realtime.general.RTRecordServiceImplClient
  * @see com.selnono.sfc.realtime.general.RTRecordServiceImpl
  * @see com.selnono.sfc.realtime.general.RTRecord
  * @see com.selnono.sfc.realtime.general.SnapRecord
  */
public class RTRecordServiceImplEx extends RTRecordService implements RTRecordServiceImpl{
	/**
	 * A new service starts active, not stale, with text "Not Initialized" and no data provider.
	 */
	public RTRecordServiceImplEx(String name){
		_name = name;
		_active = true;
		_text = "Not Initialized";
		_records = new Hashtable(50);
		_groups = new Hashtable();
		_groupState = new GroupState();
		// Creates the notifiers, so it must run before any addClient call. It is called from the
		// constructor, so an override runs before a subclass's own fields are set.
		initializeCommands();
		_recordClientLock = new Object();
		_partialRecordSupported = true;
	}

	public String name(){
		return _name;
	}

	public synchronized String text(){
		return _text;
	}
	
	public synchronized int count(){
		return _records.size();
	}

	protected Object recordClientLock(){
		return _recordClientLock;
	}

	public boolean isSnapshot(){
		return false;
	}
	
	public synchronized boolean stale(){
		return _stale;
	}
	
	public synchronized boolean active(){
		return _active;
	}

	protected synchronized void setInactive(){
		_active = false;
	}

	protected synchronized void setNotStale(){
		_stale = false;
	}

	protected synchronized void setStale(){
		_stale = true;
	}

	protected synchronized void setText(String text){
		_text = text;
	}
	
	/**	Add a client to this object's list of RTRecordServiceClients.
	 *	<p>
	 *	@param client The object implementing the RTRecordServiceClient interface
	 *	who's processServiceInactive, processServiceInfo, processServiceStale, processServiceSync and will be the
	 *	objects called when those methods are invoked for this object.
	 */
	public synchronized void addClient(RTRecordServiceClient client){
		_notifier.addClient(client);
	}
	
	/**	Remove a client from this object's list of RTRecordServiceClients.  
	*	<p>
	*	@param client The object implementing the 
	*	RTRecordServiceClient interface to be removed.
	*	Note that the method used here is ==.  If the same object 
	*	was used to call addClient then this will work as expected.
	*/
	public synchronized void dropClient(RTRecordServiceClient client){
		_notifier.dropClient(client);
	}
	
	/**	Determines if a given client is on this object's list of RTRecordServiceClients.
	*	<p>
	*	@param client The object implementing the RTRecordServiceClient interface
	*	to be checked.
	*	@return True if the client is found to be in the list,
	*	else false.
	*/
	public synchronized boolean hasClient(RTRecordServiceClient client){
		return _notifier.hasClient(client);
	}
	
	public synchronized void setClient(RecordImplClient client){
		_dataProvider = client;
	}
	
	public synchronized void unsetClient(){
		_dataProvider = null;
	}
	
	public synchronized void	addClient(RTRecordServiceImplClient client){
		_pubNotifier.addClient(client);
	}
	
	public void dropClient(RTRecordServiceImplClient client){
		_pubNotifier.dropClient(client);
	}
	
	public synchronized boolean hasClient(RTRecordServiceImplClient client){
		return _pubNotifier.hasClient(client);
	}
	
	public synchronized void	addClient(RTRecordServiceImplInteractiveClient client){
		_interactivePubNotifier.addClient(client);
	}
	
	public void dropClient(RTRecordServiceImplInteractiveClient client){
		_interactivePubNotifier.dropClient(client);
	}
	
	public synchronized boolean hasClient(RTRecordServiceImplInteractiveClient client){
		return _interactivePubNotifier.hasClient(client);
	}
	
	/* Initialize all of the command objects.	*/
	protected void initializeCommands(){
		_notifier = new ClientNotifier();
		_serviceInfoCmd = new RTRecordServiceCmd(this, InfoCmd);
		_serviceSyncCmd = new RTRecordServiceCmd(this, SyncCmd);
		_serviceStaleCmd = new RTRecordServiceCmd(this, StaleCmd);
		_serviceInactiveCmd = new RTRecordServiceCmd(this, InactiveCmd);

		_pubNotifier = new ClientNotifier();
		_interactivePubNotifier = new ClientNotifier();
		_pubServiceInitializedCmd = new RTRecordServiceImplCmd(this, ServiceInitialized);	
		_pubServiceInactiveCmd = new RTRecordServiceImplCmd(this, ServiceInactive);			
		_pubServiceInfoCmd = new RTRecordServiceImplCmd(this, ServiceInfo);					
		_interactivePubNewRecordImplCmd = new RTRecordServiceImplInteractiveCmd(this, NewRecordImpl);	
		_interactivePubInsertRequestCmd = new RTRecordServiceImplInteractiveCmd(this, InsertRequest);	
	}

	public void pubNotifyInitialized(){
		_pubNotifier.notifyClients(_pubServiceInitializedCmd);
	}
	
	/**
	 * The command object is shared and reused; its text is replaced before each notification.
	 */
	public void pubNotifyInactive(String text){
		synchronized (_pubServiceInactiveCmd){
			_pubServiceInactiveCmd.setText(text);
			_pubNotifier.notifyClients(_pubServiceInactiveCmd);
		}
	}
	
	public void pubNotifyInfo(String text){
		synchronized (_pubServiceInfoCmd){
			_pubServiceInfoCmd.setText(text);
			_pubNotifier.notifyClients(_pubServiceInfoCmd);
		}
	}
	
	/**	Method for easy access to RTRecords backed by this object.  
	*	<p>
	*	@param symbol The symbol of the RTRecord to be returned.  
	*	@return a reference to an RTRecord object if it exists, else null.
	*/
	public synchronized RTRecordImplEx rtRecordImplEx(String symbol){
		return (RTRecordImplEx) _records.get(symbol);
	}

	public synchronized RTRecordImpl rtRecordImpl(String symbol){
		return (RTRecordImpl) _records.get(symbol);
	}

	/**	Returns a enumeration over the RTRecord elements in this cache.
	 *	@return An enumeration of the RTRecord objects in the cache.
	 */
	public synchronized Enumeration elements(){
		return _records.elements();
	}	

	/**	Returns a enumeration over a clone of the elements in this cache.
	 *	@return An enumeration of a copy of the RTRecord objects in the cache.
	 */
	public synchronized Enumeration cloneElements(){
		// Hashtable.clone is shallow: the records are shared, but later puts and removes do not
		// show in this enumeration.
		return ((Hashtable)_records.clone()).elements();
	}
	
	/**
	 * Live view backed by the table; later cache changes show through it.
	 */
	public synchronized Collection values(){
		return	_records.values();
	}
	
	public synchronized Set keySet(){
		return	_records.keySet();
	}

	/**	Method that provides access to RTRecords cache.
	*	If symbol="" then an empty, inactive, nonexistent record named "" 
	*	is returned.  Otherwise, if an RTRecordImpl	under the symbol variable exists, 
	*	it is returned.  If none exists then a new RTRecordImpl is created 
	*	using the given symbol, and returned.
	*	<p>
	*	@param symbol The symbol of the RTRecordImpl to be returned.  
	*	@return a reference to an RTRecord object within the cache.
	*/
	public synchronized RTRecord rtRecord(String symbol){
		// A null symbol is treated as "". The "" record is cached like any other and is marked
		// inactive with "Invalid ric" on every call.
		RTRecordImplEx record = null;
		if (symbol == null) symbol = "";
		record = rtRecordImplEx(symbol);
		if (record == null) record = (RTRecordImplEx) newRTRecordImplEx(symbol);
		if (symbol.equals("")){
			record.setText("Invalid ric");
			record.setInactive();
		}
		return record;
	}

	/**	Method that provides access to RTRecords cache.
	*	If symbol="" then an empty, inactive, nonexistent record named "" 
	*	is returned.  Otherwise, if an RTRecordImpl	under the symbol variable exists, 
	*	it is returned.  If none exists then a new RTRecordImpl is created 
	*	using the given symbol, and returned.
	*	<p>
	*	@param symbol The symbol of the RTRecordImpl to be returned.  
	*	@param rmtesConversionFlag Overrides client-level conversion
	*	@return a reference to an RTRecord object within the cache.
	*/
	public synchronized RTRecord rtRecord(String symbol, boolean rmtesConversionFlag){
		RTRecordImplEx record = null;
		if (symbol == null) symbol = "";
		
		record = rtRecordImplEx(symbol);
		if (record == null){
			record = (RTRecordImplEx) newRTRecordImplEx(symbol);
			// The flag applies only to a record created here; a record already cached keeps its
			// conversion setting.
			record.forceRMTESConversion(rmtesConversionFlag);
		}

		if (symbol.equals("")){
			record.setText("Invalid ric");
			record.setInactive();
		}
		return record;
	}

	/**	Convenience method that forwards to rtRecord(symbol).
	*	<p>
	*	@param symbol The symbol of the RTRecordImpl to be returned.  
	*	@param client An RTRecordClient being added by the caller.
	*	@return a reference to an RTRecord object within the cache.
	*/
	public synchronized RTRecord rtRecord(String symbol, RTRecordClient client){
		// isSnapshot is false in this class, so these realtime overloads pass and the
		// SnapRecordClient overloads always throw unless a subclass overrides isSnapshot.
		if (isSnapshot()){
			throw new InvalidStreamTypeException("Cannot add realtime record client while operating in snapshot mode");
		}
		
		RTRecord record = rtRecord(symbol);
		record.addClient(client);
		return record;
	}
	
	/**	Convenience method that forwards to rtRecord(symbol).
	*	<p>
	*	@param symbol The symbol of the RTRecordImpl to be returned.  
	*	@param client a SnapRecordClient being added by the caller.
	*	@return a reference to an RTRecord object within the cache.
	*/
	public synchronized RTRecord rtRecord(String symbol, SnapRecordClient client){
		if (!isSnapshot()){
			throw new InvalidStreamTypeException("Cannot add snapshot record client while operating in realtime mode");
		}
		
		RTRecord record = rtRecord(symbol);
		record.addClient(client);
		return record;
	}
	
	public synchronized RecordChain recordChain(String symbol){
		return new ServiceDefinedChain(symbol, this);
	}
	
	public synchronized RecordChain recordChain(String symbol, RecordChainClient client){
		return new ServiceDefinedChain(symbol, this, client);
	}
	
	public synchronized RecordChain recordChain(String symbol, RecordChainClient client, int bitSeed){
		return new ServiceDefinedChain(symbol, this, client, bitSeed);
	}
	
	public synchronized RecordChainView recordChainView(String symbol){
		return new ServiceDefinedChainView(symbol, this);
	}
	
	public synchronized RecordChainView recordChainView(String symbol, RecordChainViewClient client){
		return new ServiceDefinedChainView(symbol, this, client);
	}
	
	public synchronized RecordChainView recordChainView(String symbol, RecordChainViewClient client, int bitSeed){
		return new ServiceDefinedChainView(symbol, this, client, bitSeed);
	}
	
	/**	Convenience method that forwards to rtRecord(symbol).
	*	<p>
	*	@param symbol The symbol of the RTRecordImpl to be returned.  
	*	@param fieldIds an array of integers that specifies the fields behind the RTRecord
	* returned.
	*	@return a reference to an RTRecord object within the cache.
	*/
	public synchronized RTRecord rtRecord(String symbol, int[] fieldIds){
		// The view wraps the cached parent record, which is created if absent; the view is
		// registered with the parent in recordViewInit.
		RTRecordImplEx parent = (RTRecordImplEx) rtRecord(symbol);
		RecordViewImpl rtRecord = new RecordViewImpl(parent, fieldIds);
    recordViewInit(parent, rtRecord);
		return rtRecord;
	}
	
	/**	Convenience method that forwards to rtRecord(symbol).
	*	<p>
	* An RTRecordClient will be attached to receive field level updates
	* associated with the returned data service object.
	*	@param symbol The symbol of the RTRecordImpl to be returned.  
	*	@param fieldIds an array of integers that specifies the fields behind the RTRecord
	* returned.
	*	@return a reference to an RTRecord or SnapRecord implementation object within the cache.
	*/
	public synchronized RTRecord rtRecord(String symbol, int[] fieldIds, RTRecordClient client){
		if (isSnapshot()){
			throw new InvalidStreamTypeException("Cannot add realtime record client while operating in snapshot mode");
		}
		
		RTRecordImplEx parent = (RTRecordImplEx) rtRecord(symbol);
		RecordViewImpl rtRecord = new RecordViewImpl(parent, fieldIds);
    recordViewInit(parent, rtRecord, client);
		return rtRecord;
	}
	
	/**	Convenience method that forwards to rtRecord(symbol).
	*	<p>
	* A SnapRecordClient will be attached to receive field level updates
	* associated with the returned data service object.
	*	@param symbol The symbol of the RTRecordImpl to be returned.  
	*	@param fieldIds an array of integers that specifies the fields behind the SnapRecord
	* returned.
	*	@return a reference to a SnapRecord or SnapRecord implementation object within the cache.
	*/
	public synchronized RTRecord rtRecord(String symbol, int[] fieldIds, SnapRecordClient client){
		if (!isSnapshot()){
			throw new InvalidStreamTypeException("Cannot add snapshot record client while operating in realtime mode");
		}
		RTRecordImplEx parent = (RTRecordImplEx) rtRecord(symbol);
		RecordViewImpl rtRecord = new RecordViewImpl(parent, fieldIds);
    recordViewInit(parent, rtRecord, client);
		return rtRecord;
	}
	
	/** Convenience method that forwards to rtRecord(symbol) and builds
   *	a view over the named fields.
	*	<p>
	*	@param symbol The symbol of the RTRecordImpl to be returned.  
	*	@param fieldNames an array of Strings that is an equivalent representation to the fieldIds array.
	*	@return a reference to an RTRecord or SnapRecord implementation object within the cache.
	*/
	public synchronized RTRecord rtRecord(String symbol, String[] fieldNames){
		RTRecordImplEx parent = (RTRecordImplEx) rtRecord(symbol); 
		RecordViewImpl rtRecord = new RecordViewImpl(parent, fieldNames);
    recordViewInit(parent, rtRecord);
		return rtRecord;
	}

  /** Convenience method that forwards to rtRecord(symbol) and builds
   *	a view over the named fields.
	*	<p>
	* An RTRecordClient will be attached to receive field level updates
	* associated with the returned data service object.
	*	@param symbol The symbol of the RTRecordImpl to be returned.  
	*	@param fieldNames an array of Strings that is an equivalent representation to the fieldIds array.
	*	@return a reference to an RTRecord implementation object within the cache.
	*/
	public synchronized RTRecord rtRecord(String symbol, String[] fieldNames, RTRecordClient client){
		if (isSnapshot()){
			throw new InvalidStreamTypeException("Cannot add realtime record client while operating in snapshot mode");
		}
		RTRecordImplEx parent = (RTRecordImplEx) rtRecord(symbol); 
		RecordViewImpl rtRecord = new RecordViewImpl(parent, fieldNames);
    recordViewInit(parent, rtRecord, client);
		return rtRecord;
	}

  /** Convenience method that forwards to rtRecord(symbol) and builds
   *	a view over the named fields.
	*	<p>
	* A SnapRecordClient will be attached to receive field level updates
	* associated with the returned data service object.
	*	@param symbol The symbol of the RTRecordImpl to be returned.  
	*	@param fieldNames an array of Strings that is an equivalent representation to the fieldIds array.
	*	@return a reference to a RT or SnapRecord implementation object within the cache.
	*/
	public synchronized RTRecord rtRecord(String symbol, String[] fieldNames, SnapRecordClient client){
		if (!isSnapshot()){
			throw new InvalidStreamTypeException("Cannot add snapshot record client while operating in realtime mode");
		}
		RTRecordImplEx parent = (RTRecordImplEx) rtRecord(symbol); 
		RecordViewImpl rtRecord = new RecordViewImpl(parent, fieldNames);
    recordViewInit(parent, rtRecord, client);
		return rtRecord;
	}

	protected void recordViewInit(RTRecordImplEx parent, RecordViewImpl rtRecord, RTRecordClient client){
		// A null client is allowed and simply not attached. Attaching first means the client is
		// already registered when the checks below run.
		if (client != null) rtRecord.addClient(client);
    recordViewInit(parent, rtRecord);
	}

	protected void recordViewInit(RTRecordImplEx parent, RecordViewImpl rtRecord, SnapRecordClient client){
		if (client != null) rtRecord.addClient(client);
    recordViewInit(parent, rtRecord);
	}

	/**
	 * Callers hold the service lock, so _dataProvider is read under it. An empty symbol or empty
	 * field view leaves the view inactive, but it is still added to the parent.
	 */
	protected void recordViewInit(RTRecordImplEx parent, RecordViewImpl rtRecord){
		if (rtRecord.symbol().equals("") || rtRecord.fieldView().isEmpty()){
			rtRecord.setText("Invalid RIC or empty field view");
			rtRecord.setInactive();
		}

		if (_dataProvider == null){
			rtRecord.indicateInfo("Item not available.");
		}
		parent.addRecordView(rtRecord);
	}

	/**	Determines whether a record with the given symbol is in the cache.
	 */
	public synchronized boolean hasRTRecordImpl(String symbol){
		return _records.containsKey(symbol);
	}
	
	/**	Creates a new record for the given symbol and adds it to the cache.
	 */
	public synchronized RTRecordImpl newRTRecordImpl(String symbol){
		// Unlike newRTRecordImplEx, this always caches the record and sends no new-record
		// notification.
		RTRecordImplEx rtRecord = createRecordInstance(this, symbol);
		rtRecord.setClient(_dataProvider);
		_records.put(symbol, rtRecord);
		addRecordToGroups(rtRecord);
		return rtRecord;
	}
		
	/**	Creates a new record for the given symbol. Without a data provider or
	 *	interactive publisher the record is returned stale and inactive and is not cached;
	 *	otherwise it is cached and interactive publishers are notified.
	 */
	public synchronized RTRecordImplEx newRTRecordImplEx(String symbol){
		RTRecordImplEx rtRecord = createRecordInstance(this, symbol);
		// With no data provider, no interactive publisher and a non-empty symbol, the record is
		// returned stale and inactive and is not cached. Each such call therefore yields a fresh
		// record. The "" record is always cached.
		if (_dataProvider == null && _interactivePubNotifier.count() <= 0 && symbol.equals("") == false){
			rtRecord.setStale(true);
			rtRecord.indicateInactive("Item not available.");
		}
		else {
			rtRecord.setClient(_dataProvider);
			_records.put(symbol, rtRecord);
			addRecordToGroups(rtRecord);
			// The record is set on the shared command just before notifying; this method is
			// synchronized, so the record cannot be replaced by another call to this method
			// mid-notification.
			_interactivePubNewRecordImplCmd.setRecord(rtRecord);
			_interactivePubNotifier.notifyClients(_interactivePubNewRecordImplCmd);
		}
		
		return rtRecord;
	}

	/** Creates a record instance backed by the serviceImpl provided.  
	*	If the data provider class is a Sass3ProxyRTRecordService, the record 
	* that is generated is a Sass3RTRecordImplEx, otherwise the record is a RTRecordImplEx.
	*/
	protected RTRecordImplEx createRecordInstance(RTRecordServiceImplEx serviceImpl, String symbol){
		RTRecordImplEx r = null;
		String sass3ServiceClassName = "com.selnono.sfc.sass3.realtime.Sass3ProxyRTRecordService";
	
		// Only an exact match on the runtime class name counts, so a subclass of that provider
		// gets a plain RTRecordImplEx. Matching by name needs no compile-time reference to that
		// class.
		if (_dataProvider != null && _dataProvider.getClass().getName().equalsIgnoreCase(sass3ServiceClassName)){
			r = new Sass3RTRecordImplEx(serviceImpl, symbol);
		}
		else {
			r = new RTRecordImplEx(serviceImpl, symbol);
		}
		
		return r;
	}

	/**	@return null; this service has no field dictionary. */
	public FidDb fidDb(){
		return null;
	}
	
	/**	Method that informs the clients of the RTRecordService that this
	 *	service is no longer operable.
	 *	<p>
	 *	@param text String explanation of why the service is no longer operable.
	 */
	public synchronized void indicateInactive(String text){
		setInactive();
		setText(text);
		_notifier.notifyClients(_serviceInactiveCmd);
	}

	public synchronized void indicateInfo(String text){
		setText(text);
		_notifier.notifyClients(_serviceInfoCmd);
	}

	/**	This method indicates that the RTRecordService has experienced 
	*	a problem that may prevent the RTRecords in the cache from having 
	*	the most recent data.
	*	<p>
	*	@param text information pertaining to why the RTRecordService is stale.
	*/
	public synchronized void indicateStale(String text){
		setText(text);
		setStale();
		_notifier.notifyClients(_serviceStaleCmd);
	}

	/**	This method indicates that the service has recovered and that the service
	*	will deliver updates in a good frequency.
	*	<p>
	*	@param text information pertaining to why the RTRecordService is in sync.
	*/
	public synchronized void indicateSync(String text){
		setText(text);
		setNotStale();
		_notifier.notifyClients(_serviceSyncCmd);
	}
	
	public synchronized void indicateGroupInfo(String text){
		_groupState.setText(text);
	}

	/**
	 * Sets both fields, so both counters advance.
	 */
	public synchronized void indicateGroupNotStale(String text){
		_groupState.setStale(false);
		_groupState.setText(text);
	}

	public synchronized void indicateGroupStale(String text){
		_groupState.setStale(true);
		_groupState.setText(text);
	}

	/**
	 * One state shared by every group; the group arguments of the accessors below are not
	 * consulted.
	 */
	class GroupState{
		public GroupState(){
		}

		public void setStale(boolean value){
			_stale = value;
			// Each setter bumps its counter even when the value is unchanged, so a reader
			// comparing counters sees every call. The counters wrap to negative past
			// Integer.MAX_VALUE.
			_groupStatusSeqNo++;
		}

		public void setText(String value){
			_text = value;
			_groupTextSeqNo++;
		}

		public boolean stale(){
			return _stale;
		}

		public String text(){
			return _text;
		}

		public int groupStatusSeqNo(){
			return _groupStatusSeqNo;
		}

		public int groupTextSeqNo(){
			return _groupTextSeqNo;
		}

		boolean _stale = false;
		String _text;
		int _groupStatusSeqNo = 0;
		int _groupTextSeqNo = 0;
	}

	public synchronized void indicateGroupInactiveRecover(String text){
		_groupState.setText(text);
	}

	public int groupStatusSeqNo(long group){
		return _groupState.groupStatusSeqNo();
	}

	public int groupTextSeqNo(long group){
		return _groupState.groupTextSeqNo();
	}

	public String groupText(long group){
		return _groupState.text();
	}

	public boolean groupStale(long group){
		return _groupState.stale();
	}

	public synchronized void removeAllRTRecordImpl(){
		Enumeration e = elements();
		while (e.hasMoreElements()){
			RTRecordImplEx rtRecord = (RTRecordImplEx)e.nextElement();
			// Only active records are marked deleted and removed; inactive ones stay in the cache.
			if (rtRecord.active() == true) {
				rtRecord.setText("Deleted");
				rtRecord.setInactive();
				rtRecord.indicateInactive();
				removeRTRecordImpl(rtRecord.symbol());
			}
		}
	}

	/**	Removes the record with the given symbol from the cache and from its group.
	 */
	public synchronized void removeRTRecordImpl(String symbol){
		// A symbol not in the cache gives null, which both steps below treat as a no-op. The group
		// is taken from the record's current group before it leaves the table.
		RTRecordImplEx rtRecord = (RTRecordImplEx) _records.get(symbol);
		removeRecordFromGroups(rtRecord);
		_records.remove(symbol);
		if (rtRecord instanceof Sass3RTRecordImplEx){
			Sass3RTRecordImplEx sass3RTRecord = (Sass3RTRecordImplEx)rtRecord;
			// Records of the sass3 type also drop their cached fields when removed.
			sass3RTRecord.cleanupCachedFields();
		}
	} 
	
	/**
	 * Group vectors are created on the first record of a group, keyed by the group id narrowed to
	 * int. The record's monitor is held while its group is read and it is added.
	 */
	public synchronized void addRecordToGroups(RTRecordImplEx RTRecord){
		if (RTRecord == null) return;
		
		synchronized (RTRecord){
			if (!_groups.containsKey(new Integer((int)RTRecord.group()))){
				Vector group = new Vector(100);
				_groups.put(new Integer((int)RTRecord.group()), group);
			}
			((Vector)_groups.get(new Integer((int)RTRecord.group()))).addElement(RTRecord);
		}
	} 
	
	public synchronized void removeRecordFromGroups(RTRecordImplEx record){
		if (record == null) return;
		
		synchronized (record){
			Vector group = (Vector) _groups.get(new Integer((int)record.group()));
			if (group != null){
				group.removeElement(record);
			}
		}
	} 

	public synchronized void groupMerge(long fromGroup, long toGroup){
		// Both groups must already exist and be non-negative, otherwise nothing moves.
		if (fromGroup < 0 || !_groups.containsKey(new Integer((int)fromGroup))) return;
		if (toGroup < 0 || !_groups.containsKey(new Integer((int)toGroup))) return;
		
		Vector oldGroup = (Vector) _groups.get(new Integer((int)fromGroup));
		Vector newGroup = (Vector) _groups.get(new Integer((int)toGroup));
		int count = oldGroup.size();
		// Moves exactly the starting count of records, always taking the head, and sets each
		// record's group before appending it. For example, a group of 3 records ends empty, with
		// those 3 appended to the target group.
		for (int i=0; i < count; i++){
			RTRecordImplEx record = (RTRecordImplEx) oldGroup.firstElement();
			oldGroup.removeElement(record);
			record.setGroup(toGroup);
			newGroup.addElement(record);
		}
	}
	
	public synchronized Vector getGroup(long g){
		// Returns the live vector, not a copy; null for a negative or unknown group.
		if (g < 0 || !_groups.containsKey(new Integer((int)g))) return null;
		return (Vector) _groups.get(new Integer((int)g));
	}

	public boolean partialRecordSupported(){
		return _partialRecordSupported;
	}

	public void setPartialRecordSupported(boolean yesNo){
		_partialRecordSupported = yesNo;
	}

	public void clear(){
		if (_records != null){
			_records.clear();
			_records = null;
		}
		if (_groups != null){
			_groups.clear();
			_groups = null;
		}
	}
	
	/* Commands */
	public static final short SyncCmd			= 1;
	public static final short StaleCmd		= 2;
	public static final short InfoCmd			= 3;
	public static final short InactiveCmd	= 4;
	ClientNotifier _notifier;
	ClientNotifierCmd	_serviceInfoCmd;
	ClientNotifierCmd	_serviceSyncCmd;
	ClientNotifierCmd	_serviceStaleCmd;
	ClientNotifierCmd	_serviceInactiveCmd;

	protected ClientNotifier _pubNotifier;											
	RTRecordServiceImplCmd	_pubServiceInitializedCmd;					
	RTRecordServiceImplCmd	_pubServiceInactiveCmd;
	RTRecordServiceImplCmd	_pubServiceInfoCmd;					

	protected ClientNotifier _interactivePubNotifier;					
	protected RTRecordServiceImplInteractiveCmd _interactivePubNewRecordImplCmd;			
	protected RTRecordServiceImplInteractiveCmd _interactivePubInsertRequestCmd;				
	
	String _name;
	String _text;
	boolean _active;
	boolean _stale;
	protected GroupState _groupState;

	RecordImplClient _dataProvider;
	
	Hashtable _records;
	Hashtable _groups;
	
	boolean _partialRecordSupported;

	public static final short NewRecordImpl		= 0;
	public static final short InsertRequest		= 1;
	public static final short ServiceInitialized = 2;
	public static final short ServiceInactive	  = 3;
	public static final short ServiceInfo		  = 4;
	
	Object _recordClientLock;
}
