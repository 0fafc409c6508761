/*
 * Holds one shared scope: a cache with one instance per class, built with the no-argument
 * constructor, plus the list of PathSources attached to the scope. ScopeManager creates the holder
 * with its first source, attaches later ones with addTarget, detaches them with removeTarget, and
 * drops the holder once the list is empty.
 */
package app.bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScopeHolder {
    private Map instances;
    private List targets;

    ScopeHolder(PathSource pathSource) {
        ArrayList arrayList = new ArrayList();
        this.targets = arrayList;
        arrayList.add(pathSource);
        this.instances = new HashMap();
    }

    private Object createInstance(Class<?> cls) {
        try {
            // The class needs an accessible no-argument constructor. On failure the stack trace is
            // printed and null is returned.
            return cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    void addTarget(PathSource pathSource) {
        // Sources that are equal by equals are added only once, so a later removeTarget detaches
        // that source completely.
        if (!this.targets.contains(pathSource)) {
            this.targets.add(pathSource);
        }
    }

    public <T> T get(Class<T> cls) {
        // Because the check uses containsKey, a null from a failed construction is also cached,
        // and later calls return that null without trying again.
        if (!this.instances.containsKey(cls)) {
            Object createInstance = createInstance(cls);
            this.instances.put(cls, createInstance);
            return cls.cast(createInstance);
        }
        return cls.cast(this.instances.get(cls));
    }

    List getTargets() {
        return this.targets;
    }

    void removeTarget(PathSource pathSource) {
        if (this.targets.contains(pathSource)) {
            this.targets.remove(pathSource);
        }
    }
}
