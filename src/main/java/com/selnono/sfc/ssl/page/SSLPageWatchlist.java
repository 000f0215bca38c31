/*
 * Maps each key to a Vector of elements, so several elements can share one key and the same
 * element may be added twice. A key exists only while its list is non-empty: add creates the list,
 * remove drops the key once the last element goes, and rename moves or merges a list under a new
 * key.
 */
package com.selnono.sfc.ssl.page;

import com.selnono.sfc.ssl.sub.WatchlistProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Page watchlist management class
*/
public class SSLPageWatchlist implements WatchlistProvider {

    private Hashtable _publishers;

    public SSLPageWatchlist() {
        _publishers = new Hashtable();
    }

    /**
     * Copies every list into a new Vector, so callers can change the watchlist while walking the
     * result without disturbing the walk.
     */
    public Enumeration elements() {
        Vector v = new Vector();
        Enumeration e = _publishers.elements();
        while (e.hasMoreElements())
            v.addAll((Vector) e.nextElement());
        return v.elements();
    }

    /**
     * An absent key gives null here and 0 from getElementCount, by way of the caught
     * NullPointerException.
     */
    public Enumeration get(String key) {
        try {
            return ((Vector) _publishers.get(key)).elements();
        } catch (NullPointerException nex) {
            return null;
        }
    }

    public int getElementCount(String key) {
        try {
            return ((Vector) _publishers.get(key)).size();
        } catch (NullPointerException nex) {
            return 0;
        }
    }

    public boolean containsKey(Object key) {
        return _publishers.containsKey(key);
    }

    public void add(Object key, Object element) {
    	Vector publishers = null;
        if (containsKey(key)) {
            publishers = (Vector) _publishers.get(key);
            publishers.addElement(element);
        } else {
            // Starts at capacity 0 and grows by one slot per element.
            publishers = new Vector(0, 1);
            publishers.addElement(element);
            _publishers.put(key, publishers);
        }
    }

    public void remove(Object key, Object element) {
        Vector publishers = (Vector) _publishers.get(key);
        publishers.removeElement(element);
        if (publishers.size() == 0)
            _publishers.remove(key);
    }

    public void rename(String oldName, String newName) {
        if (containsKey(oldName)) {
            Vector publishers = (Vector) _publishers.get(oldName);
            _publishers.remove(oldName);
            // When newName already has a list, the old elements are appended to it; renaming "a"
            // [x] onto "b" [y] leaves "b" [y, x] and no "a".
            if (containsKey(newName)) {
                Vector newPublishers = (Vector) _publishers.get(newName);
                newPublishers.addAll(publishers);
            } else
                _publishers.put(newName, publishers);
        }
    }

}
