package com.selnono.utility;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The <code>LinkedListEnumeration</code> class provides enumerator
 * services for the linked list collection class <code>LinkedList</code>.
 * @see LinkedList
 */

public class LinkedListEnumeration implements Enumeration {
    /** Our list */
    protected LinkedList _list;

    /** Our link to the next element to be processed */
    protected Link _link;

    /** Protected constructor for use within the linked list
      * @param lst The list to be enumerated.
      */
    protected LinkedListEnumeration(LinkedList lst) {
        // Positioned on the first link at creation. An element put first after this point is not
        // enumerated.
        _list = lst;
        _link = _list.first();
    }
    
    /** Is there another element to be processed?
     *  @return Flag indicating that there is another
     *          element to be processed, true if so, false
     *          otherwise.
     */
    public boolean hasMoreElements() {
        // _link is null once the sentinel is reached, because the list's next() reports it as
        // null.
        return _link != null;
    }
    
    /** Provide client the next object.
     *  @return Object referenced in the next link.
     *  @throws NoSuchElementException if there are no more elements.
     */
    public Object nextElement() {
        if (_link == null) throw new NoSuchElementException();
        Object object = _link._object;
        // Advances before returning, so the caller may remove the link of the element just
        // returned without breaking the enumeration.
        _link = _list.next(_link);
        return object;
    }
}
