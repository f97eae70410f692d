// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): what a location held when
// the listener was told.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        DataSnapshot snapshot = this;
        // Splits on "/" without checking keys, so a path with ".", "#", "$", "[" or "]" is looked
        // up here, unlike Firebase, which throws.
        for (String childKey : path.split("/")) {
            Object childValue = snapshot.value instanceof Map ? ((Map<?, ?>) snapshot.value).get(childKey) : null;
            snapshot = new DataSnapshot(childKey, childValue);
        }
        return snapshot;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : FirebaseDatabase.asMap(value).entrySet()) {
                children.add(new DataSnapshot(child.getKey(), child.getValue()));
            }
        }
        return children;
    }
}
