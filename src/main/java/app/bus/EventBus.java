/*
 * Routes posted events to subscribers through one PublishSubject per class name. post pushes an
 * object into the subject for the given class. subscribe filters that subject down to instances of
 * the class, casts them, moves delivery to the Android main thread, and stores the resulting
 * Disposable in the owner's CompositeDisposable. unregister later disposes all of that owner's
 * subscriptions at once. All state lives in a single instance that is created on first use through
 * the holder interface.
 */
package app.bus;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventBus {
    /**
     * Maps a class name to its PublishSubject. The first post or subscribe for a name adds an
     * entry, and no code here removes one.
     */
    private final HashMap subjects = new HashMap();
    private final List pending = new ArrayList();
    /**
     * Maps each owner to the CompositeDisposable that collects every subscription made for it.
     * Keys are matched by the owner's equals and hashCode.
     */
    private final HashMap subscriptions = new HashMap();

    private interface InstanceHolder {
        /**
         * Interface fields are static and final, so the single bus is built when getInstance first
         * reads this field.
         */
        EventBus INSTANCE = new EventBus();
    }

    private EventBus() {
    }

    private static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Creates and stores the owner's container on first use, so repeated subscribe calls for one
     * owner add to the same CompositeDisposable that unregister disposes.
     */
    private io.reactivex.rxjava3.disposables.CompositeDisposable subscriptionFor(Object owner) {
        io.reactivex.rxjava3.disposables.CompositeDisposable disposables = (io.reactivex.rxjava3.disposables.CompositeDisposable) this.subscriptions.get(owner);
        if (disposables == null) {
            disposables = new io.reactivex.rxjava3.disposables.CompositeDisposable();
            this.subscriptions.put(owner, disposables);
        }
        if (this.pending.contains(owner)) {
            this.pending.remove(owner);
        }
        return disposables;
    }

    public static void subscribe(Class cls, Object owner, io.reactivex.rxjava3.functions.Consumer consumer) {
        // Subjects are keyed only by name, so the filter drops any item that is not an instance of
        // cls before cast runs; for example, post(A.class, b) with b not an A reaches no A
        // subscriber. Because of observeOn, consumers run later on the main thread and not inside
        // post.
        io.reactivex.rxjava3.disposables.Disposable disposable = getInstance().getSubject(cls.getName()).filter(InstanceOfPredicate.of(cls)).cast(cls).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(consumer);
        getInstance().subscriptionFor(owner).add(disposable);
    }

    /**
     * Disposing the container stops delivery for every subscription this owner made. An owner that
     * has none leaves the map unchanged.
     */
    private void removeOwner(Object owner) {
        io.reactivex.rxjava3.disposables.CompositeDisposable disposables = (io.reactivex.rxjava3.disposables.CompositeDisposable) this.subscriptions.remove(owner);
        if (disposables != null) {
            disposables.dispose();
        }
        this.pending.remove(owner);
    }

    public static void unregister(Object owner) {
        getInstance().removeOwner(owner);
    }

    private PublishSubject getSubject(String name) {
        PublishSubject publishSubject = (PublishSubject) this.subjects.get(name);
        if (publishSubject == null) {
            publishSubject = PublishSubject.create();
            publishSubject.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread());
            this.subjects.put(name, publishSubject);
        }
        return publishSubject;
    }

    public static void post(Class cls, Object event) {
        // A PublishSubject keeps no history, so an event posted before anyone subscribes to that
        // name is lost.
        getInstance().getSubject(cls.getName()).onNext(event);
    }
}
