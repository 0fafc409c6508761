/*
 * Describes a group of work requests to be enqueued together, optionally after parent
 * continuations, and hands itself to EnqueueRunnable on a background thread when enqueued. The
 * constructor copies each request's string id into ids and builds allIds from every parent's
 * allIds followed by its own ids, so allIds covers the whole ancestry. hasCycle walks the parent
 * graph depth first with one shared visited set. After the enqueued flag is set, which only
 * markEnqueued does, enqueue logs a warning and returns the stored Operation instead of scheduling
 * again.
 */
package app.work;

import android.text.TextUtils;

import androidx.work.ExistingWorkPolicy;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.Logger;
import androidx.work.Operation;
import androidx.work.WorkRequest;
import androidx.work.impl.utils.EnqueueRunnable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A {@link WorkContinuation} over a list of work requests, optionally chained
 * after parent continuations.
 */
public class WorkContinuation extends androidx.work.WorkContinuation {

    private static final String TAG = Logger.tagWithPrefix("WorkContinuationImpl");

    private final WorkManagerImpl workManager;
    private final String name;
    private final ExistingWorkPolicy policy;
    /**
     * Raw list of WorkRequest elements; its order fixes the order of ids.
     */
    private final List work;
    private final List ids;
    /**
     * Ids of this continuation and, transitively, of all its parents, with duplicates kept.
     */
    private final List allIds;
    private final List parents;
    private boolean enqueued;
    private Operation enqueueResult;

    public WorkContinuation(WorkManagerImpl workManager, List work) {
        this(workManager, null, ExistingWorkPolicy.KEEP, work, null);
    }

    public WorkContinuation(WorkManagerImpl workManager, String name,
            ExistingWorkPolicy policy, List work) {
        this(workManager, name, policy, work, null);
    }

    public WorkContinuation(WorkManagerImpl workManager, String name,
            ExistingWorkPolicy policy, List work, List parents) {
        this.workManager = workManager;
        this.name = name;
        this.policy = policy;
        this.work = work;
        this.parents = parents;
        // Null parents leave allIds holding only this continuation's ids; an empty work list
        // leaves ids empty.
        this.ids = new ArrayList(work.size());
        this.allIds = new ArrayList();

        if (parents != null) {
            for (WorkContinuation parent : (List<WorkContinuation>) parents) {
                this.allIds.addAll(parent.allIds);
            }
        }

        for (int i = 0; i < work.size(); i++) {
            String id = ((WorkRequest) work.get(i)).getStringId();
            this.ids.add(id);
            this.allIds.add(id);
        }
    }

    /**
     * Adds this node's ids to visited, reports a cycle if any visited id is also an id of a direct
     * parent, then recurses into each parent. Example: a continuation with id a whose parent also
     * contains id a returns true at once.
     */
    private static boolean containsCycle(WorkContinuation continuation, Set visited) {
        visited.addAll(continuation.getIds());
        Set parentIds = getParentIds(continuation);
        for (String id : (Set<String>) visited) {
            if (parentIds.contains(id)) {
                return true;
            }
        }

        List parents = continuation.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuation parent : (List<WorkContinuation>) parents) {
                if (containsCycle(parent, visited)) {
                    return true;
                }
            }
        }

        // Backtracks so ids on this path are not seen while checking sibling branches, so two
        // paths through a shared parent are not taken for a cycle.
        visited.removeAll(continuation.getIds());
        return false;
    }

    /**
     * Collects ids of direct parents only, not grandparents; returns an empty set when parents is
     * null or empty.
     */
    public static Set getParentIds(WorkContinuation continuation) {
        Set parentIds = new HashSet();
        List parents = continuation.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuation parent : (List<WorkContinuation>) parents) {
                parentIds.addAll(parent.getIds());
            }
        }
        return parentIds;
    }

    public Operation enqueue() {
        // Only a call made before markEnqueued schedules work; the Operation returned is the
        // runnable's, read right after scheduling.
        if (!enqueued) {
            EnqueueRunnable runnable = new EnqueueRunnable(this);
            workManager.getWorkTaskExecutor().executeOnBackgroundThread(runnable);
            enqueueResult = runnable.getOperation();
        } else {
            Logger.get().warning(TAG,
                    "Already enqueued work ids (" + TextUtils.join(", ", ids) + ")");
        }
        return enqueueResult;
    }

    public ExistingWorkPolicy getExistingWorkPolicy() {
        return policy;
    }

    public List getIds() {
        return ids;
    }

    public String getName() {
        return name;
    }

    public List getParents() {
        return parents;
    }

    public List getWork() {
        return work;
    }

    public WorkManagerImpl getWorkManager() {
        return workManager;
    }

    public boolean hasCycle() {
        return containsCycle(this, new HashSet());
    }

    public boolean isEnqueued() {
        return enqueued;
    }

    public void markEnqueued() {
        enqueued = true;
    }
}
