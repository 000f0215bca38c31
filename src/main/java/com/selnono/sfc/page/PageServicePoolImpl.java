package com.selnono.sfc.page;

import com.selnono.sfc.page.general.PageService;
import com.selnono.sfc.page.general.PageServicePool;
import com.selnono.sfc.page.general.PageServicePoolClient;
import com.selnono.utility.ClientNotifier;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Default implementation of PageManager interface, PageServicePool. This is
 * the main data structure of PageManager API. This pool contains references to
 * all the PageServices known to the application. The pool also lets clients
 * register for notifications of when PageServices are added or dropped from
 * the pool.
*/
public class PageServicePoolImpl implements PageServicePool {
	/**
	 * Clients registered with this pool.
	 */
	protected ClientNotifier _notifier;
	/**
	 * Vector of PageService in the pool.
	 */
	protected Vector _services;
	/**
	 * Last pool service added to the pool.
	 */
	protected PageService _lastServiceAdded;
	/**
	 * Last pool service dropped from the pool.
	 */
	protected PageService _lastServiceDropped;
	/**
	 * Command initialized w/ a pool service that was added to the pool.
	 */
	protected PageServicePoolCmd _serviceAddCmd;
	/**
	 * Command initialized w/ a pool service that was dropped from the pool.
	 */
	protected PageServicePoolCmd _serviceDropCmd;

	// General use pool commands
	public final static short DropCmd = 1;
	public final static short AddCmd = 2;

	public PageServicePoolImpl() {
		_services = new Vector(5); // Initialize both services and clients
		_notifier = new ClientNotifier(); // to a default size.
		// These two command objects are built once and reused for every notification. The service
		// involved is always stored in _lastServiceAdded or _lastServiceDropped first.
		_serviceAddCmd = new PageServicePoolCmd(this, AddCmd); 
		_serviceDropCmd = new PageServicePoolCmd(this, DropCmd); 
		_lastServiceAdded = null;
		_lastServiceDropped = null;
	}

	public void addClient(PageServicePoolClient client) {
		_notifier.addClient(client);
	}

	/**
	 * Every pooled service must be a PageServiceImpl or the cast throws. Afterwards the fields are
	 * null, so any later call on the pool throws NullPointerException.
	 */
	protected void cleanup() {
		PageServiceImpl tmpPagePool;
		for (int i = 0; i < _services.size(); i++) {
			tmpPagePool = (PageServiceImpl) _services.elementAt(i);
			tmpPagePool.cleanup();
		}
		_services = null;
		_notifier = null;
		_lastServiceAdded = null;
		_lastServiceDropped= null;
	}

	public int count() {
		return _services.size();
	}

	public void dropClient(PageServicePoolClient client) {
		_notifier.dropClient(client);
	}

	public Enumeration elements() {
		return _services.elements();
	}

	/**
	 * Linear scan that returns the first service whose name matches. A null name never matches and
	 * yields null.
	 */
	public synchronized PageService getPageService(String name) {
		for (int i = 0; i < _services.size(); i++) {
			PageService tmpPageSrv = (PageService) _services.elementAt(i);
			if (tmpPageSrv != null && tmpPageSrv.name().equals(name)) {
				return tmpPageSrv;
			}
		}
		return null;
	}

	/**
	 * Calls the synchronized getPageService on the same monitor, which Java allows because locks
	 * are reentrant.
	 */
	public synchronized boolean has(String name) {
		return getPageService(name) != null;
	}

	/**
	 * @return Whether the pool has the PageServicePoolClient
	 */
	public boolean hasClient(PageServicePoolClient client) {
		return _notifier.hasClient(client);
	}

	/**
	 * Get the last PageService that was added to the pool. 
	 */
	protected PageService lastServiceAdded() {
		return _lastServiceAdded;
	}

	/**
	 * Get the last PageService that was dropped from the pool.
	 */
	protected PageService lastServiceDropped() {
		return _lastServiceDropped;
	}

	/**
	 * A service whose name is already pooled is ignored with no notification. The service must not
	 * be null, since its name is read first.
	 */
	public synchronized void put(PageService service) {
		if (has(service.name()))
			return;

		_services.addElement(service);
		// Record the service before notifying, because the shared add command carries no service
		// of its own.
		_lastServiceAdded = service;
		_notifier.notifyClients(_serviceAddCmd);
	}

	public synchronized void remove(String name) {
		PageService tmpPageSrv;
		for (int i = 0; i < _services.size(); i++) {
			tmpPageSrv = (PageService) _services.elementAt(i);
			if (tmpPageSrv != null && tmpPageSrv.name().equals(name)) {
				_services.removeElementAt(i);
				// Recorded before notifying for the same reason as in put().
				_lastServiceDropped = tmpPageSrv;
				_notifier.notifyClients(_serviceDropCmd);
				tmpPageSrv = null;
			}
		}
	}
}
