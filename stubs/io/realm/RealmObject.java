// Stand-in for Realm's RealmObject: the base class of stored models. Holds nothing itself.
package io.realm;

/**
 * Unlike Realm's class, this has no deleteFromRealm or isValid.
 */
public abstract class RealmObject {
}
