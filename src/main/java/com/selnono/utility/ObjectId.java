package com.selnono.utility;

import java.util.Enumeration;
import java.util.StringTokenizer;

/** 
 *  The <code>public ObjectId</code> class is the basic class
 *  for identifiers.  It is optimized to minimize the number
 *  of calls to 'new', minimalize the number of copies
 *  performed on most operations.  Several calls are provided
 *  that affords an application developer different levels
 *  access to these identifiers.  Most are not made available
 *  in order to simply the interface.
 */
public class ObjectId {
    /** The value of the object */
    protected byte[] _value;
    
    /** The internal stringized value */
    protected LinkedList _strings;

    /** Construct a null ObjectId */
    public ObjectId() {
        this._value = null;
        this._strings = null;
    }

    /** Construct an ObjectId from a byte value
      * @param value The byte value of the identifier.
      */
    public ObjectId(byte[] value) {
        // The array is kept as given, not copied. Later changes to the caller's array change this
        // id.
        _value = value;
        _strings = null;
    }

    /** Construct an ObjectId from a value, offset and length
      * @param source The source bytes
      * @param offset The starting offset in the bytes
      * @param length The length of the bytes
      */
    public ObjectId(byte[] source, int offset, int length) {
        // Copies length bytes starting at source[offset]. _strings keeps its default of null.
        _value = new byte[length];
        for (int i = 0; i < length; i++) {
            this._value[i] = source[i + offset];
        }
    }

    /** Construct an ObjectId from another ObjectId object.
      * @param source The source ObjectId.
      */
    public ObjectId(ObjectId source) {
        _value = null;
        _strings = null;
        // append copies the bytes, so this id shares no array with the source. A source with no
        // value gives an id with no value.
        append(source._value);
    }

    /** Provide an ObjectId built from the parent/child names, joined by a dot.
     *  @param parent The object name used to build so-named object.
     *  @param child The child for which this is to concatenate.
     */
    public ObjectId(ObjectId parent, ObjectId child) {
        // Example: parent "a.b" (3 bytes) and child "c" give 5 bytes, "a.b.c". The dot is added
        // only when the parent has bytes and a child value exists. Either side alone is copied as
        // it is.
        _strings = null;
        _value = null;
        int len = 0;
        if (parent._value != null) len = parent._value.length;
        if (child._value != null) {
            if (len > 0) len++;
            len += child._value.length;
        }
        // expand on a null value allocates exactly len bytes, so the puts below fill the array
        // completely.
        expand(len);
        int offset = 0;
        if (parent._value != null) {
            put(parent._value, 0, parent._value.length);
            offset = parent._value.length;
        }
        if (child._value != null) {
            if (offset > 0) {
                _value[offset] = (byte)'.';
                offset++;
            }
            put(child._value, offset, child._value.length);
        }
    }
    
    /** Provide an ObjectId built for the parent/child names otherwise in the guise of two
     *  Strings.
     *  @param parent An ObjectId object used to provide all but the last element in the queue.
     *  @param child The child for which this is to concatenate.
     */
    public ObjectId(ObjectId parent, String child) {
        _value = null;
        _strings = null;
        // With no parent value, the child alone is used, so child must then be non-null.
        if (parent == null || parent._value == null) {
            append(child.getBytes());
        } else if (child == null) {
            append(parent._value);
        } else {
            // Example: parent "a.b" and child "c" fill 5 bytes: the parent at 0 to 2, the dot at
            // 3, "c" at 4.
            byte[] src = child.getBytes();
            expand(parent._value.length + 1 + src.length);
            put(parent._value, 0, parent._value.length);
            _value[parent._value.length] = (byte)'.';
            put(src, parent._value.length + 1, src.length);
        }
    }

    /** Provide an ObjectId built given a String representation of the ID that includes
      * fully dot-delimited notation starting form the service name on.
      * @param child The full dot-delimited identifier.
      */
    public ObjectId(String child) {
        _value = null;
        _strings = null;
        append(child.getBytes());
    }

    /** The last element in the queue is also defined to be the object's name, this is used in
      * frequently places, e.g. directory handling
      * @return The name of the object
      */
    final public String name() {
        // Uses the parsed elements once parseValue has run. Otherwise it scans the bytes:
        // "some.thing.else" gives "else", and a value without dots is returned whole.
        if (_strings != null && _strings.count() > 0) {
            return (String)_strings.lastElement();
        } else {
            int ndx = lastIndexOf('.', _value.length - 1);
            if (ndx != -1) {
                return new String(_value, ndx + 1, _value.length - (ndx + 1));
            } else {
                return new String(_value);
            }
        }
    }

    /** Provide the length of the raw value.
      * @return The number length of the current value in byte form, may be 0 for no elements.
      */
    final public int count() {
        return (_value != null ? _value.length : 0);
    }

    /** The number of elements otherwise delimited by a parsed dot notation, no validation is
     *  performed on the delimiters in any way.
     *  @return The number of elements in the object
     */
    final public int numberOfElements() {
        // Unparsed, this counts dots plus one on the raw bytes, so "a..b" counts 3. Parsed, empty
        // elements are dropped.
        if (_strings != null) return (_strings.count());
        int c = 1;
        int ndx = indexOf('.',0);
        if (ndx != -1) {
            c++;
            while((ndx = indexOf('.', ndx + 1)) != -1) c++;
        }
        return c;
    }
    
    /**
     * Returns the internal array, not a copy.
     */
    public byte[] getBytes(){
        return _value;
    }

    /** Provide an enumeration of the elemental names excluding any unnamed elements, i.e.
     *  elements delimited with no contents between, e.g. some.thing..else, in this case,
     *  only 'some', 'thing', and 'else' will enumerate.
     *  @return An enumeration of all named elements.
     */
    final public Enumeration elements() {
        // Parsed once and cached in _strings, until set or extend clears it.
        if (_strings == null) parseValue();
        return _strings.elements();
    }

    /** Provide a test for decendantness. Note that this group element being positively tested
     *  must have at least as many keys (elements) as the ID used for comparison.
     *  @param id The ID we will use for for test
     *  @return Flag indicating the groupElementId is a decendant, true if so, false otherwise.
     */
    final public boolean isDescendant(ObjectId id) {
        // Element-wise prefix test when both ids are parsed, otherwise a raw byte prefix test. The
        // byte prefix must end at a dot or at the end of this id, so "a.bc" is not under "a.b".
        if (_strings != null && id._strings != null) {
            // This count check keeps myL non-null for as long as idL is.
            if (id._strings.count() > _strings.count()) return false;
            Link idL = id._strings.first();
            Link myL = _strings.first();
            while(idL != null) {
                if (!idL.object().equals(myL.object())) return false;
                idL = id._strings.next(idL);
                myL = _strings.next(myL);
            }
            return true;
        } else {
            if (_value == null) return false;
            if (id._value == null) return false;
            if (id._value.length > _value.length) return false;
            for (int i = 0; i < id._value.length; i++) {
                if (_value[i] != id._value[i]) return false;
            }
            int n = id._value.length;
            return (n == _value.length || n == 0 || _value[n] == (byte)'.' || id._value[n - 1] == (byte)'.');
        }
    }
    
    /** Provide a test for conformance.
      * @param ID The ID we will use for confirmation
      * @return Flag indicating the groupElementId conforms, true if so, false otherwise.
      */
    final public boolean conformsTo(ObjectId ID) {
        return isDescendant(ID);
    }

    /** Provide an equality test for against another object
      * @param object Top test against
      * @return Flag indicating equality
      */
    final public boolean equals(Object object) {
        // An argument that is not an ObjectId, including null, is never equal.
        if (!(object instanceof ObjectId)) return false;
        ObjectId obj = (ObjectId)object;
        // Two ids without values are equal; an id with a value never equals one without.
        if (obj._value == null) return _value == null;
        if (this._value == null) return obj._value == null;
        if (this._value.length != obj._value.length) return false;
        int i = 0;
        while (i < this._value.length) {
            if (this._value[i] != obj._value[i]) break;
            i++;
        }
        // the loop stops at the first differing byte, so reaching the end means equal
        return (i == this._value.length);
    }

    /** The canonical hasCode implementation
      * @return int containing the hash code
      */
    final public int hashCode() {
        // Sum of the byte values, so equal ids hash alike and reordered bytes collide.
        int hash = 0;
        for (int i = 0; _value != null && i < _value.length; i++) hash += _value[i];
        return hash;
    }

    /** The canonical toString implementation
      * @return String containing the String representation
      */
    final public String toString() {
        return new String(_value);
    }

    /** Return an ObjectId composed of the first N values of an id, e.g. "some.thing.else"
      * for N == 2 would be "some.thing"; It must be computed at this time
      * @param n The number of elements to be extracted in dot notation
      * @return the ObjectId derived from the first N of this ID
      */
    final public ObjectId firstN(int n) {
        // Each search starts one past the previous dot. Example: "some.thing.else" with n=2 finds
        // dots at 4 and then 10, giving "some.thing".
        if (_value == null) return new ObjectId();
        int ndx = 0;
        int i = n;
        while(i > 0 && ndx != -1) {
            ndx = indexOf('.', ndx + 1);
            i--;
        }
        // Fewer than n dots means the whole value is taken.
        if (ndx == -1 && _value != null) ndx = _value.length;
        return new ObjectId(this._value, 0, ndx);
    }


    /** Return an ObjectId composed of the last N values of an id, e.g. "some.thing.else"
      * for N == 2 would be "thing.else"; It must be computed at this time
      * @param n The number of elements to be extracted in dot notation
      * @return the ObjectId derived from the last N of this ID
      */
    final public ObjectId lastN(int n) {
        // Example: "some.thing.else" (length 15) with n=2 finds dots at 10 and then 4, giving 10
        // bytes from offset 5, "thing.else". Fewer than n dots leaves ndx at -1, so the whole
        // value is taken.
        if (_value == null) return new ObjectId();
        int ndx = _value.length;
        int i = n;
        while(i > 0 && ndx != -1) {
            i--;
            ndx = lastIndexOf('.', ndx - 1);
        }
        return new ObjectId(this._value, ndx + 1, this._value.length - (ndx + 1));
    }


    /** Set to the value of another ObjectiD
     *  @param id Top copied (copies).
     */
    final public void set(ObjectId id) {
        // Copies the bytes and drops the parsed cache, so this id shares nothing with id.
        this._value = null;
        this._strings = null;
        append(id._value);
    }

    /** Extend an ObjectId with another string value, when a null value or a 0 length value
     *  are passed this is <B>NO-OP</B>.
     *  @param suffix Addition used to extend our ID.
     */
    final public void extend(String suffix) {
        if (suffix == null || suffix.length() == 0) return;
        byte[] src = suffix.getBytes();
        // The value changes, so the cached element list must be re-parsed on next use.
        this._strings = null;
        if (_value == null) {
            append(src);
            return;
        }
        int len = this._value.length;
        // Example: "a.b" extended by "c" grows to 5 bytes, with the dot at 3 and "c" at 4.
        expand(this._value.length + 1 + src.length);
        this._value[len] = (byte)'.';
        put(src, len + 1, src.length);
    }

    /** For internal use only - append raw bytes to the end of the current value
      * @param source New values to be applied.
      */
    protected final void append(byte[] source) {
        // A null source leaves the value unchanged, including a null value.
        if (source == null) return;
        int len = (_value == null ? 0 : _value.length);
        expand(len + source.length);
        for(int i = 0; i < source.length; i++, len++) this._value[len] = source[i];
    }

    /** A internal call used for normalized expansion of the value to a desired capacity.
      * Increases the space available to meet the defined size requirement
      * @param size Desired requirment
      */
    protected final void expand(int size) {
        // Only grows, to exactly size with no spare room, keeping the existing bytes. Every growth
        // therefore copies the whole value.
        if (_value == null || _value.length < size) {
            byte[] old = _value;
            _value = new byte[size];
            if (old == null) return;
            for (int i = 0; i < old.length; i++) _value[i] = old[i];
        }
    }

    /** A internal call used for normalized parsing of the raw values to element names. Put
      * elements into the linked list when called.
      */
    protected final void parseValue() {
        // StringTokenizer returns no empty tokens, so "a..b" parses to "a" and "b".
        StringTokenizer tokens = new StringTokenizer(new String(_value), ".");
        _strings = new LinkedList();
        while(tokens.hasMoreElements()) {
            String str = (String)tokens.nextElement();
            if (str.length() > 0) {
                _strings.putLast(str);
            }
        }
    }
    
    /** Find the last index of a byte in the raw source value.
      * @param chr Given byte to search for.
      * @param from The offset in the valueto start the search
      * @return The offset of found entity, or -1 for failure
      */
    protected int lastIndexOf(char chr, int from) {
        // A from at or past the end gives -1. The backward scan reaches -1 when the byte is
        // absent.
        if (_value == null) return -1;
        if (from >= _value.length) return -1;
        int i = from;
        while (i >= 0) {
            if (_value[i] == (byte)chr) break;
            i--;
        }
        return i;
    }

    /** Find the first index of a byte in the raw source value.
      * @param chr Given byte to search for.
      * @param from The offset in the valueto start the search
      * @return The offset of found entity, or -1 for failure
      */
    protected int indexOf(char chr, int from) {
        // A from at or past the end gives -1, as does reaching the end without a match.
        if (_value == null) return -1;
        if (from >= _value.length) return -1;
        int i = from;
        while(i < _value.length) {
            if (_value[i] == (byte)chr) break;
            i++;
        }
        return (i < _value.length ? i : -1);
    }

    /** Place values from the source into the target at an offset.
      * @param source Source byte values
      * @param tgtOffset Target offset for data placement
      * @param len Number of bytes to place
      */
    protected void put(byte[] source, int tgtOffset, int len) {
        // The caller must have expanded _value to at least tgtOffset + len bytes.
        for (int i = 0; i < len; i++) {
            _value[tgtOffset++] = source[i];
        }
    }
}
