/*
 * Acts as an asynchronous pipeline step on a capture result. When the flash mode and the result
 * call for flash, it raises the pipeline's wait timeout to the flash-check value. It then returns
 * the pipeline's result-waiter future for that result.
 */
package app.callbacks;

import android.hardware.camera2.TotalCaptureResult;

import java.util.Objects;

import camerafutures.AsyncTransform;

import concurrency.PendingFuture;

public final class CaptureResultFunction implements AsyncTransform {
    public final int flashMode;
    public final CapturePipeline.Pipeline owner;

    public CaptureResultFunction(CapturePipeline.Pipeline pipeline, int flashMode) {
        this.owner = pipeline;
        this.flashMode = flashMode;
    }

    @Override
    public final PendingFuture apply(Object obj) {
        CapturePipeline.Pipeline pipeline = this.owner;
        int mode = this.flashMode;
        TotalCaptureResult totalCaptureResult = (TotalCaptureResult) obj;
        Objects.requireNonNull(pipeline);
        // When flash is not needed, the timeout keeps whatever value the pipeline already had.
        if (CapturePipeline.needsFlash(mode, totalCaptureResult)) {
            pipeline.timeoutNanos = CapturePipeline.Pipeline.FLASH_CHECK_TIMEOUT;
        }
        return pipeline.resultWaiter.waitFor(totalCaptureResult);
    }
}
