package app.bus;

/**
 * Passes only objects that are instances of the given class.
 */
final class InstanceOfPredicate implements yf.j_2 {
    private final Class type;

    private InstanceOfPredicate(Class type) {
        this.type = type;
    }

    public static yf.j_2 of(Class type) {
        return new InstanceOfPredicate(type);
    }

    @Override
    public boolean test(Object obj) {
        return this.type.isInstance(obj);
    }
}
