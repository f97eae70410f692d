// Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): the children of a location,
// ordered by a child (those without it first, then numbers ascending, then strings), from a start value,
// limited to the first or last few.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private String orderBy;
    private Double startAt;
    private int limitToFirst, limitToLast;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public Query orderByChild(String child) {
        Query query = copy();
        query.orderBy = child;
        return query;
    }

    public Query startAt(double value) {
        Query query = copy();
        query.startAt = value;
        return query;
    }

    public Query limitToFirst(int limit) {
        Query query = copy();
        query.limitToFirst = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.limitToLast = limit;
        return query;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    /**
     * Removes the listener from every query it was added to, unlike Firebase, which removes it
     * only from the query or location this is called on.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = database.read(path);
        if (!(value instanceof Map) || (orderBy == null && startAt == null && limitToFirst == 0 && limitToLast == 0)) {
            return new DataSnapshot(key, value);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(FirebaseDatabase.asMap(value).entrySet());
        // A stable sort: children with equal values stay in key order.
        children.sort((a, b) -> compare(orderValue(a), orderValue(b)));
        if (startAt != null) children.removeIf(child -> compare(orderValue(child), startAt) < 0);
        if (limitToFirst > 0) children = children.subList(0, Math.min(limitToFirst, children.size()));
        if (limitToLast > 0) children = children.subList(Math.max(0, children.size() - limitToLast), children.size());
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            ordered.put(child.getKey(), child.getValue());
        }
        return new DataSnapshot(key, ordered.isEmpty() ? null : ordered);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        // Keys compare as plain strings here, so "10" sorts before "9", unlike Firebase, which
        // puts keys that parse as integers first, in numeric order.
        if (orderBy == null) return child.getKey();
        return new DataSnapshot(child.getKey(), child.getValue()).child(orderBy).getValue();
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int byRank = Integer.compare(rank(a), rank(b));
        if (byRank != 0 || rank(a) == 0 || rank(a) == 4) return byRank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable) a).compareTo(b);
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.orderBy = orderBy;
        query.startAt = startAt;
        query.limitToFirst = limitToFirst;
        query.limitToLast = limitToLast;
        return query;
    }
}
