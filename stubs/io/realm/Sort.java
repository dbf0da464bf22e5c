// Stand-in for Realm's Sort: the order findAllSorted uses.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
