/*
 * Keeps the page services for one TIB connection and tells pool listeners when services are added
 * or dropped. put and remove change the service list under the pool's lock, then hand a
 * ServicePoolEventCmd to the connection through addEvent. When that command runs, it records the
 * service as last added or dropped and notifies clients. The pool registers with the connection's
 * source table on construction and unregisters on cleanup.
 */
package com.selnono.sfc.tib.page;

import com.selnono.sfc.page.PageServicePoolImpl;
import com.selnono.sfc.page.general.PageService;
import com.selnono.sfc.tib.TibConnection;
import com.selnono.sfc.tib.TibSourceTable;
import com.selnono.sfc.tib.TibSourceTableClient;

import java.util.Enumeration;

public class TibPageServicePool extends PageServicePoolImpl 
                                implements TibSourceTableClient
{                  
    TibConnection _connection;
    
    protected static final int EventComplete = 1;
    protected static final int EventError    = 2;
    
    public static final short DropCmd = 1;
    public static final short AddCmd = 2;
  
    /**
     * Deferred notification that carries the event type and the service. run() treats AddCmd as an
     * add and any other value, including DropCmd, as a drop.
     */
    class ServicePoolEventCmd implements Runnable  {
        protected int _type;
        protected PageService _service;

        public ServicePoolEventCmd(int t, PageService service) {
            _type = t;
            _service = service;
        }
        
        public void run() {
            if (_type == AddCmd) {
                processAddEvent(_service);
            } else {
                processDropEvent(_service);
            }
        }
    }
    
    public TibPageServicePool(TibConnection c) {
        _connection = c;
        _connection.getTibSourceTable().addClient(this);
    }
    
    /**
     * The null check on _connection makes a repeated call a no-op, including skipping
     * super.cleanup().
     */
    public void cleanup() {
        if (_connection != null) {
            TibSourceTable tst = _connection.getTibSourceTable();
            if (tst != null && tst.hasClient(this)) {
                tst.dropClient(this);
            }
            
            _connection = null;
            super.cleanup();
        }
    }
    
    /**
     * Services are created by the connection, not by the pool.
     */
    public PageService createServiceInstance(String name) {
        return _connection.getPageService(name);
    }
    
    protected void processAddEvent(PageService page) {
        _lastServiceAdded = page;
        _notifier.notifyClients(_serviceAddCmd);
    }
    
    protected void processDropEvent(PageService page) {
        _lastServiceDropped = page;
        _notifier.notifyClients(_serviceDropCmd);
    }
    
    public void processSourceTable(TibSourceTable st) {
        for (Enumeration e = st.getServiceList(); e.hasMoreElements();) {
            String serviceName     = (String)e.nextElement();
            st.getSrcType(serviceName);
        }
    }
    
     public synchronized void put(PageService obj) {
         // A name already in the pool is ignored, so no add event is queued for it.
         if (has(obj.name())) return;
         
         _services.addElement(obj);
 
         _connection.addEvent(new ServicePoolEventCmd(AddCmd, obj));
     }
                      
     /**
      * A matching entry is removed and a drop event queued for it. Null entries are skipped, and a
      * name not in the list leaves the pool unchanged.
      */
     public synchronized void remove(String serviceName) {
         for (int i = 0; i < _services.size(); ++i) {
             PageService ps = (PageService)_services.elementAt(i);
             
             if (ps != null && ps.name().equals(serviceName)) {
                 _services.removeElementAt(i);
                 _connection.addEvent(new ServicePoolEventCmd(DropCmd, ps));
                 ps = null;
             }
         }
     }
}
