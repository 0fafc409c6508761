// Stand-in for Realm (io.realm:realm-android-library): Realm's native core does not load under Robolectric on
// the JVM, so this small in-memory version keeps the members the badge code calls. Not the real library.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** The rows a query found, in insertion order (a snapshot, not a live view). */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> rows) {
        super(rows);
    }
}
