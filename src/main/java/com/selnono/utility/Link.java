package com.selnono.utility;

/**
 * The <code>Link</code> class represents a link within a double-linked list.
 * Functionality includes base-class connection methods.
 */
public class Link {
    /** The next link in the list */
    public Link _next;
    /** The previous link in the list */
    protected Link _prev;
    /** The object to which the link is connected */
    protected Object _object;
    
    /** Accessor for the object held by this link */
    public Object object() {
        return _object;
    }

    /** A basic constructor, simply initializes a pair of memory locations */
    public Link() {
        _object = null;
        _next = null;
        _prev = null;
    }

    /** A convenient constructor for objects not derived from this class and
      * applicable to most programming environments.
        * @param theObject The object the link is to be maintained for.
        */
    public Link(Object theObject) {
        _object = theObject;
        _next = null;
        _prev = null;
    }

    /** Insert a given link prior to us in the list.
     *  @param l The given link.
     */
    public void putPrevious(Link l) {
        // The new link takes our old predecessor before _prev is overwritten below.
        l._prev = _prev;
        l._next = this;
        // The null check lets a free-standing link, outside any list, gain a neighbour.
        if (_prev != null) _prev._next = l;
        _prev = l;
    }

    /** Insert a given link after us in the list.
     *  @param l The given link.
     */
    public void putNext(Link l) {
        l._next = _next;
        l._prev = this;
        if (_next != null) _next._prev = l;
        _next = l;
    }

    /** Remove the current link from the list. */
    public void remove() {
        // Both neighbours must be non-null. Inside a LinkedList the sentinel closes the ring, so
        // this holds. On a link that was already removed, it throws NullPointerException.
        _prev._next = _next;
        _next._prev = _prev;
        _next = null;
        _prev = null;
    }

    /** Provide the canonical string form of the object.
     *  @return String containing the format (clientObject.toString())
     *          representing our object.
     */
    public String toString() {
        // Neighbours without an object, such as a list sentinel, print as the end markers.
        String prev = "|<- ";
        String next = " ->|";
        if (_prev != null) {
            if (_prev._object != null) prev = _prev._object.toString() + " <- ";
        }
        if (_next != null) {
            if (_next._object != null) next = " -> " + _next._object.toString();
        }
        String obj = "";
        if (_object != null) obj = _object.toString();
        return(prev + obj + next);
    }
}
