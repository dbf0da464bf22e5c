// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database):
// an unchanging copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Offers fewer members than Firebase's DataSnapshot, which also has getRef, hasChild, hasChildren
 * and getChildrenCount.
 */
public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    /** Maps as Map, list-like nodes as ArrayList, whole numbers as Long. */
    public Object getValue() {
        return Mapper.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.convert(node, valueType);
    }

    @SuppressWarnings("unchecked")
    public DataSnapshot child(String path) {
        Object child = node;
        for (String key : Mapper.splitPath(path)) {
            child = child instanceof Map ? ((Map<String, Object>) child).get(key) : null;
        }
        return new DataSnapshot(ref.child(path), child);
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                children.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return ref.key();
    }
}
