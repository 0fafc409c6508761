package app.bus;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A process-wide bus with one PublishSubject per class name. Subscriptions are grouped per owner
 * so they can be disposed together.
 */
public class EventBus {
    private final HashMap subjects = new HashMap();
    private final List pending = new ArrayList();
    private final HashMap subscriptions = new HashMap();

    /**
     * Holder idiom: the instance is built on the first getInstance call.
     */
    private interface InstanceHolder {
        EventBus INSTANCE = new EventBus();
    }

    private EventBus() {
    }

    private static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private vf.a_2 subscriptionFor(Object owner) {
        vf.a_2 disposables = (vf.a_2) this.subscriptions.get(owner);
        if (disposables == null) {
            disposables = new vf.a_2();
            this.subscriptions.put(owner, disposables);
        }
        // An owner that now has a subscription group is no longer pending.
        if (this.pending.contains(owner)) {
            this.pending.remove(owner);
        }
        return disposables;
    }

    public static void subscribe(Class cls, Object owner, yf.g_2 consumer) {
        // Items are filtered to instances of cls before they reach the consumer.
        vf.b_2 disposable = getInstance().getSubject(cls.getName()).c(InstanceOfPredicate.of(cls)).b(cls).e(consumer);
        getInstance().subscriptionFor(owner).b(disposable);
    }

    private void removeOwner(Object owner) {
        // Disposes every subscription of the owner at once. An unknown owner is a no-op.
        vf.a_2 disposables = (vf.a_2) this.subscriptions.remove(owner);
        if (disposables != null) {
            disposables.dispose();
        }
        this.pending.remove(owner);
    }

    public static void unregister(Object owner) {
        getInstance().removeOwner(owner);
    }

    /**
     * Subjects are keyed by class name, so post and subscribe must pass the same class.
     */
    private PublishSubject getSubject(String name) {
        PublishSubject publishSubject = (PublishSubject) this.subjects.get(name);
        if (publishSubject == null) {
            publishSubject = PublishSubject.j();
            publishSubject.h(uf.a_2.a());
            this.subjects.put(name, publishSubject);
        }
        return publishSubject;
    }

    public static void post(Class cls, Object event) {
        // Events posted with no subscriber are lost, because a PublishSubject keeps no history.
        getInstance().getSubject(cls.getName()).onNext(event);
    }
}
