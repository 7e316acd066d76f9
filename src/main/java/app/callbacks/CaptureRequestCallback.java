/*
 * Completes a CallbackToFutureAdapter completer from capture outcomes: success completes it with
 * null, and cancellation or failure completes it with an ImageCaptureException.
 */
package app.callbacks;

import androidx.camera.core.ImageCaptureException;

import capture.CaptureCallback;
import capture.CapturedResult;

import failures.CaptureFailure;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import text.StringUtils;

import java.util.Objects;

public class CaptureRequestCallback extends CaptureCallback {
  public final CallbackToFutureAdapter.Completer callback;

  public CaptureRequestCallback(final CapturePipeline.PipelineTask task, final CallbackToFutureAdapter.Completer callback) {
    this.callback = callback;
  }

  @Override
  public void onCaptureCancelled() {
    // Cancellation and failure use different codes, 3 here and 2 below, so a caller can tell them
    // apart on the exception.
    this.callback.setException(new ImageCaptureException(3, "Capture request is cancelled because camera is closed", (Throwable)null));
  }

  @Override
  public void onCaptureFailure(final CaptureFailure failure) {
    Objects.requireNonNull(failure);
    final String message = "Capture request failed with reason " + StringUtils.reasonString(1);
    this.callback.setException(new ImageCaptureException(2, message, (Throwable)null));
  }

  @Override
  public void onCaptureSuccess(final CapturedResult result) {
    this.callback.set(null);
  }
}
