package io.realm;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * Stand-in for Realm (io.realm:realm-android-library), whose native core does not load under
 * Robolectric on the JVM. One process-wide in-memory database: each model class is a table of
 * copies keyed by its @PrimaryKey field. Writes happen inside begin/commitTransaction; a cancelled
 * transaction puts the tables back as they were when it began.
 */
public class Realm implements Closeable {
    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> TABLES = new HashMap<>();
    private static Map<Class<?>, LinkedHashMap<Object, RealmObject>> snapshot;
    private boolean inTransaction;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        synchronized (TABLES) {
            snapshot = new HashMap<>();
            for (Map.Entry<Class<?>, LinkedHashMap<Object, RealmObject>> table : TABLES.entrySet()) {
                snapshot.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
            }
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        requireTransaction();
        inTransaction = false;
    }

    public void cancelTransaction() {
        requireTransaction();
        synchronized (TABLES) {
            TABLES.clear();
            TABLES.putAll(snapshot);
        }
        inTransaction = false;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        requireTransaction();
        E copy = copy(object);
        synchronized (TABLES) {
            LinkedHashMap<Object, RealmObject> table = TABLES.get(object.getClass());
            if (table == null) {
                table = new LinkedHashMap<>();
                TABLES.put(object.getClass(), table);
            }
            table.put(primaryKey(object), copy);
        }
        return copy;
    }

    @Override
    public void close() {
    }

    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (TABLES) {
            LinkedHashMap<Object, RealmObject> table = TABLES.get(clazz);
            List<E> rows = new ArrayList<>();
            if (table != null) {
                for (RealmObject row : table.values()) {
                    rows.add(clazz.cast(row));
                }
            }
            return rows;
        }
    }

    private void requireTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Not in a transaction");
        }
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return read(object, field.getName());
            }
        }
        throw new IllegalArgumentException(object.getClass().getName() + " has no @PrimaryKey");
    }

    static Object read(RealmObject object, String fieldName) {
        try {
            return RealmQuery.field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
