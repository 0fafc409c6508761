/*
 * Keeps one StartStopToken per WorkGenerationalId under a single lock, creating tokens on demand
 * and handing them back when removed. Lookups by WorkSpec go through its generational id, and
 * removal by spec id drops every generation of that spec at once.
 */
package app.work;

import androidx.work.impl.StartStopToken;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Tracks {@link StartStopToken}s keyed by
 * {@link WorkGenerationalId}; all access is synchronized.
 */
public final class WorkTimerRegistry {

    private final Object lock = new Object();
    /**
     * LinkedHashMap keeps insertion order, so tokens removed by spec id come back in the order
     * they were created.
     */
    private final Map timers = new LinkedHashMap();

    public final boolean isTracked(WorkGenerationalId id) {
        synchronized (lock) {
            return timers.containsKey(id);
        }
    }

    public final List removeByWorkSpecId(String workSpecId) {
        synchronized (lock) {
            Map matching = new LinkedHashMap();
            for (Map.Entry entry : (Set<Map.Entry>) timers.entrySet()) {
                if (Objects.equals(
                        ((WorkGenerationalId) entry.getKey()).getWorkSpecId(),
                        workSpecId)) {
                    matching.put(entry.getKey(), entry.getValue());
                }
            }
            // Matches are collected first and removed afterwards, since removing from timers while
            // iterating its entry set would fail.
            Set keysToRemove = matching.keySet();
            for (Object key : keysToRemove) {
                timers.remove((WorkGenerationalId) key);
            }
            return kotlin.collections.CollectionsKt.toList(matching.values());
        }
    }

    public final StartStopToken removeTimer(WorkGenerationalId id) {
        synchronized (lock) {
            return (StartStopToken) timers.remove(id);
        }
    }

    public final StartStopToken getOrCreateTimer(WorkGenerationalId id) {
        synchronized (lock) {
            Object existing = timers.get(id);
            // The check and the insert run under one lock, so concurrent callers for the same id
            // receive the same token.
            if (existing == null) {
                existing = new StartStopToken(id);
                timers.put(id, existing);
            }
            return (StartStopToken) existing;
        }
    }

    public final StartStopToken getTimerForSpec(WorkSpec spec) {
        return getOrCreateTimer(WorkSpecKt.generationalId(spec));
    }
}
