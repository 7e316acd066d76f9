// Stand-in for CameraX's future helpers (not on the class path; disguised name) that
// app/callbacks/CaptureRequestFunction calls; not used by the app's jobs.
package camerafutures;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import concurrency.PendingFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public final class FutureUtils {
    private FutureUtils() {
    }

    /** The values of all the futures, in order, once all are done; the first failure fails it. */
    public static PendingFuture allAsList(List<ListenableFuture<?>> futures) {
        ResolvableFuture<List<Object>> all = ResolvableFuture.create();
        if (futures.isEmpty()) {
            all.set(new ArrayList<>());
            return FutureChain.from(all);
        }
        AtomicInteger remaining = new AtomicInteger(futures.size());
        for (ListenableFuture<?> future : futures) {
            future.addListener(() -> {
                try {
                    future.get();
                } catch (ExecutionException e) {
                    all.setException(e.getCause());
                    return;
                } catch (Throwable t) {
                    all.setException(t);
                    return;
                }
                if (remaining.decrementAndGet() == 0) {
                    List<Object> values = new ArrayList<>();
                    for (ListenableFuture<?> done : futures) {
                        try {
                            values.add(done.get());
                        } catch (Exception e) {
                            all.setException(e);
                            return;
                        }
                    }
                    all.set(values);
                }
            }, Runnable::run);
        }
        return FutureChain.from(all);
    }
}
