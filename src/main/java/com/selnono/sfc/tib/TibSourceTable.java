/*
 * Keeps a table of services keyed by name, each holding a state, an infrastructure and a type. The
 * table is filled either from the comma separated sourceTable configuration variable or from a
 * service list message given to parse. The configuration constructor adds each entry as DOWN and
 * then marks every service in the table UP. parse adds the services it finds and then notifies
 * each registered TibSourceTableClient through a ClientNotifier command. Lookups by name report a
 * missing service as stale and give 0 as its source type.
 */
package com.selnono.sfc.tib;

import com.selnono.tibmsg.TibException;
import com.selnono.tibmsg.TibField;
import com.selnono.tibmsg.TibMsg;
import com.selnono.tibmsg.TibOpaque;
import com.selnono.utility.ClientNotifier;
import com.selnono.utility.ClientNotifierCmd;
import com.selnono.utility.ObjectId;
import com.selnono.utility.Trace;
import com.selnono.utility.config.ConfigDb;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Maintains current status of services in a hash table.
 */

public class TibSourceTable {

	public TibSourceTable(){
	}

	/**
	 * Throws IllegalArgumentException on an empty list or on a source type other than exactly RTIC
	 * or TIC, case included.
	 */
	public TibSourceTable(ObjectId instanceId, ConfigDb configDb) throws IllegalArgumentException{

		//	sourceTable is a comma separated list of services, each optionally
		//	followed by ":RTIC" or ":TIC" (RTIC if omitted), e.g.:
		//	sourceTable = IDN:TIC, IDN2:RTIC
		//	sourceTable = IDN, IDN2 ...
		Vector sourceTable = configDb.variable(instanceId, "sourceTable").list(",");
		if( sourceTable.size() == 0 )
			throw new IllegalArgumentException("Property <sourceTable> not set!");

		// iterate list of services.
		for(Enumeration e = sourceTable.elements(); e.hasMoreElements(); ) {

			String listElement = (String)e.nextElement();

			// Text before the first colon is the name and the rest is the type, so "IDN:TIC" gives
			// service IDN with INFRA_TIC, while "IDN" alone gives INFRA_RTIC.
			int index = listElement.indexOf(":");
			if( index == -1 ){
				addService(listElement.trim(), INFRA_RTIC);
			}else{
				String serviceGroupName = listElement.substring(0, index).trim();
				String srcTypeName = listElement.substring(index+1, listElement.length()).trim();
				int infra;
				if ( srcTypeName.equals("RTIC") )
					infra = INFRA_RTIC; 
				else if( srcTypeName.equals("TIC"))
						infra = INFRA_TIC;
					else
						throw new IllegalArgumentException("Source Type \"" + srcTypeName +"\" in <sourceTable> is invalid.");
				addService(serviceGroupName, infra);
			}						
		}
		// set all services status to up
    for( Enumeration e = _srcTable.elements(); e.hasMoreElements(); )
			((TibService)e.nextElement())._state = STATE_UP;

	}
	
	/**
	 * Clients registered here are handed this table through processSourceTable after each parse.
	 */
	public void addClient(TibSourceTableClient c) {
		_notifier.addClient(c);
	}
	public void dropClient(TibSourceTableClient c) {
		_notifier.dropClient(c);
	}
	public boolean hasClient(TibSourceTableClient c) {
		return _notifier.hasClient(c);
	}
	// add service into table if not already there and set state in DOWN state.
	void addService(String service, int sourceType)  {
		if( !_srcTable.contains (service) )
			_srcTable.put(service, new TibService(service, TibSourceTable.STATE_DOWN, sourceType, TYPE_BROADCAST));
	}

	/**
	 * Used by parse, which passes the state, infrastructure and type read from the message instead
	 * of the DOWN and broadcast defaults.
	 */
	void addService(String name, int infra, int type, int state) {
		if( !_srcTable.contains(name) )
			_srcTable.put(name, new TibService(name, state, infra, type));
	}

	// update service status in table.
	public void updateService(String service, int state){
	  // Unknown names are ignored, so an update never adds a service.
	  TibService rec = (TibService)_srcTable.get(service);
		if( rec != null )
			rec._state = state;
	}

	void dropService(String service){
		_srcTable.remove(service);
	}

	public Enumeration getServiceList(){
		return _srcTable.keys();
	}

	// returns service source type
	public int getSrcType(String service){
	  TibService rec = (TibService)_srcTable.get(service);
		if( rec != null )
			return rec._infra;

		// A missing service yields 0, the same value as INFRA_UNKNOWN.
		return STATE_UNKNOWN;
	}

	public boolean isStale(String service) {
		TibService rec = (TibService)_srcTable.get(service);
		// A service not in the table counts as stale.
		if( rec == null ) return true;
		return rec.isStale(); 
	}

	// parses out service list. 
  public void parse(TibMsg msg){
		StringWriter stringWriter = new StringWriter();
		// The service list may be wrapped in an opaque field D or, when D is absent, in QD, and
		// its contents are unpacked into msg itself; if D exists but is not opaque, QD is not
		// tried.
		try {
			TibField d = msg.Get("D");
			if (d.Type() == 3) {
				msg.UnPack(((TibOpaque)d.Data()).contents);
			}
		} catch(TibException te) {
			// No field D. ignore
			try {
				TibField qd = msg.Get("QD");
				if (qd.Type() == 3) {
					msg.UnPack(((TibOpaque)qd.Data()).contents);
				}
			} catch (TibException tem) {
				// no field QD either. ignore
			}

		}

		msg.Print(new PrintWriter(stringWriter));
		Trace.log("TibSourceTable ctor", 0, stringWriter.toString());

		TibField field = new TibField();         
		field.First(msg);
		// Walks the top level fields until status 11, reading only type 1 fields as nested
		// messages; for example STATE "up", INFRASTRUCTURE "Triarch" and TYPE "interactive" give
		// STATE_UP, INFRA_RTIC and TYPE_INTERACTIVE.
		while(field.status != 11) {
				if(field.Type() == 1) {
					String key = field.Name();
					TibMsg m = (TibMsg)field.Data();
					try{
						String state = m.Get("STATE").StringData();
						String serviceType = m.Get("INFRASTRUCTURE").StringData();
						String type = m.Get("TYPE").StringData();
						int iState = STATE_UNKNOWN;
						if (state.equalsIgnoreCase("DOWN")) { iState = STATE_DOWN; }
						else if (state.equalsIgnoreCase("UP")) { iState = STATE_UP; }
						int iType = TYPE_UNKNOWN;
						if (type.equalsIgnoreCase("BROADCAST")) { iType = TYPE_BROADCAST; }
						else if (type.equalsIgnoreCase("INTERACTIVE")) { iType = TYPE_INTERACTIVE; }
						// Any infrastructure other than Triarch, with case ignored, is taken as
						// TIC.
						int iInfra = INFRA_TIC;
						if (serviceType.equalsIgnoreCase("Triarch")) { iInfra = INFRA_RTIC; }
						addService(key, iInfra, iType, iState);
						Trace.log("TibSourceTable ctor", 0, key + ", " + state + ", " + serviceType);
					}catch (Exception e) {
						Trace.log("TibSourceTable ctor", 3, "Cannot get service info for service "+ key);
						e.printStackTrace();
					}
				}
				// get next field
				field.Next();
		}
		
		// Clients are notified even when no service was read.
		notifyClients();
	}


	protected void notifyClients() {
		_notifier.notifyClients(new TibSourceTableCmd(this));
	}
	class TibSourceTableCmd extends ClientNotifierCmd {
		public TibSourceTableCmd(TibSourceTable table) {
			_table = table;
		}
		public void execute(Object client) {
			((TibSourceTableClient)client).processSourceTable(_table);
		}
		protected TibSourceTable _table;
	}
	

	// internal class for service group description.
	class TibService {
		String _name;
		int _state;
		int _infra;
		int _type;
		TibService (String name, int state, int infra, int type){
			_name = name;
			_state = state;
			_infra = infra;
			_type = type;
		}
		/**
		 * Equality and hash depend only on the name, not on state, infrastructure or type.
		 */
		public boolean equals(Object o){
			if( o instanceof TibService )
				return ((TibService)o)._name.equals(_name);
			return false;
		}
		public int hashCode(){
			return _name.hashCode();
		}
		public boolean isStale(){
			// Stale when DOWN, or when an interactive RTIC service has unknown state; an RTIC
			// broadcast service in unknown state is not stale.
			return _state == STATE_DOWN || (_infra == INFRA_RTIC && _state == STATE_UNKNOWN && _type == TYPE_INTERACTIVE);
		} 	
	}

	/**
	 * Keyed by service name, with TibService records as values.
	 */
	Hashtable _srcTable = new Hashtable(); // hash table of pairs <srcName,TibService>
	ClientNotifier _notifier = new ClientNotifier();
	public static final int STATE_UNKNOWN     = 0;
	public static final int STATE_UP          = 1;
	public static final int STATE_DOWN        = 2;

	public static final int INFRA_UNKNOWN     = 0;
	public static final int INFRA_TIC         = 1;
	public static final int INFRA_RTIC        = 2;

	public static final int TYPE_UNKNOWN      = 0;
	public static final int TYPE_BROADCAST    = 1;
	public static final int TYPE_INTERACTIVE  = 2;
}
