/*
 * Serves several unrelated callback roles, so owner and payload are cast to different types
 * depending on which method is called and, for run, on kind. evaluate executes a request on a
 * store's service; run either cancels a BLE subscription, enqueues a GATT entry or replays a
 * service-discovery result; onSuccess drops a friend id from an adapter's pending set.
 * attachCompleter drives a still-image capture: it builds one CaptureConfig per capture stage,
 * submits them for processing, and wires the resulting future to the completer, to error handling
 * and to cancellation.
 */
package callbacks;

import android.bluetooth.BluetoothGatt;

import androidx.camera.core.impl.DeferrableSurface;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import app.bluetooth.BleManager;
import app.bluetooth.GattCallback;
import app.bluetooth.GattQueue;
import app.bluetooth.GattRegistry;
import app.friends.FriendSearchAdapter;
import app.util2.CloudFunctionApi;
import backends.Store;
import cameracore.CaptureBundle;
import cameracore.CaptureConfig;
import cameracore.CaptureStage;
import cameracore.MutableOptionsBundle;
import cameracore.Option;
import futures.FunctionWrapper;
import futures.FutureCallbacks;
import futures.Futures;
import futures.TransformFuture;
import io.reactivex.rxjava3.functions.Action;
import com.google.common.util.concurrent.ListenableFuture;
import quirks.Quirk;
import quirks.Quirks;
import requests.Request;
import kotlin.jvm.internal.Intrinsics;
import executors.CameraExecutors;
import org.reactivestreams.Subscription;
import tasks.Callback;

import com.nortalia.android.instantsearch.FriendSearchFriendModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class TakePictureTask implements
        CallbackToFutureAdapter.Resolver,
        Callback,
        CloudFunctionApi.FriendRequestCallback,
        Action {

    public final Object owner;
    public final Object payload;
    public final int kind;

    public TakePictureTask(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public Object evaluate() {
        Store store = (Store) owner;
        Request request = (Request) payload;
        return store.service.execute(request);
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                BleManager request = (BleManager) owner;
                Subscription[] elements = (Subscription[]) payload;
                // Only the first element of the array is cancelled.
                if (elements[0] != null) elements[0].cancel();
                // The scanner is told the client was removed even when the first subscription slot
                // was null.
                request.scanner.dispatch(app.bluetooth.ScanController.CLIENT_REMOVED);
                break;
            }
            case 2: {
                GattQueue queue = (GattQueue) owner;
                GattRegistry.Entry[] entries = (GattRegistry.Entry[]) payload;
                GattRegistry registry = queue.registry;
                // Only entries[0] is enqueued; any further elements of the array are ignored.
                registry.queue.enqueue(entries[0]);
                break;
            }
            default: {
                GattCallback gattCallback = (GattCallback) owner;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) payload;
                String tag = GattCallback.TAG;
                // Status 0 is BluetoothGatt.GATT_SUCCESS, so the callback sees a successful
                // discovery on the given gatt.
                gattCallback.onServicesDiscovered(bluetoothGatt, 0);
                break;
            }
        }
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {

        ImageCapture imageCapture = (ImageCapture) owner;
        ImageCapture.Pipeline pipeline = (ImageCapture.Pipeline) payload;
        Integer zero = 0;
        // This is queued before any of the checks below run, so it is posted whichever way the
        // capture ends.
        imageCapture.sequentialExecutor.post(new CompleterRunnable(completer, 0), CameraExecutors.mainExecutor());
        // Make a CaptureRequest if there is no existing one available.
        synchronized (imageCapture.cachedSession) {
            // Because the session is created under the lock, concurrent callers build at most one,
            // and later calls reuse it.
            if (imageCapture.cachedSession.get() == null) {
                imageCapture.cachedSession.set(imageCapture.createSession());
            }
        }

        Option.Priority priority = Option.Priority.OPTIONAL;
        core.CameraLogger.debug("ImageCapture", "issueTakePicture");
        ArrayList<CaptureConfig> captureConfigs = new ArrayList<>();
        ListenableFuture future;
        // Each failed check below sets future to an immediate failure and leaves the block, so the
        // listener and cancellation wiring after the block runs for failures as well as for real
        // captures.
        build:
        {
            CaptureBundle captureBundle;
            String tagBundleKey;
            if (imageCapture.captureProcessor != null) {
                captureBundle = imageCapture.createCaptureBundle(Constants.defaultOptions());
                if (captureBundle == null) {
                    future = new Futures.ImmediateFailure<>(new IllegalArgumentException("ImageCapture cannot set empty CaptureBundle."));
                    break build;
                }
                // With a capture processor, three checks run in order: a null bundle, more than
                // one stage with no processor, and more stages than maxCaptureStages; for example,
                // 3 stages with maxCaptureStages 2 and a processor set fail on the third check.
                if (imageCapture.processor == null && captureBundle.getCaptureStages().size() > 1) {
                    future = new Futures.ImmediateFailure<>(new IllegalArgumentException("No CaptureProcessor can be found to process the images captured for multiple CaptureStages."));
                    break build;
                }
                if (captureBundle.getCaptureStages().size() > imageCapture.maxCaptureStages) {
                    future = new Futures.ImmediateFailure<>(new IllegalArgumentException("ImageCapture has CaptureStages > Max CaptureStage size"));
                    break build;
                }
                imageCapture.captureProcessor.setCaptureBundle(captureBundle);
                // The processor id later serves as the key under which each stage's id is stored.
                tagBundleKey = imageCapture.captureProcessor.processorId;
            } else {
                captureBundle = imageCapture.createCaptureBundle(Constants.defaultOptions());
                // Without a capture processor, only single-stage bundles pass; a bundle of 2
                // stages fails here.
                if (captureBundle.getCaptureStages().size() > 1) {
                    future = new Futures.ImmediateFailure<>(new IllegalArgumentException("ImageCapture have no CaptureProcess set with CaptureBundle size > 1."));
                    break build;
                }
                tagBundleKey = null;
            }

            // Each stage's config combines, in this order, the shared template and options, the
            // stage config's surfaces plus the capture surface, the capture-mode and quality
            // options, the stage's own options, and the camera options.
            for (CaptureStage captureStage : captureBundle.getCaptureStages()) {
                CaptureConfig.Builder builder = new CaptureConfig.Builder();
                CaptureConfig captureConfig = imageCapture.captureConfig;
                builder.templateType = captureConfig.templateType;
                builder.addImplementationOptions(captureConfig.options);
                builder.addSurfaces(Collections.unmodifiableList(imageCapture.stageConfig.surfaces));

                DeferrableSurface surface = imageCapture.deferrableSurface;
                builder.surfaces.add(surface);

                // The capture mode option is only added when the quirk is absent.
                boolean useCaptureMode = Quirks.get(Quirk.class) == null;
                if (useCaptureMode) {
                    Option.Key captureModeKey = CaptureConfig.CAPTURE_MODE_OPTION;
                    Objects.requireNonNull(pipeline);
                    ((MutableOptionsBundle) builder.mutableOptions).insertOption(captureModeKey, priority, zero);
                }

                // The quality option is inserted for every stage regardless of the quirk; both
                // inserted options use OPTIONAL priority and the value 0.
                Option.Key jpegQualityKey = CaptureConfig.QUALITY_OPTION;
                Objects.requireNonNull(pipeline);
                ((MutableOptionsBundle) builder.mutableOptions).insertOption(jpegQualityKey, priority, zero);
                builder.addImplementationOptions(captureStage.getCaptureConfig().options);
                if (tagBundleKey != null) {
                    Integer stageId = captureStage.getId();
                    builder.implementationOptions.values.put(tagBundleKey, stageId);
                }

                builder.addCameraOptions(imageCapture.cameraOptions);
                captureConfigs.add(builder.build());
            }

            // The configs go to a newly created processor along with the jpeg quality and
            // rotation; the resulting future is then mapped by LIST_FUNCTION, which returns null
            // for any list, and that mapping runs on the IO executor once the submitted future
            // completes.
            ListenableFuture submitted = imageCapture.createProcessor().process(
                    captureConfigs,
                    imageCapture.jpegQuality,
                    imageCapture.rotation);
            Executor executor = CameraExecutors.ioExecutor();
            TransformFuture transformFuture = new TransformFuture<>(new FunctionWrapper(CaptureFunctions.LIST_FUNCTION), submitted);
            future = transformFuture;
            submitted.addListener(transformFuture, executor);
        }

        ExecutorService callbackExecutor = imageCapture.executor;
        // One listener on callbackExecutor handles success and failure of whichever future was
        // chosen above, through an ErrorRegistryFactory built from this capture and the completer.
        future.addListener(new FutureCallbacks.Listener<>(future, new ErrorRegistryFactory(imageCapture, completer)), callbackExecutor);
        ListenableFuture cancelled = future; Runnable cancelTask = () -> cancelled.cancel(true);
        Executor executor = CameraExecutors.ioExecutor();
        // Cancelling the completer's future cancels future with interruption, on the IO executor;
        // a null completer gets no such link.
        if (completer != null) {
            completer.addCancellationListener(cancelTask, executor);
        }
        return "takePictureInternal";
    }

    @Override
    public void onSuccess() {
        FriendSearchAdapter adapter = (FriendSearchAdapter) owner;
        FriendSearchFriendModel friendItem = (FriendSearchFriendModel) payload;
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        // The id string is removed from requestingIds before the redraw, so the refreshed adapter
        // sees the updated set.
        adapter.requestingIds.remove(friendItem.objectId.toString());
        adapter.notifyDataSetChanged();
    }
}
