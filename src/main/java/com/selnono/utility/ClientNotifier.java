package com.selnono.utility;

import java.util.Enumeration;

/** 
 *  The <code>ClientNotifier</code> class abstracts a set of simple
 *  clients who are potentially interested in being notified of some
 *  event.
 *  @see ClientNotifierCmd
 */
public class ClientNotifier {
    /** Indicates that a client notification traversal of the set of clients
      * is in progress.  If during this traversal new clients are added
      * their information is temporarily placed in <code>_tmp</code> until
      * the traversal completes, and is subsequently appended to
      * <code>_clients</code>.
      */
    protected boolean _notifying = false;

    /** The set of clients */
    protected LinkedList _clients= new LinkedList();

    /** Temporary client holding structure */
    protected LinkedList _tmp = new LinkedList();

    /** Provide the number of clients
      * @return Number of elements in set
      */
    public synchronized int count() {
        // Clients added while a notification is running wait in _tmp, so both lists are counted.
        return _clients.count() + _tmp.count();
    }

    /** Provide a test for the presence of a client
     *  @param client The client whose presence is in
     *         question.
     *  @return Flag indicating the clients presence,
     *        true if a member of the set of clients, false otherwise.
     */
    public synchronized boolean hasClient(Object client) {
        // Both lists are searched by reference, so a client added during notification is already
        // reported present.
        return(_clients.has(client) || _tmp.has(client));
    }

    /** Add a client.  If a client is added during the event notification
     *  loop it will be placed in a temporary holding structure until
     *  the notification is complete, then appended to the set of clients.
     *  @param client The client to be added.
     */
    public synchronized void addClient(Object client) {
        // While notifyClients runs, new clients go to _tmp. A callback that adds a client
        // therefore never sees it notified in the same pass, and the main list is not lengthened
        // under the traversal.
        if (!_notifying) {
            _clients.putLast(client);
        } else {
            _tmp.putLast(client);
        }
    }

    /** Remove a client from the set.
     *  @param client The client to be removed.
     */
    public synchronized void dropClient(Object client) {
        Object obj = null;
        boolean found = false;
        // Compares by reference and removes only the first matching link, in either list.
        for (Link l = _clients.first(); l != null && !found; l = _clients.next(l)) {
            if (l.object() == client) {
                _clients.remove(l);
                found = true;
            }
        }
        if (!found) {
            for (Link l = _tmp.first(); l != null && !found; l = _tmp.next(l)) {
                if (l.object() == client) {
                    _tmp.remove(l);
                    found = true;
                }
            }
        }
    }
    
    /** Notify clients. Execute the <code>ClientNotifierCmd.execute(Object)</code>
     *  method for all clients.
     *  @param cmd The command that contains the code notify the clients.
     */
    public synchronized void notifyClients(ClientNotifierCmd cmd) {
        _notifying = true;
        Link l,p;
        p = null;
        try {
        for (l = _clients.first(); l != null; ) {
            // The next link is read before execute, so the command may drop the client it is given
            // without losing the traversal position.
            p = _clients.next(l);
            cmd.execute(l.object());
            // If the command dropped the next client, the walk goes on from the link that now
            // follows this one, so the dropped client is not notified and the rest are.
            if (p != null && p._next == null && l._next != null)
                p = _clients.next(l);
            l = p;
        }
        } finally {
        // Moves every link from _tmp onto the end of _clients and leaves _tmp empty, ready for the
        // next pass.
        _clients.append(_tmp);
        _notifying = false;
        }
    }
    
    /** Get the enumerator of all clients.
     *  @return The enumerator for the set of clients.
     */
    public synchronized Enumeration elements() {
        // Covers only _clients; clients still waiting in _tmp are not enumerated.
        return _clients.elements();
    }
    
    /** Get a list of all clients.
     *  @return The <code>LinkedList</code> of all clients
     *          in the set.
     */
    public LinkedList list() {
        // Returns the live list itself, outside synchronization; changes made through it change
        // this notifier.
        return _clients;
    }
    
    /** Test for an empty set
     *  @return Flag indicating emptiness, true for empty, false otherwise.
     */
    public boolean isEmpty() {
        // Counts _tmp too, so a notifier with only pending clients is not empty.
        return (count() == 0);
    }
};
