/*
 * Releases the owner's deferrable surface when a capture session is cleaned up; of the constructor
 * arguments, only the owner is kept.
 */
package callbacks;

import android.util.Size;

import androidx.camera.core.impl.DeferrableSurface;

import java.util.Objects;

import cameracore.AnalysisConfig;
import cameracore.CameraCaptureSession2;
import threads.StatisticsHelper;

public final class SessionConfigCallback implements CameraCaptureSession2.SessionStateCallback {

	public final SessionOwner owner;

	public SessionConfigCallback(
			SessionOwner owner,
			String cameraId,
			AnalysisConfig characteristics,
			Size size) {
		this.owner = owner;
	}

	@Override
	public final void onSessionCleanup(CameraCaptureSession2 cameraCaptureSession2, CameraCaptureSession2.SessionConfigureFailure sessionConfigureFailure) {
		SessionOwner owner = this.owner;
		Objects.requireNonNull(owner);
		StatisticsHelper.checkThread();
		DeferrableSurface surface = owner.deferrableSurface;
		if (surface != null) {
			surface.close();
			// Clearing the field after closing means a repeated cleanup skips the close, because
			// the null check then fails.
			owner.deferrableSurface = null;
		}
	}
}
