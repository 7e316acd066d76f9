package app.concurrent;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

public class CpuThreadPool extends ThreadPoolExecutor {

    // Pool size from the number of CPU devices, or from the available processors
    public static final int POOL_SIZE;

    public ReentrantLock lock;

    static {
        // Only list CPU devices: "cpu" followed by a number
        Pattern pattern = Pattern.compile("cpu[0-9]+");
        // Zero means no CPU entries were found, so the processor count is used instead.
        int cores = 0;
        try {
            // Get directory containing CPU info
            File[] files = new File("/sys/devices/system/cpu/").listFiles(new PatternFileFilter(pattern));
            // listFiles returns null when the directory is missing or cannot be read.
            if (files != null) {
                cores = files.length;
            }
        } catch (SecurityException e) {
            // the processor count is used instead
        }
        if (cores <= 0) {
            cores = Runtime.getRuntime().availableProcessors();
        }
        // For example, 4 CPU entries give 1 + 4 * 2 = 9 threads, and 1 is only a last resort.
        POOL_SIZE = cores > 0 ? 1 + cores * 2 : 1;
    }

    public CpuThreadPool(int corePoolSize, int maximumPoolSize) {
        // Idle threads above the core size end at once. When 100 tasks are already waiting,
        // threads are added up to maximumPoolSize, and after that the executor rejects new tasks.
        super(corePoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(100));

        lock = new ReentrantLock();
        lock.newCondition();
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // waits while another thread holds the lock
        lock.lock();
        try {
        }
        finally {
            lock.unlock();
        }
    }
}
