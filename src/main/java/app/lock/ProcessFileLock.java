/*
 * Serialises work on a named lock file, both between threads of this process and, when file
 * locking is used, between processes. Every instance whose file resolves to the same absolute path
 * shares one ReentrantLock from a static map. lock always takes that mutex first. When file
 * locking is requested, it then opens the file and blocks on a FileChannel lock. unlock closes the
 * channel, which drops the file lock, and then releases the mutex. Calls must pair lock with
 * unlock on the same thread, because only the thread that holds a ReentrantLock may unlock it.
 */
package app.lock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ProcessFileLock {
    public static final LockRegistry Companion = new LockRegistry((DefaultConstructorMarker) null);
    /**
     * Maps each absolute lock file path to its ReentrantLock. Entries are added but never removed
     * here.
     */
    private static final Map locks = new HashMap();
    /**
     * Holds the channel from a successful file lock; unlock closes it, which releases the OS lock.
     */
    private FileChannel channel;
    private final boolean enabled;
    private final File lockFile;
    private final Lock mutex;

    public ProcessFileLock(String name, File lockDir, boolean enabled) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(lockDir, "lockDir");
        this.enabled = enabled;
        // For example, name "db" gives the file db.lck directly inside lockDir.
        this.lockFile = new File(lockDir, name + ".lck");
        LockRegistry registry = Companion;
        String absolutePath = this.lockFile.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "lockFile.absolutePath");
        // Keying by absolute path lets instances built from different lockDir File objects for the
        // same directory share one mutex.
        this.mutex = LockRegistry.threadLock(registry, absolutePath);
    }

    public static final Map getLocks() {
        return locks;
    }

    // Uses the instance's default when bit 0 of the mask is set.
    public static void lockDefault(ProcessFileLock processFileLock, boolean useFileLock, int mask, Object marker) {
        // The other mask bits and marker are ignored. For example, mask 1 on an instance with
        // enabled true locks the file whatever useFileLock was passed.
        if ((mask & 1) != 0) {
            useFileLock = processFileLock.enabled;
        }
        processFileLock.lock(useFileLock);
    }

    public final void lock(boolean useFileLock) {
        // Taking the mutex first means only one thread per path reaches the channel;
        // FileChannel.lock throws OverlappingFileLockException when this JVM already holds the
        // region.
        this.mutex.lock();
        if (useFileLock) {
            try {
                File file = this.lockFile;
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                // Opening the stream creates the file if it is missing, and the channel keeps it
                // open until unlock.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                FileChannel fileChannel = fileOutputStream.getChannel();
                try {
                    fileChannel.lock();
                } catch (OverlappingFileLockException e) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException closeError) {
                    }
                    // The mutex is released before the exception is rethrown, so a caller that
                    // gets this exception does not hold the lock.
                    this.mutex.unlock();
                    throw e;
                } catch (IOException e) {
                    fileOutputStream.close();
                    throw e;
                }
                this.channel = fileChannel;
            } catch (IOException e) {
                this.channel = null;
            }
        }
    }

    public final void unlock() {
        try {
            FileChannel fileChannel = this.channel;
            // Close errors are swallowed so the mutex below is still released.
            if (fileChannel != null) {
                fileChannel.close();
            }
        } catch (IOException e) {
        }
        // ReentrantLock throws IllegalMonitorStateException if the calling thread does not hold
        // it.
        this.mutex.unlock();
    }

    public static final class LockRegistry {
        public LockRegistry(DefaultConstructorMarker marker) {
            this();
        }

        private LockRegistry() {
        }

        public static final Lock threadLock(LockRegistry registry, String path) {
            return registry.getThreadLock(path);
        }

        // One in-process lock per lock file path.
        private final Lock getThreadLock(String path) {
            Lock lock;
            // Synchronising on the shared map makes lookup and insert one step, so concurrent
            // constructors for the same path get the same lock.
            synchronized (ProcessFileLock.getLocks()) {
                Map map = ProcessFileLock.getLocks();
                Object existing = map.get(path);
                if (existing == null) {
                    existing = new ReentrantLock();
                    map.put(path, existing);
                }
                lock = (Lock) existing;
            }
            return lock;
        }
    }
}
