package app.callbacks;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import camerafutures.AsyncTransform;
import camerafutures.FutureUtils;

import cameraimpl.CaptureRequestConfig;
import cameraimpl.Configuration;
import cameraimpl.MutableOptions;
import cameraimpl.OptionEntry;
import cameraimpl.OptionSet;

import cameraoptions.CaptureOptions;

import concurrency.PendingFuture;

import futures.FutureAdapter;

import quirks.AeQuirk;

import text.KeyNames;

/**
 * Rebuilds each capture request for the pipeline, submits them all in one batch and returns a
 * future combining one future per request.
 */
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
        ArrayList<CaptureRequestConfig> arrayList2 = new ArrayList<>();
        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            CaptureRequestConfig config = (CaptureRequestConfig) it2.next();
            CaptureRequestConfig.Builder builder = new CaptureRequestConfig.Builder(config);
            // The template is forced to 4 when the pipeline template is 3 and the camera is not
            // legacy. Otherwise 2 is filled in only when the request has none (-1). A template of
            // -1 here leaves the builder unchanged.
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
            // The AE mode override is added only when the quirk applies and is enabled and the
            // flash mode is 0.
            boolean useAeMode = quirk.applies && mode == 0 && quirk.enabled;
            if (useAeMode) {
                MutableOptions options = MutableOptions.create();
                CaptureRequest.Key key = CaptureRequest.CONTROL_AE_MODE;
                Integer aeMode = 3;
                Configuration.Option<Integer> aeModeOption = CaptureOptions.AE_MODE;
                String optionId = KeyNames.append(key, android.support.v4.media.c_2.b("camera2.captureRequest.option."));
                options.insertOption(new OptionEntry<>(optionId, Object.class, key), Configuration.Priority.OPTIONAL, aeMode);
                builder.addOptions(new CaptureOptions(OptionSet.from(options)));
            }
            // Each request's future is created before the batch is submitted, and in the same
            // order as the built requests.
            arrayList.add(FutureAdapter.getFuture(new CaptureSubmitResolver(pipeline, builder, 0)));
            arrayList2.add(builder.build());
        }
        pipeline.cameraControl.submitRequests(arrayList2);
        return FutureUtils.allAsList(arrayList);
    }
}
