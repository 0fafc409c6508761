// Stand-in for Realm (io.realm:realm-android-library): Realm's native core does not load under Robolectric on
// the JVM, so this small in-memory version keeps the members the badge code calls. Not the real library.
package io.realm;

/** Marker for classes Realm stores. */
public interface RealmModel {
}
