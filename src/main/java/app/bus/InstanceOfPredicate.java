/*
 * Acts as an RxJava filter that passes only items that are instances of the given class or its
 * subclasses. A null item fails the test.
 */
package app.bus;

final class InstanceOfPredicate implements io.reactivex.rxjava3.functions.Predicate {
    private final Class type;

    private InstanceOfPredicate(Class type) {
        this.type = type;
    }

    public static io.reactivex.rxjava3.functions.Predicate of(Class type) {
        return new InstanceOfPredicate(type);
    }

    @Override
    public boolean test(Object obj) {
        return this.type.isInstance(obj);
    }
}
