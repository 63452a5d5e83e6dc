/*
 * Stand-in (not Firebase's code) for the Firebase Realtime Database: one JSON-like tree in memory
 * for the running app, with paths, push() keys, set/update/remove, transactions, value and child
 * listeners delivered on the main thread, and ServerValue.TIMESTAMP resolved to the time of the
 * write.
 */
package com.google.firebase.database;

import com.google.firebase.StandIn;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    /** Keys that are whole numbers come first, in number order, then the others as text. */
    static final Comparator<String> KEYS = (a, b) -> {
        boolean na = a.matches("-?\\d{1,9}");
        boolean nb = b.matches("-?\\d{1,9}");
        if (na && nb) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        return na ? -1 : nb ? 1 : a.compareTo(b);
    };

    private static final class Registration {
        final String path;
        final Object listener;
        Object last;

        Registration(String path, Object listener, Object last) {
            this.path = path;
            this.listener = listener;
            this.last = last;
        }
    }

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;

    public static FirebaseDatabase getInstance() {
        return StandIn.single(FirebaseDatabase.class, FirebaseDatabase::new);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // region tree

    synchronized Object read(String path) {
        return at(root, path);
    }

    @SuppressWarnings("unchecked")
    static Object at(Object node, String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
            }
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>(KEYS);
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            map.remove(keys[index]);
        } else {
            map.put(keys[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Plain maps (sorted by key), strings, booleans, longs and doubles; no empty nodes. */
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        Object plain = StandIn.toPlain(value);
        if (plain instanceof Map && ((Map<?, ?>) plain).size() == 1 && "timestamp".equals(((Map<?, ?>) plain).get(".sv"))) {
            return System.currentTimeMillis();
        }
        if (plain instanceof List) {
            Map<String, Object> map = new TreeMap<>(KEYS);
            List<Object> list = (List<Object>) plain;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            plain = map;
        }
        if (plain instanceof Map) {
            Map<String, Object> map = new TreeMap<>(KEYS);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) plain).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    map.put(e.getKey(), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        return plain;
    }

    /** As getValue() gives it: a node whose keys are 0..n-1 reads as a list. */
    @SuppressWarnings("unchecked")
    static Object readable(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        Map<String, Object> copy = new TreeMap<>(KEYS);
        boolean isList = true;
        int i = 0;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // Only keys that run exactly 0..n-1 make a list here; Firebase also reads a node as a
            // list when all keys are integers and more than half of 0..max are present, filling
            // the gaps with null.
            isList &= e.getKey().equals(String.valueOf(i++));
            copy.put(e.getKey(), readable(e.getValue()));
        }
        return isList ? new ArrayList<>(copy.values()) : copy;
    }

    void write(Map<String, Object> writes) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            // Overlapping paths in one update are applied here in the map's iteration order;
            // Firebase rejects an update in which one path is an ancestor of another.
            for (Map.Entry<String, Object> e : writes.entrySet()) {
                root = put(root, e.getKey().isEmpty() ? new String[0] : e.getKey().split("/"), 0, normalize(e.getValue()));
            }
            for (Registration r : registrations) {
                Object now = read(r.path);
                if (!Objects.equals(now, r.last)) {
                    events.addAll(events(r, r.last, now));
                    r.last = now;
                }
            }
        }
        for (Runnable event : events) {
            StandIn.onMain(event);
        }
    }

    void transaction(DatabaseReference ref, Transaction.Handler handler) {
        Transaction.Result result;
        DatabaseError error = null;
        synchronized (this) {
            MutableData data = new MutableData(ref.getKey(), read(ref.path));
            try {
                // The handler runs exactly once here, on the calling thread and under the
                // database's lock; Firebase may call doTransaction several times, off the main
                // thread.
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                result = Transaction.abort();
                error = new DatabaseError(DatabaseError.USER_CODE_EXCEPTION, e.toString());
            }
            if (result.success) {
                write(java.util.Collections.singletonMap(ref.path, result.data.value));
            }
        }
        final boolean committed = result.success;
        final DatabaseError finalError = error;
        final DataSnapshot snapshot = new DataSnapshot(ref, read(ref.path));
        StandIn.onMain(() -> handler.onComplete(finalError, committed, snapshot));
    }

    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = random.nextInt(64);
            }
        } else {
            // Keys made in the same millisecond still sort in the order they were made.
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(id);
    }
    // endregion

    // region listeners

    void listen(String path, Object listener, boolean keep) {
        Registration r;
        synchronized (this) {
            r = new Registration(path, listener, read(path));
        }
        if (!keep) {
            DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, path), r.last);
            StandIn.onMain(() -> ((ValueEventListener) listener).onDataChange(snapshot));
            return;
        }
        synchronized (this) {
            registrations.add(r);
        }
        for (Runnable event : events(r, null, r.last)) {
            StandIn.onMain(event);
        }
    }

    synchronized void unlisten(Object listener) {
        registrations.removeIf(r -> r.listener == listener);
    }

    private synchronized boolean active(Registration r) {
        return registrations.contains(r);
    }

    @SuppressWarnings("unchecked")
    private List<Runnable> events(Registration r, Object before, Object after) {
        List<Runnable> events = new ArrayList<>();
        DatabaseReference ref = new DatabaseReference(this, r.path);
        if (r.listener instanceof ValueEventListener) {
            ValueEventListener l = (ValueEventListener) r.listener;
            events.add(() -> {
                if (active(r)) {
                    l.onDataChange(new DataSnapshot(ref, after));
                }
            });
            return events;
        }
        // onChildMoved is never called here; Firebase calls it when a child's place in the order
        // changes.
        ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : new TreeMap<>();
        Map<String, Object> now = after instanceof Map ? (Map<String, Object>) after : new TreeMap<>();
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            final String prev = previous;
            DataSnapshot child = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            if (!old.containsKey(e.getKey())) {
                events.add(() -> {
                    if (active(r)) {
                        l.onChildAdded(child, prev);
                    }
                });
            } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                events.add(() -> {
                    if (active(r)) {
                        l.onChildChanged(child, prev);
                    }
                });
            }
            previous = e.getKey();
        }
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                DataSnapshot child = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                events.add(() -> {
                    if (active(r)) {
                        l.onChildRemoved(child);
                    }
                });
            }
        }
        return events;
    }
    // endregion
}
