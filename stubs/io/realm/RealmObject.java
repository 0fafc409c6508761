package io.realm;

/**
 * Stand-in for Realm's RealmObject (io.realm:realm-android-library). Realm's native core does not
 * load under Robolectric on the JVM, so the app's models extend this plain base instead, and
 * io.realm.Realm here keeps them in memory.
 */
public abstract class RealmObject {
}
