/*
 * Keeps a named set of services in which names are unique. The pool notifies its registered
 * clients through a ClientNotifier when a service is added or removed. Before notifying, put and
 * remove save the affected service in a field. The pool builds one add command and one drop
 * command up front and reuses them, and each command reads that saved field back through
 * lastServiceAdded or lastServiceDropped.
 */
package com.selnono.sfc.realtime;

import com.selnono.sfc.realtime.general.RTRecordService;
import com.selnono.sfc.realtime.general.RTRecordServicePool;
import com.selnono.sfc.realtime.general.RTRecordServicePoolClient;
import com.selnono.utility.ClientNotifier;

import java.util.Enumeration;
import java.util.Vector;

public class RTRecordServicePoolImpl implements RTRecordServicePool {

	protected ClientNotifier _notifier;
	protected Vector _services;
	protected String _name;
	protected RTRecordService _lastServiceAdded;
	protected RTRecordService _lastServiceDropped;
	protected RTRecordServicePoolCmd _serviceAddCmd;
	protected RTRecordServicePoolCmd _serviceDropCmd;
	public static final short DropCmd = 1;
	public static final short AddCmd = 2;

	public RTRecordServicePoolImpl(String name) {
      // Stores a distinct String copy of the name.
      _name = new String(name);
		// Starts the Vector with room for 5 services. It grows as needed.
		_services = new Vector(5);
		_notifier = new ClientNotifier();
		_serviceAddCmd = new RTRecordServicePoolCmd(this, AddCmd);
		_serviceDropCmd = new RTRecordServicePoolCmd(this, DropCmd);
		_lastServiceAdded = null;
		_lastServiceDropped = null;
	}


	public String name() {
		return _name;
	}

	public int count() {
		return _services.size();
	}

	public void addClient(RTRecordServicePoolClient c) {
		_notifier.addClient(c);
	}

	public void dropClient(RTRecordServicePoolClient c) {
		_notifier.dropClient(c);
	}

	public boolean hasClient(RTRecordServicePoolClient c) {
		return _notifier.hasClient(c);
	}

	/**
	 * Calling the synchronized service() from here does not block, because the thread already
	 * holds this lock.
	 */
	public synchronized boolean has(String serviceName) {
      return (service(serviceName) != null);
   }


	/**
	 * Scans the services in order and returns the first one whose name equals serviceName,
	 * skipping null entries. Returns null when no name matches.
	 */
	public synchronized RTRecordService service(String serviceName) {
		RTRecordService service = null;
		for (int i=0; i<_services.size(); i++) {
			service = (RTRecordService) _services.elementAt(i);
			if (service != null && service.name().equals(serviceName))
				return service;
		}
		return null;
	}


	public Enumeration elements() {
		return _services.elements();
	}


	/**
	 * A service whose name is already present is ignored without a notification, and the existing
	 * entry stays.
	 */
	public synchronized void put(RTRecordService service) {

		// only add the service if it is not already present based
		// on its name
		if (has(service.name())) return;

		// The Vector keeps services in insertion order, which is the order service() and
		// elements() return.
		_services.addElement(service);

		// keep a reference to this last service
		_lastServiceAdded = service;

		// now notify each of the clients of the service add
		_notifier.notifyClients(_serviceAddCmd);
	}


	/**
	 * When a name matches, the service is removed, saved as last dropped, and the drop is
	 * announced. An unknown name changes nothing and sends no notification.
	 */
	public synchronized void remove(String serviceName) {
		RTRecordService service = null;

		for (int i=0; i<_services.size(); i++) {
			service = (RTRecordService) _services.elementAt(i);
			if (service != null && service.name().equals(serviceName)) {
				_services.removeElementAt(i);
				// save a reference to the service being removed
				_lastServiceDropped = service;
				_notifier.notifyClients(_serviceDropCmd);
				service = null;
			}
		}
	}
   
    /**
     * Read by RTRecordServicePoolCmd while put is notifying clients, under this pool's lock.
     */
    protected RTRecordService lastServiceAdded() {
    	 return _lastServiceAdded;
    }
    
    protected RTRecordService lastServiceDropped() {
    	 return _lastServiceDropped;
    }
   
}
