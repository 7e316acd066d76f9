// Stand-in for Firestore's activity scope (not served; disguised name) that
// app/callbacks/MultiTaskRunnable uses: runs callbacks when an activity stops.
package firestorecore;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class ActivityScope {
    private ActivityScope() {
    }

    /** The callbacks to run once. */
    public static final class CallbackList {
        public final List<Runnable> runnables = new ArrayList<>();

        public void run() {
            List<Runnable> copy;
            synchronized (this) {
                copy = new ArrayList<>(runnables);
                runnables.clear();
            }
            for (Runnable runnable : copy) {
                runnable.run();
            }
        }
    }

    /** A headless fragment that runs its callbacks when its activity stops. */
    public static class StopObserverFragment extends Fragment {
        public final CallbackList callbacks = new CallbackList();

        @Override
        public void onStop() {
            super.onStop();
            callbacks.run();
        }
    }

    /** The fragment as the given type, or null; a fragment of another type fails. */
    public static <T> T castFragment(Class<T> type, Object fragment, String tag) {
        if (fragment == null) {
            return null;
        }
        if (!type.isInstance(fragment)) {
            throw new IllegalStateException("Fragment with tag '" + tag + "' is a " + fragment.getClass().getName() + " but should be a " + type.getName());
        }
        return type.cast(fragment);
    }
}
