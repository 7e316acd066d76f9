/*
 * Turns a list of capture configurations into submitted capture requests once a capture result
 * arrives, as one asynchronous step of a capture pipeline. For each config it copies a builder,
 * picks a template type from the pipeline and the config, and may add an optional auto-exposure
 * mode. It then creates one future per request through a resolver. All built configs are submitted
 * to the pipeline's camera control in one call, and the step returns a future that combines the
 * per-request futures.
 */
package app.callbacks;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import camerafutures.AsyncTransform;
import camerafutures.FutureUtils;

import cameracore.CaptureConfig;
import cameracore.MutableOptionsBundle;
import cameracore.Option;



import cameraoptions.CaptureOptions;

import concurrency.PendingFuture;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import quirks.AeQuirk;



public final class CaptureRequestFunction implements AsyncTransform {
    public final int flashMode;
    public final CapturePipeline.Pipeline owner;
    public final List requests;

    public CaptureRequestFunction(CapturePipeline.Pipeline pipeline, List list, int flashMode) {
        this.owner = pipeline;
        this.requests = list;
        this.flashMode = flashMode;
    }

    @Override
    public final PendingFuture apply(Object obj) {
        int template;
        CapturePipeline.Pipeline pipeline = this.owner;
        List list = this.requests;
        int mode = this.flashMode;
        TotalCaptureResult totalCaptureResult = (TotalCaptureResult) obj;
        Objects.requireNonNull(pipeline);
        ArrayList arrayList = new ArrayList<>();
        ArrayList<CaptureConfig> arrayList2 = new ArrayList<>();
        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            CaptureConfig config = (CaptureConfig) it2.next();
            CaptureConfig.Builder builder = new CaptureConfig.Builder(config);
            // If the pipeline template is 3 and the pipeline is not legacy, template 4 is forced.
            // Otherwise 2 is used only when the config has no template (-1), and -1 here means the
            // config keeps its own. Example: with pipeline template 1 and config template -1, the
            // result is 2; with config template 5, it stays 5.
            if (pipeline.template != 3 || pipeline.isLegacy) {
                if (config.templateType == -1) {
                    template = 2;
                } else {
                    template = -1;
                }
            } else {
                template = 4;
            }
            if (template != -1) {
                builder.templateType = template;
            }
            AeQuirk quirk = pipeline.aeQuirk;
            // The AE mode override needs the quirk to apply, the quirk to be enabled and the flash
            // mode to be 0. The option id is the capture request key's name under the camera2
            // capture request prefix, set to value 3 at OPTIONAL priority.
            boolean useAeMode = quirk.applies && mode == 0 && quirk.enabled;
            if (useAeMode) {
                MutableOptionsBundle options = new MutableOptionsBundle();
                CaptureRequest.Key key = CaptureRequest.CONTROL_AE_MODE;
                Integer aeMode = 3;
                Option.Key aeModeOption = CaptureOptions.AE_MODE;
                String optionId = "camera2.captureRequest.option." + key.getName();
                options.insertOption(new Option.Key(optionId), Option.Priority.OPTIONAL, aeMode);
                builder.addImplementationOptions(options);
            }
            // The future and the built config are appended together, so the same index in both
            // lists refers to the same request.
            arrayList.add(CallbackToFutureAdapter.getFuture(new CaptureSubmitResolver(pipeline, builder, 0)));
            arrayList2.add(builder.build());
        }
        pipeline.cameraControl.submitRequests(arrayList2);
        return FutureUtils.allAsList(arrayList);
    }
}
