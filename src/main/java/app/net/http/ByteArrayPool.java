/*
 * Keeps returned byte arrays for reuse, up to a total byte limit. returnBuffer files each array in
 * two lists, one in return order and one sorted by length. getBuffer takes the smallest array that
 * fits from the sorted list and drops it from both lists. trimToSize evicts the arrays returned
 * earliest until the total fits again. Every public method is synchronized on the pool.
 */
package app.net.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ByteArrayPool {
    /**
     * Arrays in the order they were returned; index 0 is the next to be evicted.
     */
    private final List recentBuffers;
    private final List bufferBySize;
    private int currentSize;
    private final int sizeLimit;
    /**
     * Compares by length only, so binarySearch in returnBuffer yields a slot that keeps the list
     * sorted.
     */
    protected static final Comparator BY_SIZE_COMPARATOR = new Comparator() {

        public int compareBuffers(final byte[] lhs, final byte[] rhs) {
            return lhs.length - rhs.length;
        }

        @Override  // java.util.Comparator
        public int compare(final Object a, final Object b) {
            return compareBuffers((byte[]) a, (byte[]) b);
        }
    };

    public ByteArrayPool(final int sizeLimit) {
        this.recentBuffers = new ArrayList();
        this.bufferBySize = new ArrayList(64);
        this.currentSize = 0;
        this.sizeLimit = sizeLimit;
    }

    /**
     * Example: with a limit of 4096, returning arrays of 1024, 2048 and 2048 bytes reaches 5120,
     * so the 1024 array, returned first, is dropped and 4096 remains.
     */
    private synchronized void trimToSize() {
        while (this.currentSize > this.sizeLimit) {
            final byte[] buffer = (byte[]) this.recentBuffers.remove(0);
            this.bufferBySize.remove(buffer);
            this.currentSize -= buffer.length;
        }
    }

    /**
     * The result may be longer than bufferSize. When no pooled array fits, a fresh one is
     * allocated and the pool stays unchanged.
     */
    public synchronized byte[] getBuffer(final int bufferSize) {
        byte[] buffer = null;
        int i = 0;
        while (true) {
            if (i < this.bufferBySize.size()) {
                buffer = (byte[]) this.bufferBySize.get(i);
                if (buffer.length >= bufferSize) {
                    break;
                }
                ++i;
            } else {
                return new byte[bufferSize];
            }
        }
        this.currentSize -= buffer.length;
        this.bufferBySize.remove(i);
        this.recentBuffers.remove(buffer);
        return buffer;
    }

    public synchronized void returnBuffer(final byte[] buffer) {
        // An array longer than the limit could never be kept, so it is not pooled at all.
        if (buffer == null || buffer.length > this.sizeLimit) {
            return;
        }
        this.recentBuffers.add(buffer);
        int pos = Collections.binarySearch(this.bufferBySize, buffer, ByteArrayPool.BY_SIZE_COMPARATOR);
        if (pos < 0) {
            pos = -pos - 1;
        }
        this.bufferBySize.add(pos, buffer);
        this.currentSize += buffer.length;
        this.trimToSize();
    }
}
