/*
 * Runs one of nine unrelated deferred tasks chosen by the action code, with first and second cast
 * differently per case. The tasks are: finishing a closed synchronized session, closing a JPEG
 * processor and its image reader, delivering an image, reacting to a camera state for a preview
 * stream, and finishing a job. They continue with attaching an on-stop callback to an activity,
 * removing a query observer, rebuilding a gRPC channel, and completing a task from a callable.
 * Each case reads only its two objects and what they reach. Code 8 and any unknown code both go to
 * the callable path.
 */
package app.callbacks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import cameracore.ImageCaptureUseCase;
import core.CameraLogger;
import cameracore.ProcessingCaptureHelper;
import cameracore.SafeImageReader;

import camerafutures.FutureChain;
import futures.FutureCallbacks;

import cameraimpl.CameraDetails;
import cameraimpl.CameraSource;
import cameraimpl.ImageReaderHandle;
import cameraimpl.LiveDataObservable;
import cameraimpl.Observable;

import camerainternal.YuvToJpegProcessor;

import cameraview.StreamAsyncStep;
import cameraview.StreamFutureCallback;
import cameraview.StreamStep;
import cameraview.StreamWaitResolver;

import checks.Checks;

import firestorecore.ActivityScope;
import firestorecore.FirestoreConnection;
import com.google.firebase.firestore.core.Query;
import firestorecore.ListenerRegistry;
import firestorecore.QueryObserver;
import firestorecore.QuerySync;
import firestorecore.QueryViewEntry;

import firestorelocal.LocalCache;
import firestorelocal.ReleaseTargetAction;

import firestoreremote.ChannelInit;
import remote.GrpcCallProvider;

import firestoreutil.AsyncExecutors;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import rpc.CallStatus;
import grpc.Channel;

import tasks.CallableTask;
import com.google.android.gms.tasks.Tasks;

import executors.CameraExecutors;

public final class MultiTaskRunnable implements Runnable {
    public final int action;
    public final Object first;
    public final Object second;

    public MultiTaskRunnable(Object first, Object second, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean empty;
        int index = this.action;
        // found starts true and is cleared only in case 6, when the query has no view entry in the
        // sync layer.
        boolean found = true;
        // The action index chosen at construction selects which deferred task runs.
        switch (index) {
            case 0:
                SynchronizedSessionImpl session = (SynchronizedSessionImpl) this.first;
                SynchronizedSession closedSession = (SynchronizedSession) this.second;
                SessionRepository repository = session.repository;
                // The session leaves both the pending and the open sets under the repository lock.
                // The close hooks run only after that lock is released.
                synchronized (repository.lock) {
                    repository.pendingSessions.remove(session);
                    repository.openSessions.remove(session);
                }
                // Internal close handling runs before the external state callback is told the
                // session closed.
                session.onClosedInternal(closedSession);
                session.stateCallback.onSessionClosed(closedSession);
                return;
            case 1:
                YuvToJpegProcessor processor = (YuvToJpegProcessor) this.first;
                ProcessingCaptureHelper helper = (ProcessingCaptureHelper) this.second;
                ImageCaptureUseCase.Defaults defaults = ImageCaptureUseCase.DEFAULT_CONFIG;
                // Below API level 26 this case does nothing, leaving both the processor and the
                // reader open.
                if (Build.VERSION.SDK_INT >= 26) {
                    synchronized (processor.lock) {
                        // The closed flag lets only the first call act, so repeated calls do
                        // nothing. The output is closed at once only when no processing is running
                        // and an output exists; otherwise, as the log says, closing waits for
                        // processing to complete.
                        if (!processor.closed) {
                            processor.closed = true;
                            if (processor.processingCount == 0 && processor.output != null) {
                                CameraLogger.debug("YuvToJpegProcessor", "No processing in progress. Closing immediately.");
                                processor.output.close();
                            } else {
                                CameraLogger.debug("YuvToJpegProcessor", "close() called while processing. Will close after completion.");
                            }
                        }
                    }
                    ImageReaderHandle imageReader = helper.imageReader;
                    if (imageReader != null) {
                        // The listener is removed before the reader is closed, and a null reader
                        // is skipped.
                        imageReader.clearOnImageAvailableListener();
                        helper.imageReader.close();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                SafeImageReader safeReader = (SafeImageReader) this.first;
                ImageReaderHandle.OnImageAvailableListener imageListener = (ImageReaderHandle.OnImageAvailableListener) this.second;
                Objects.requireNonNull(safeReader);
                imageListener.onImageAvailable(safeReader);
                return;
            case 3:
                LiveDataObservable.ObserverWrapper wrapper = (LiveDataObservable.ObserverWrapper) this.first;
                LiveDataObservable.Result result = (LiveDataObservable.Result) this.second;
                PreviewView.StreamState idle = PreviewView.StreamState.IDLE;
                // Results that arrive after the wrapper becomes inactive are dropped.
                if (wrapper.active.get()) {
                    if (result.hasValue()) {
                        Observable.Observer observer = wrapper.observer;
                        if (!result.hasValue()) {
                            throw new IllegalStateException("Result contains an error. Does not contain a value.");
                        }
                        Object value = result.value;
                        cameraview.StreamStateObserver streamObserver = (cameraview.StreamStateObserver) observer;
                        Objects.requireNonNull(streamObserver);
                        CameraSource.State state = (CameraSource.State) value;
                        // A closing, closed, releasing or released camera resets the stream state
                        // to idle. If f is set, it also clears f and cancels the pending chain
                        // without interrupting a running step.
                        if (state != CameraSource.State.CLOSING && state != CameraSource.State.CLOSED
                                && state != CameraSource.State.RELEASING && state != CameraSource.State.RELEASED) {
                            // An opening, open or pending-open state starts a chain only while f
                            // is false, so repeated open-like states start no second chain. Any
                            // state outside both groups changes nothing.
                            if ((state == CameraSource.State.OPENING || state == CameraSource.State.OPEN
                                    || state == CameraSource.State.PENDING_OPEN) && !streamObserver.f) {
                                CameraDetails cameraInfo = streamObserver.a;
                                streamObserver.a(idle);
                                ArrayList list = new ArrayList<>();
                                // The chain waits on a resolver given the camera info and a shared
                                // list, then runs an asynchronous step and a plain step on the
                                // main executor. The same list is later given to the completion
                                // callback.
                                FutureChain chain = FutureChain.from(CallbackToFutureAdapter.getFuture(new StreamWaitResolver(streamObserver, cameraInfo, list)))
                                        .transformAsync(new StreamAsyncStep(streamObserver), CameraExecutors.mainExecutor())
                                        .transform(new StreamStep(streamObserver), CameraExecutors.mainExecutor());
                                // The chain is kept in e, which the closing-state and error
                                // branches cancel and clear.
                                streamObserver.e = chain;
                                StreamFutureCallback callback = new StreamFutureCallback(streamObserver, list, cameraInfo);
                                Executor executor = CameraExecutors.mainExecutor();
                                FutureCallbacks.Listener listener = new FutureCallbacks.Listener<>(chain, callback);
                                chain.delegate.addListener(listener, executor);
                                streamObserver.f = true;
                            }
                        } else {
                            streamObserver.a(idle);
                            if (streamObserver.f) {
                                streamObserver.f = false;
                                Future pending = streamObserver.e;
                                if (pending != null) {
                                    pending.cancel(false);
                                    streamObserver.e = null;
                                }
                            }
                        }
                    } else {
                        // An error result cancels any pending chain and resets the state to idle,
                        // but it leaves f unchanged.
                        Objects.requireNonNull(result.error);
                        cameraview.StreamStateObserver failedObserver = (cameraview.StreamStateObserver) wrapper.observer;
                        Future failedPending = failedObserver.e;
                        if (failedPending != null) {
                            failedPending.cancel(false);
                            failedObserver.e = null;
                        }
                        failedObserver.a(idle);
                    }
                }
                return;
            case 4:
                JobService jobService = (JobInfoSchedulerService) this.first;
                JobParameters params = (JobParameters) this.second;
                int jobKey = JobInfoSchedulerService.a;
                // Marks the job as done without asking for a reschedule.
                jobService.jobFinished(params, false);
                return;
            case 5:
                FragmentActivity activity = (FragmentActivity) this.first;
                Runnable runnable = (Runnable) this.second;
                // The on-stop observer fragment is found by tag. A missing fragment, or one that
                // is being removed, is replaced by a new one.
                ActivityScope.StopObserverFragment fragment = ActivityScope.castFragment(ActivityScope.StopObserverFragment.class, activity.getSupportFragmentManager().findFragmentByTag("FirestoreOnStopObserverSupportFragment"), "FirestoreOnStopObserverSupportFragment");
                if (fragment == null || fragment.isRemoving()) {
                    fragment = new ActivityScope.StopObserverFragment();
                    FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    transaction.add(fragment, "FirestoreOnStopObserverSupportFragment");
                    // The add is committed allowing state loss, and pending transactions are
                    // executed right away, so the new fragment is added before its callback list
                    // is used.
                    transaction.commitAllowingStateLoss();
                    FragmentManager supportFragmentManager2 = activity.getSupportFragmentManager();
                    supportFragmentManager2.executePendingTransactions();

                }
                ActivityScope.CallbackList callbacks = fragment.callbacks;
                // The runnable is stored, not run, and it is appended under the callback list's
                // own lock.
                synchronized (callbacks) {
                    callbacks.runnables.add(runnable);
                }
                return;
            case 6:
                FirestoreConnection client = (FirestoreConnection) this.first;
                QueryObserver queryObserver = (QueryObserver) this.second;
                ListenerRegistry registry = client.listenerRegistry;
                Objects.requireNonNull(registry);
                Query query = queryObserver.query;
                // A query with no listener entry leaves empty false, so nothing else happens.
                ListenerRegistry.QueryListeners listeners = registry.queries.get(query);
                if (listeners != null) {
                    listeners.observers.remove(queryObserver);
                    if (listeners.observers.isEmpty()) {
                        empty = true;
                    } else {
                        empty = false;
                    }
                } else {
                    empty = false;
                }
                // Only the removal of the last observer for a query drops it from the registry and
                // stops listening in the sync layer.
                if (empty) {
                    registry.queries.remove(query);
                    QuerySync sync = registry.querySync;
                    sync.assertCallback("stopListening");
                    QueryViewEntry view = sync.queryViews.get(query);
                    if (view == null) {
                        found = false;
                    }
                    // This check fails when the query has no entry in the sync layer's views.
                    Checks.verify(found, "Trying to stop listening to a query not found");
                    sync.queryViews.remove(query);
                    int targetId = view.targetId;
                    List<Query> targetQueries = sync.queriesByTarget.get(targetId);
                    targetQueries.remove(query);
                    // The target is released only when no other query still maps to it. The local
                    // cache releases it in a transaction, the remote store stops listening, and
                    // the target is cleaned up with an OK status.
                    if (targetQueries.isEmpty()) {
                        LocalCache localCache = sync.localCache;
                        localCache.persistence.runTransaction("Release target", new ReleaseTargetAction(localCache, targetId));
                        sync.remoteStore.stopListening(targetId);
                        sync.removeAndCleanup(targetId, CallStatus.OK);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                GrpcCallProvider provider = (GrpcCallProvider) this.first;
                Channel connection = (Channel) this.second;
                Objects.requireNonNull(provider);
                // The old channel is shut down at once, and a new one is built on the background
                // executor. The resulting task replaces the provider's channel task.
                connection.shutdownNow();
                provider.channelTask = Tasks.call(AsyncExecutors.BACKGROUND, new ChannelInit(provider));
                return;
            default:
                CallableTask task = (CallableTask) this.first;
                Callable callable = (Callable) this.second;
                try {
                    // The callable's result completes the task source. If the callable throws, the
                    // exception is set on the source and then rethrown wrapped in a
                    // RuntimeException.
                    task.source.setResult(callable.call());
                    return;
                } catch (Exception e) {
                    task.source.setException(e);
                    throw new RuntimeException(e);
                }
        }
    }
}
