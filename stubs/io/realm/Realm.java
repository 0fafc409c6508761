// Stand-in for Realm (io.realm:realm-android-library): Realm's native core does not load under Robolectric on
// the JVM, so this small in-memory version keeps the members the badge code calls. Not the real library.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** One process-wide in-memory store; writes happen inside a transaction, which cancel undoes. */
public class Realm {
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    private Map<Class<?>, List<Object>> before;

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void beginTransaction() {
        synchronized (STORE) {
            before = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> e : STORE.entrySet()) {
                before.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
    }

    public void commitTransaction() {
        requireTransaction();
        before = null;
    }

    public void cancelTransaction() {
        requireTransaction();
        synchronized (STORE) {
            STORE.clear();
            STORE.putAll(before);
        }
        before = null;
    }

    public boolean isInTransaction() {
        return before != null;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        synchronized (STORE) {
            List<Object> rows = STORE.get(clazz);
            List<E> copy = new ArrayList<>();
            if (rows != null) {
                for (Object row : rows) {
                    copy.add((E) row);
                }
            }
            return new RealmQuery<>(copy);
        }
    }

    /** Replaces the stored row with the same @PrimaryKey value, or adds the object. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        requireTransaction();
        synchronized (STORE) {
            List<Object> rows = STORE.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
            String key = primaryKey(object.getClass());
            if (key != null) {
                Object id = RealmQuery.read(object, key);
                for (int i = 0; i < rows.size(); i++) {
                    if (Objects.equals(RealmQuery.read(rows.get(i), key), id)) {
                        rows.set(i, object);
                        return object;
                    }
                }
            }
            rows.add(object);
            return object;
        }
    }

    /** An open transaction is cancelled. */
    public void close() {
        if (before != null) {
            cancelTransaction();
        }
    }

    private void requireTransaction() {
        if (before == null) {
            throw new IllegalStateException("Not in a transaction");
        }
    }

    private static String primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    return f.getName();
                }
            }
        }
        return null;
    }
}
