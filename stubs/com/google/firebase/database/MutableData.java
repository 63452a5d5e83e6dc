/* Stand-in (not Firebase's code): the value a Realtime Database stand-in transaction reads and replaces. */
package com.google.firebase.database;

import com.google.firebase.StandIn;

public class MutableData {
    private final String key;
    Object value;

    MutableData(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return FirebaseDatabase.readable(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        Object plain = FirebaseDatabase.readable(value);
        return plain == null ? null : (T) StandIn.fromPlain(plain, valueType);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.normalize(value);
    }
}
