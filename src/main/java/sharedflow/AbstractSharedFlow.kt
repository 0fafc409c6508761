/*
 * Manages a growable array of subscriber slots under a lock on this object. allocateSlot finds or
 * creates a free slot and freeSlot releases one, and both keep allocatedCount and the optional
 * subscriptionCount flow in step. Slot state changes through allocateLocked and freeLocked while
 * the lock is held. Counter updates and continuation resumes run after the lock is released.
 */
package sharedflow

import kotlinx.coroutines.flow.StateFlow

abstract class AbstractSharedFlow<S: AbstractSharedFlowSlot<*>> {
    protected var slots: Array<S?>? = null // allocated when needed
        private set
    protected var allocatedCount = 0 // number of allocated (!free) slots
        private set
    private var nextSlot = 0 // oracle for the next free slot index

    /**
     * This property is updated under lock.
     */
    private var _subscriptionCount: SubscriptionCountFlow? = null

    val subscriptionCount: StateFlow<Int>
        get() = synchronized(this) {
            _subscriptionCount ?: SubscriptionCountFlow(allocatedCount).also { _subscriptionCount = it }
        }

    @Suppress("UNCHECKED_CAST")
    protected fun allocateSlot(): S {
        val subscriptions: SubscriptionCountFlow?
        val slot = synchronized(this) {
            val currentSlots = this.slots
            // The array starts with two entries and doubles once every entry is allocated, so two
            // full slots grow to four.
            val slots = if (currentSlots == null) {
                createSlotArray(2).also { this.slots = it }
            } else if (allocatedCount >= currentSlots.size) {
                currentSlots.copyOf(currentSlots.size * 2).also { this.slots = it }
            } else {
                currentSlots
            }
            var index = nextSlot
            var slot: S
            // Scans circularly from nextSlot and creates any missing slot, until one accepts
            // allocation, wrapping to index 0 at the end.
            do {
                slot = slots[index] ?: createSlot().also { slots[index] = it }
                index++
                if (index >= slots.size) index = 0
            } while (!(slot as AbstractSharedFlowSlot<Any>).allocateLocked(this))
            nextSlot = index // start search for allocation here next time
            allocatedCount++
            subscriptions = _subscriptionCount
            slot
        }
        subscriptions?.increment(1)
        return slot
    }

    protected abstract fun createSlot(): S

    protected abstract fun createSlotArray(size: Int): Array<S?>

    @Suppress("UNCHECKED_CAST")
    protected fun freeSlot(slot: S) {
        val subscriptions: SubscriptionCountFlow?
        val resumesList = synchronized(this) {
            allocatedCount--
            subscriptions = _subscriptionCount
            // When no subscribers remain, the next search restarts from index 0.
            if (allocatedCount == 0) nextSlot = 0
            (slot as AbstractSharedFlowSlot<Any>).freeLocked(this)
        }
        // Continuations returned by freeLocked are resumed only after the lock is released.
        for (resumes in resumesList) resumes?.resumeWith(Result.success(Unit))
        subscriptions?.increment(-1)
    }
}
