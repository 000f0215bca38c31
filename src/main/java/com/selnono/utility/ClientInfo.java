/*
 * Holds a Vector, an int selector and either an ObjectId or a scope string; each constructor
 * stores the one given and sets the other to null.
 */
package com.selnono.utility;

import java.util.Vector;

class ClientInfo {
    Vector _vector;
    ObjectId _instanceId;
    int _selector;
    String _scope;

    ClientInfo(Vector v, ObjectId id, int s) {
        _vector = v;
        _instanceId = id;
        _scope = null;
        _selector = s;
    }
    
    ClientInfo(Vector v, String scope, int s) {
        _vector = v;
        _instanceId = null;
        _scope = scope;
        _selector = s;
    }

}
