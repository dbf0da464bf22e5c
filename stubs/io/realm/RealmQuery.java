// Stand-in for Realm's RealmQuery: filters one class's stored objects by field equality.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    /**
     * This returns a snapshot, not Realm's live, auto-updating results. An unknown field name
     * throws only when an object is checked, so an empty table gives empty results.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm);
        for (E object : realm.snapshot(clazz)) {
            boolean match = true;
            for (int i = 0; i < fields.size(); i++) {
                Object value = Realm.fieldValue(object, fields.get(i));
                if (value == null ? values.get(i) != null : !value.equals(values.get(i))) {
                    match = false;
                }
            }
            if (match) {
                results.add(object);
            }
        }
        return results;
    }

    /**
     * Sorts by a String, Date or number field (anything Comparable); nulls come first in
     * ascending order.
     */
    public RealmResults<E> findAllSorted(final String fieldName, Sort sortOrder) {
        RealmResults<E> results = findAll();
        Comparator<E> comparator = new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> va = (Comparable<Object>) Realm.fieldValue(a, fieldName);
                Comparable<Object> vb = (Comparable<Object>) Realm.fieldValue(b, fieldName);
                if (va == null || vb == null) {
                    return va == vb ? 0 : (va == null ? -1 : 1);
                }
                return va.compareTo(vb);
            }
        };
        Collections.sort(results, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(comparator) : comparator);
        return results;
    }
}
