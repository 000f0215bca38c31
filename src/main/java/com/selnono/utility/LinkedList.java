package com.selnono.utility;

import java.util.Enumeration;

/** 
 *  The <code>LinkedList</code> class implements a double-linked list of
 *  arbitrary objects.
 */
public class LinkedList {

    /** Lists are managed by reference to a sentinel.  This 'Link' is
      * just like every ohter link but it contains the _object field as
      * null.  It enables great simplicity in use, and some small inefficiency
      * in space.
      */
    public Link _sentinel = new Link();

    /** Simply constructs an empty list. */
    public LinkedList() {
        // An empty list is the sentinel linked to itself; first() then returns null.
        _sentinel._next = _sentinel;
        _sentinel._prev = _sentinel;
    }

    /** Constructs an empty list and converts the passed in source to elements in the new list.
     * @param source LinkedList that is to be copied */
    public LinkedList(LinkedList source){
        _sentinel._next = _sentinel;
        _sentinel._prev = _sentinel;
        // Copies the element references in order; the source list is left unchanged.
        Enumeration e = source.elements();
        while(e.hasMoreElements()){
            putLast(e.nextElement());
        }
    }

    /** Find a specific object in the list.
     *  @param obj The object to be found in the list (compared using '==')
     *  @return True if the object was in the list false otherwise.
     */
    final public boolean has(Object obj) {
        Link l;
        // Compares by reference; has(null) is true only if a null element is stored.
        for (l = first(); l != null && l._object != obj; l = next(l));
        return (l != null);
    }

    /** Provide a test for en empty collection
     *  @return Flag indicating for an empty collection,
     *          true = collection is empty
     */
    final public boolean isEmpty() {
        return (first() == null);
    }

    /** Provide the number of elements
      * @return Number of elements in set
      */
    final public int count() {
        // Walks the whole list, so each call costs time proportional to its length.
        int c = 0;
        Link p = first();
        while(p != null) {
            p = next(p);
            c++;
        }
        return(c);
    }

    /** Obtain the enumerations of the collection for
      * processing.
      * @return Enumeration of the list's objects
      */
    final public java.util.Enumeration elements() {
        return new LinkedListEnumeration(this);
    }
    
    /** Insert a given object at the start of the list -- i.e. subsequent
      * to the sentinel, and prior to the first.
      * @param object Object to insert.
      */
    final public void putFirst(Object object) {
        Link l = new Link(object);
        _sentinel.putNext(l);
    }

    /** Append a given object onto the end of the list -- i.e. prior
      * to the sentinel, and subsequent to the last.
      * @param object Object to append.
      */
    final public void putLast(Object object) {
        Link l = new Link(object);
        _sentinel.putPrevious(l);
    }

    /** Insert the link for an object prevoius to a given object.
     *  @param nextTo The object to insert before
     *  @param object Object to append.
     */
    final public void putPrevious(Object nextTo, Object object) {
        // nextTo must be in the list; otherwise link() yields null and the insert throws
        // NullPointerException.
        putPrevious(link(nextTo), object);
    }

    /** Insert a link for an object prevoius to a given link.
     *  @param nextTo The link to insert before
     *  @param object Object to append.
     */
    final public void putPrevious(Link nextTo, Object object) {
        nextTo.putPrevious(new Link(object));
    }

    /** Insert a link for an object next to a given object.
      * @param putAfter The object to insert after
      * @param object The object to be inserted
      */
    final public void putNext(Object putAfter, Object object) {
        putNext(link(putAfter), object);
    }

    /** Insert a link for an object next to a given link.
      * @param putAfter The link to insert after
      * @param object The optional object to be inserted
      */
    final public void putNext(Link putAfter, Object object) {
        putAfter.putNext(new Link(object));
    }

    /** Obtain the next link after a given link
     *  @param l The given link.
     *  @return The next link.
     */
    final public Link next(Link l) {
        // The sentinel is reported as null, so callers loop until null and never receive it.
        return l._next == _sentinel ? null : l._next;
    }

    /** Obtain the previous link prior to a given link
     *  @param l The given link.
     *  @return The previous link.
     */
    final public Link previous(Link l) {
        return l._prev == _sentinel ? null : l._prev;
    }

    /** Obtain the link for a given object. Note comparisons are
     *  based upon pointer comparisions ('==')
     *  @param obj An arbitrary object
     *  @return The link containing a pointer to the object, or
     *          null if the object is not in the list.
     */
    final public Link link(Object obj) {
        Link l;
        for (l = first(); l != null && l._object != obj; l = next(l));
        return l;
    }

    /** Obtain the link for a given object. Note comparisons are
     *  based upon <code>.equals()</code> ('.equals()')
     *  @param obj An arbitrary object
     *  @return The link containing a pointer to the object, or
     *          null if the object is not in the list.
     */
    final public Link linkEquals(Object obj){
        Link l;
        // Calls equals on each stored object, so the list must hold no null elements here.
        for(l = first(); l != null && ! l._object.equals(obj); l = next(l));
        return l;
    }

    /** Obtain the first element in the list. */
    final public Object firstElement() {
        Link l = next(_sentinel);
        return l != null ? l._object : null;
    }

    /** Obtain the first link in the list */
    final public Link first() {
        return next(_sentinel);
    }

    /** Return the last element in the list. */
    final public Object lastElement() {
        Link l = previous(_sentinel);
        return l != null ? l._object : null;
    }

    /** Obtain the last link in the list */
    final public Link last() {
        return previous(_sentinel);
    }

    /** Remove a object from the list. Note this remove will only remove
      * the first instance of the object in the list provided it has
      * been found. This is by no means an inexpensive remove call
      * as the cost of link() is always incurred first.
      * @param obj Object to be removed.
      */
    final public void remove(Object obj) {
        // obj must be present; otherwise link() yields null and remove throws
        // NullPointerException.
        remove(link(obj));
    }

    /** Remove the link from the list.
      * @param l Link published by the linked list.
      */
    final public void remove(Link l) {
        // The link must belong to this list; membership is not checked.
        l.remove();
    }
    
    /** remove all elements from the list. */
    final public void removeAll() {
        Link l = first();
        Link p = null;
        while(l != null) {
            // The successor is read first, because removing a link clears its _next.
            p = next(l);
            remove(l);
            l = p;
        }
    }

    /** Append a given list of objects onto the end of us. A reflexive
      * reset occurs on the source list.
      * @param lst Sourcelist to be appended to us.
      */
    final public void append(LinkedList lst) {
        // An empty source is skipped, since its first() and last() would be null.
        if (lst.isEmpty()) return;
        // Constant-time splice. Our last link, or the sentinel when we are empty, is joined to the
        // source chain, and the chain is closed on our sentinel.
        Link oldLast = _sentinel._prev;
        Link newFirst = lst.first();
        Link newLast = lst.last();
        newLast._next = _sentinel;
        newFirst._prev = oldLast;
        oldLast._next = newFirst;
        _sentinel._prev = newLast;
        // Empties the source so it no longer points at links now owned by this list.
        lst.reset();
    }

    /** Prepend a given list of objects onto the starting of us.  A reflexive
      * reset occurs on the source list.
      * @param lst Source list to prepend.
      */
    final public void prepend(LinkedList lst) {
        // An empty source is skipped, since its first() and last() would be null.
        if (lst.isEmpty()) return;
        // Mirror of append: the source chain goes between our sentinel and our old first link,
        // which is the sentinel itself when we are empty.
        Link oldFirst = _sentinel._next;
        Link newFirst = lst.first();
        Link newLast = lst.last();
        newLast._next = oldFirst;
        newFirst._prev = _sentinel;
        oldFirst._prev = newLast;
        _sentinel._next = newFirst;
        lst.reset();
    }

    /** Remove all elements after (and including) a particular element
      * and translate that portion as a new list.
      * @param after Link used as starting point for the split.
      * @param newList LinkedList to be the result of split
      */
    final public void split(Link after, LinkedList newList) {
        // Moves `after` and every link following it onto newList. newList's sentinel is relinked,
        // so anything it held is dropped. Example: a,b,c,d split at c leaves a,b here and c,d in
        // newList. `after` must be a link of this list.
        Link oldLast = last();
        // When `after` is the first link, this is the sentinel and this list ends up empty.
        Link beforeAfter = after._prev;

        beforeAfter._next = _sentinel;
        _sentinel._prev = beforeAfter;
        Link newLast = newList._sentinel;
        newLast._next = after;
        newLast._prev = oldLast;
        after._prev = newLast;
        oldLast._next = newLast;
    }
    
    /** Reset the list, clear out its elements (but not the links). */
    protected void reset() {
        // Only the sentinel is relinked; the former links keep their pointers. For that reason,
        // append and prepend call this only after handing those links to another list.
        _sentinel._next = _sentinel;
        _sentinel._prev = _sentinel;
    }
    
    /** Provide the canonical string form of the object.
     *  @return String of the elements' toString() values joined by "<->",
     *          or null for an empty list.
     */
    public String toString(){
        // An empty list yields null rather than an empty string. Every element must be non-null.
        java.util.Enumeration e;
        String rslt = null;
        for(e = elements(); e.hasMoreElements();){
            if(rslt == null){
                rslt = e.nextElement().toString();
            } else {
                rslt = rslt + "<->" + e.nextElement().toString();
            }
        }
        return rslt;
    }
}
