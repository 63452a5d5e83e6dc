/*
 * Stand-in (not Firebase's code): a query over one collection of the Firestore stand-in: equality
 * filters, ordering (documents without the field drop out, as in Firestore), a start cursor and a
 * limit.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters = new ArrayList<>();
    private final List<Object[]> orders = new ArrayList<>();
    private List<Object> startAt;
    private long limit = -1;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(firestore, path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.startAt = startAt;
        q.limit = limit;
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field, StandIn.toPlain(value)});
        return q;
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{field, direction});
        return q;
    }

    /**
     * Values beyond the number of orderBy fields are ignored here; Firestore throws
     * IllegalArgumentException for them.
     */
    public Query startAt(Object... fieldValues) {
        Query q = copy();
        q.startAt = new ArrayList<>();
        for (Object value : fieldValues) {
            q.startAt.add(StandIn.toPlain(value));
        }
        return q;
    }

    /**
     * Here -1 means no limit and 0 gives no documents; Firestore throws unless the limit is
     * positive.
     */
    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return get(Source.DEFAULT);
    }

    public Task<QuerySnapshot> get(Source source) {
        return com.google.android.gms.tasks.Tasks.forResult(run());
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> doc : firestore.documentsIn(path).entrySet()) {
            boolean match = true;
            for (Object[] filter : filters) {
                match &= compare(doc.getValue().get((String) filter[0]), filter[1]) == 0
                        && doc.getValue().containsKey((String) filter[0]);
            }
            for (Object[] order : orders) {
                // A field stored as null also drops the document here, while Firestore keeps it
                // and orders null first.
                match &= doc.getValue().get((String) order[0]) != null;
            }
            if (match) {
                found.add(new DocumentSnapshot(firestore.document(doc.getKey()), doc.getValue()));
            }
        }
        found.sort((a, b) -> {
            for (Object[] order : orders) {
                int c = compare(a.get((String) order[0]), b.get((String) order[0]));
                if (c != 0) {
                    return order[1] == Direction.ASCENDING ? c : -c;
                }
            }
            // Ties always go by ascending id here; Firestore orders ties by document name in the
            // direction of the last orderBy.
            return a.getId().compareTo(b.getId());
        });
        if (startAt != null) {
            found.removeIf(d -> {
                for (int i = 0; i < startAt.size() && i < orders.size(); i++) {
                    int c = compare(d.get((String) orders.get(i)[0]), startAt.get(i));
                    if (c != 0) {
                        return orders.get(i)[1] == Direction.ASCENDING ? c < 0 : c > 0;
                    }
                }
                return false;
            });
        }
        if (limit >= 0 && found.size() > limit) {
            found = new ArrayList<>(found.subList(0, (int) limit));
        }
        return new QuerySnapshot(found);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        if (Objects.equals(a, b)) {
            return 0;
        }
        if (a == null || b == null) {
            return a == null ? -1 : 1;
        }
        int byType = a.getClass().getName().compareTo(b.getClass().getName());
        return byType != 0 ? byType : a.toString().compareTo(b.toString());
    }
}
