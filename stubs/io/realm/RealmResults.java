// Stand-in for Realm's RealmResults: the list a query returns, able to delete its objects.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {

    private final transient Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    // Removes every object of these results from the store; the results become empty.
    public void deleteAllFromRealm() {
        // Realm's version returns boolean; this returns nothing.
        for (E object : this) {
            realm.delete(object);
        }
        clear();
    }
}
