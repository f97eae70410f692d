// Stand-in for the Firebase Realtime Database client (no registry serves it, and its server can't be had
// here): one in-memory tree for the whole process, with the members that the app calls. Values are kept
// as Firebase keeps them (strings, booleans, Long or Double numbers, maps of children; an object through
// its getters); listeners hear on the main thread, after the call that caused them has returned. The
// tree starts from the JSON file (Firebase's export shape) named by the system property
// firebase.database.data, when it is set. The payout server's one reaction that the app waits for is
// here too: a payout request becomes a pending record under userPayments/<userId>.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private int pushCount = 0;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String data = System.getProperty("firebase.database.data");
            if (data != null) {
                try {
                    instance.root = convert(new JSONObject(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    throw new IllegalArgumentException("Cannot read the database data " + data, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    synchronized void write(List<String> path, Object value) {
        Object converted = convert(value);
        root = put(root, path, 0, converted);
        // Every write notifies each listener on the written location, an ancestor or a descendant,
        // even when nothing changed, unlike Firebase, which raises a value event only when the
        // data at the location changes.
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!registration.single && touches(registration.query.path, path)) {
                deliver(registration);
            }
        }
        answerPayoutRequest(path, converted);
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(query, listener, single);
        registrations.add(registration);
        deliver(registration);
    }

    synchronized void unlisten(ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener);
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void deliver(Registration registration) {
        post(() -> {
            synchronized (this) {
                if (!registrations.contains(registration)) return;
                if (registration.single) registrations.remove(registration);
            }
            registration.listener.onDataChange(registration.query.snapshot());
        });
    }

    /**
     * The payout server: a request written under paymentRequestPaypal/<userId>/<points>/paypalEmailAddress,
     * paymentRequestGCash/<userId>/<points>/<accountNumber>/name or paymentRequestLoad/<userId>/<points>/mobileNumber
     * is paid from the user's balance, if it covers the points, and recorded as pending under userPayments/<userId>.
     */
    private void answerPayoutRequest(List<String> path, Object value) {
        if (value == null || path.size() < 4) return;
        Map<String, Object> record = new TreeMap<>();
        String request = path.get(0) + "/" + path.get(path.size() - 1);
        if (request.equals("paymentRequestPaypal/paypalEmailAddress") && path.size() == 4) {
            record.put("modeOfPayment", "paypal");
            record.put("paypalEmailAddress", value);
        } else if (request.equals("paymentRequestGCash/name") && path.size() == 5) {
            record.put("modeOfPayment", "gcash");
            record.put("name", value);
            record.put("mobileNumber", path.get(3));
        } else if (request.equals("paymentRequestLoad/mobileNumber") && path.size() == 4) {
            record.put("modeOfPayment", "load");
            record.put("mobileNumber", value);
        } else {
            return;
        }
        String userId = path.get(1);
        long points;
        try {
            points = Long.parseLong(path.get(2));
        } catch (NumberFormatException e) {
            return;
        }
        List<String> balancePath = Arrays.asList("userMembership", userId, "balance");
        Object balance = read(balancePath);
        if (!(balance instanceof Number) || ((Number) balance).longValue() < points) return;

        long now = System.currentTimeMillis();
        record.put("amountRequested", points / (record.get("modeOfPayment").equals("paypal") ? 10000.0 : 250.0));
        record.put("status", 2);
        record.put("remarks", "Pending");
        record.put("createDate", now);
        record.put("reversedCreateDate", -now);
        write(balancePath, ((Number) balance).longValue() - points);
        write(Arrays.asList("userPayments", userId, String.format("-%013d-%04d", now, ++pushCount)), record);
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        Map<String, Object> children = node instanceof Map ? asMap(node) : new TreeMap<>();
        Object child = put(children.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            children.remove(path.get(index));
        } else {
            children.put(path.get(index), child);
        }
        return children.isEmpty() ? null : children;
    }

    private static boolean touches(List<String> listened, List<String> written) {
        int common = Math.min(listened.size(), written.size());
        return listened.subList(0, common).equals(written.subList(0, common));
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> child : asMap(node).entrySet()) {
            copy.put(child.getKey(), copy(child.getValue()));
        }
        return copy;
    }

    /** Turns what the app stores into what the database keeps; null for nothing. */
    static Object convert(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();

        Map<String, Object> children = new TreeMap<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                putConverted(children, key, object.opt(key));
            }
        } else if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                putConverted(children, String.valueOf(child.getKey()), child.getValue());
            }
        } else {
            // A plain object is stored through its getters, as Firebase does.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                // Only get-prefixed getters are stored here, unlike Firebase, whose mapper also
                // reads is-prefixed getters and public fields and honours @Exclude.
                if (name.startsWith("get") && name.length() > 3 && method.getParameterCount() == 0
                        && method.getDeclaringClass() != Object.class) {
                    try {
                        putConverted(children, Character.toLowerCase(name.charAt(3)) + name.substring(4), method.invoke(value));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalArgumentException("Cannot store " + value, e);
                    }
                }
            }
        }
        return children.isEmpty() ? null : children;
    }

    private static void putConverted(Map<String, Object> children, String key, Object value) {
        Object converted = convert(value);
        if (converted != null) children.put(key, converted);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object node) {
        return (Map<String, Object>) node;
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }
}
