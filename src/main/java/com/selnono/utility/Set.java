package com.selnono.utility;

import java.util.Enumeration;
import java.util.Hashtable;

/** The Set class represents a collection of objects in which each object is
 * represented in the set once. A Set can contain no duplicate objects.
 * <P>
 * <I>NOTE:</I> Sets do not store duplicate objects. In most cases, if a new
 * object that is equal to a stored object is added to the set, the set key
 * will be maintained, not the key of the added object.
 */

public class Set {
    /**
     * Each element is stored as both key and value, so elements() returns the stored objects.
     * Hashtable rejects null, so elements must be non-null.
     */
    private Hashtable _set = new Hashtable();

    /** Adds the specified element to this Set if it is not already present.
     * @param obj The object to add to the set.
     * @returns True if the object was not already present in the set.
     */ 
    public boolean add(Object obj) {
        // Checking first keeps the stored instance when an equal object is added again.
        if (contains(obj)) {
            return(false);
        } else {
            _set.put(obj, obj);
            return(true);
        }
    }

    /** Adds all the elements in the specified set to this set if they're
     * not already present.
     * @param set The set containing objects to add to this set.
     * @returns True if the set changed as a result of the call.
     */
    public boolean addAll(Set set) {
        boolean modified = false;
        Enumeration e = set.elements();
        while(e.hasMoreElements()) {
            // Uses |= rather than ||, so every element is added even after a change is seen.
            modified |= add(e.nextElement());
        }
        return modified;
    }

    /** Removes all of the elements from this set.
     * The set will be empty after this call returns.
     */
    public void clear() {
        _set.clear();
    }

    /** Returns a shallow copy of this Set. (The elements themselves
     *  are not copied.)
     */
    public Object clone() {
        // Copies element references only; both sets share the same element objects.
        Set ret = new Set();
        Enumeration e = this.elements();
        while (e.hasMoreElements()) {
            ret.add(e.nextElement());
        }
        return (Object)ret;
    }

    /** Removes the given object from the set.
     * @param obj The object to remove from the set.
     * @returns True if this set contained the specified object.
     */
    public boolean remove(Object obj){
        return _set.remove(obj)!=null;
    }

    /** Removes all elements of the given set from this set.
     * @param set The set of elements to be removed
     * @returns True if the set changed as a result of this call.
     */
    public boolean removeAll(Set set) {
        boolean modified = false;
        Enumeration e = set.elements();
        while (e.hasMoreElements()) {
            modified |= remove(e.nextElement());
        }
        return modified;
    }

    /** Retains only the elements contained in the given set.
     * @param set The set containing elements to be retained.
     * @returns True if the set changed as a result of this call.
     */
     public boolean retainAll(Set set) {
        // Enumerates a copy, so removing from this set does not disturb the enumeration.
        Set clone = (Set)(clone());
        Enumeration e = clone.elements();
        boolean modified = false;
        while(e.hasMoreElements()){
            Object element = e.nextElement();
            if(!set.contains(element)){
                modified = true;
                remove(element);
            }
        }
        return modified;
     }

    /** Returns true if the specified object is contained in this set.
     * @param obj The object whose presence is to be tested.
     * @returns True if and only if the specified object is an element
     * in the set.
     * @see equals
     */
    public boolean contains(Object obj) {
        return _set.containsKey(obj);
    }

    /** Returns true if the given set contains all of the elements
     * in the set.
     * @param set The set to compare.
     * @returns True if this set contains all of the elements in
     * the given set.
     */
    public boolean containsAll(Set set) {
        Enumeration e = set.elements();
        while (e.hasMoreElements()) {
            if(!contains(e.nextElement())){
                return false;
            }
        }
        return true;        
    }

    /** Returns true if the given set is equal to this set.
     * To be equal, sets must be of the same size, and
     * each set must contain the other.
     * @param set The set to compare
     * @return True if this set contains all of the elements in
     * the given set.
     */
    public boolean equals(Set set){
        // Sets hold no duplicates, so equal sizes plus containment in one direction means
        // equality.
        if(this.size() != set.size()){
            return false;
        }
        return containsAll(set);
    }

    /** Returns true if the given object is equivalent to this
     * set.  If the object is not a set, then false is returned.
     * If the object is a set, then true is returned if the
     * this set is equivalent to the given set, as defined by the
     * <code>equals(Set set)</code> method.
     */
    public boolean equals(Object obj){
        // The cast selects the equals(Set) overload; the choice is made at compile time.
        return obj instanceof Set && equals((Set) obj);
    }

    /** Returns a hashCode calculated as the sum of
     * the hashcodes of all elements in the set.
     */
    public int hashCode(){
        // The sum does not depend on enumeration order, so equal sets hash equal; int overflow
        // wraps.
        int hc = 0;
        Enumeration e = elements();
        while(e.hasMoreElements()){
            hc += e.nextElement().hashCode();
        }
        return hc;
    }

    /** Returns true if this set is empty.
     */
    public boolean isEmpty(){
        return _set.isEmpty();
    }

    /** Returs an enumeration of the elements of the Set.
     * This operation is valid only so long as no elements are added
     * to the set.  Any changes to the set during enumeration will cause
     * unpredictable results.
     * @return An Enumeration of the elements.
     */
    public Enumeration elements() {
        // Order is that of the Hashtable and is unspecified.
        return _set.elements();
    }

    /** Returns the number of elements in the Set.
     * @return The number of elements in the Set
     */
    public int size() {
        return _set.size();
    }

    /** Returns an array of the elements in the set.  The length of
     * the array contains the same number of elements as the set.
     * No assumption should be made about the order of the
     * resulting elements.
     */
    public Object[] toArray() {
        // Sized before enumerating, so the set must not grow during this call.
        Object[] ret= new Object[size()];
        int i=0;
        Enumeration e = elements();
        while(e.hasMoreElements()){
            ret[i++] = e.nextElement();
        }
        return ret;
    }

    /** Returns a string representation of the Set in the format:
     * { element element ... }
     * @return A string listing each element in the set.
     */
    public String toString(){
        // An empty set gives "{ }"; elements a and b give "{ a b }" in enumeration order.
        String s = "{ ";
        Enumeration e = elements();
        while(e.hasMoreElements()){
            s += e.nextElement().toString() + " ";
        }
        s += "}";
        return s;
    }
}
