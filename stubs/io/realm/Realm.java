// Stand-in for the Realm database: one in-memory store per process, objects kept per class.
package io.realm;

import io.realm.annotations.Ignore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static final Realm DEFAULT = new Realm();

    // class -> stored objects in insertion order
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    // Write transactions are serialised across threads, as in Realm.
    public void beginTransaction() {
        // Nothing checks the lock, so copyToRealm works outside a transaction here, where Realm
        // throws IllegalStateException.
        writeLock.lock();
    }

    public void commitTransaction() {
        writeLock.unlock();
    }

    /**
     * Stores a copy of the object's fields (static and @Ignore fields left out) and returns it.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        E copy = copy(object);
        synchronized (tables) {
            List<Object> table = tables.get(copy.getClass());
            if (table == null) {
                table = new ArrayList<>();
                tables.put(copy.getClass(), table);
            }
            table.add(copy);
        }
        // The stored copy itself is returned. Changing its fields later changes the store
        // directly, even outside a transaction, which Realm would reject for a managed object.
        return copy;
    }

    /** Unmanaged copies of stored objects: later deletes from the store leave them as they are. */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    private static <E extends RealmObject> E copy(E object) {
        try {
            @SuppressWarnings("unchecked")
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    // Only references are copied, so lists and nested objects are shared between
                    // the copies, unlike Realm's deep copy.
                    field.set(copy, field.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    <E> List<E> snapshot(Class<E> clazz) {
        synchronized (tables) {
            List<Object> table = tables.get(clazz);
            return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) table);
        }
    }

    void delete(Object object) {
        synchronized (tables) {
            List<Object> table = tables.get(object.getClass());
            if (table != null) {
                // List.remove drops the first element equal to the argument. Without an overridden
                // equals, that is the identical stored copy.
                table.remove(object);
            }
        }
    }

    // Value of a stored field, looked up by name along the class chain.
    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + object.getClass().getName());
    }
}
