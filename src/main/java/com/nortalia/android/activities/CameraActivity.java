/*
 * Shows a live camera preview chosen by lens facing. onCreate checks the layout's two views, then
 * reuses or creates an initialization future stored on the ProcessCameraProvider instance. A
 * ChainedFuture built on that future applies a function to its result and is kept in
 * cameraProviderFuture. A TaskRunnable added as its listener runs on the main executor when it
 * completes. bindCamera points a preview use case at the PreviewView's surface provider and passes
 * this activity, the camera chooser and the preview to the provider.
 */
package com.nortalia.android.activities;

import android.os.Bundle;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.i0_2;

import com.nortalia.android.R;

import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import adapter.FutureAdapter;
import appbar.AppBar;
import app.callbacks.TaskRunnable;
import camera.CameraChooser;
import camera.CameraMatcher;
import camera.CameraSetup;
import camera.PreviewUseCase;
import cameraimpl.LensFacingMatcher;
import chain.ChainedFuture;
import chain.FunctionWrapper;
import future.PendingFuture;
import androidx.core.content.ContextCompat;
import app.listeners.BaseActivity;
import units.UnitConverter;
import views.ViewFinder;

public class CameraActivity extends BaseActivity {
    public PendingFuture<ProcessCameraProvider> cameraProviderFuture;
                
    public i0_2 binding;
    
    public static final int DEFAULT_FLAG;
    
    static {
        DEFAULT_FLAG = 0;
    }
    
    public void bindCamera(ProcessCameraProvider cameraProvider) {
        final PreviewUseCase preview = new PreviewUseCase.Builder().build();

        // A LinkedHashSet keeps matchers in insertion order; here it holds a single
        // LensFacingMatcher built with the value 1.
        final LinkedHashSet<CameraMatcher> selectors = new LinkedHashSet<>();
        selectors.add(new LensFacingMatcher(1));
                    
        final CameraChooser selector = new CameraChooser(selectors);

        // The cast throws ClassCastException unless the bound field holds a PreviewView.
        preview.setSurfaceProvider(((PreviewView)this.binding.D).getSurfaceProvider());

        cameraProvider.a(this, selector, preview);
    }
            
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        if (this.isFinishing()) return;
        
        final View inflated_view = getLayoutInflater().inflate(R.layout.activity_camera, null, false);

        /* Every view of the layout is required; the first missing one is reported. */
        int missing_id = R.id.app_bar_layout;
        final View app_bar = ViewFinder.findChildViewById(inflated_view, R.id.app_bar_layout);
        if (app_bar != null) {
            missing_id = R.id.pv_camera;
            final PreviewView preview_view = (PreviewView) ViewFinder.findChildViewById(inflated_view, R.id.pv_camera);
            if (preview_view != null) {
                final ConstraintLayout root = (ConstraintLayout) inflated_view;
                // The binding is built only after both views were found, so both views it is given
                // are non-null.
                this.binding = new i0_2(root, app_bar, preview_view, 2);
                this.setContentView(root);

                // Both the stored title and, when an app bar exists, its visible text are set, so
                // the two agree.
                this.screenTitle = "Camera";
                final AppBar toolbar = this.actionBar;
                if (toolbar != null)
                    toolbar.setTitle("Camera");

                /* Start initializing the shared camera provider only once. */
                final ProcessCameraProvider provider_instance = ProcessCameraProvider.g;
                final ProcessCameraProvider provider = ProcessCameraProvider.g;
                PendingFuture initialize_future;
                // The stored future is read and filled inside one synchronized block, so
                // activities that start at the same time share a single future and only one
                // CameraSetup is made.
                synchronized (provider.a) {
                    initialize_future = provider.b;
                    if (initialize_future == null) {
                        final CameraSetup setup = new CameraSetup(this, null);
                        initialize_future = FutureAdapter.getFuture(new androidx.camera.lifecycle.d_2(provider, setup));
                        provider.b = initialize_future;
                    }
                }

                final androidx.camera.lifecycle.c_2 provider_function = new androidx.camera.lifecycle.c_2(this, 0);
                final Executor executor = UnitConverter.directExecutor();
                final FunctionWrapper function_wrapper = new FunctionWrapper(provider_function);
                // The chained future is added as a listener of the initialization future, so its
                // step runs only after initialization completes, on the executor obtained just
                // above.
                final ChainedFuture chained_future = new ChainedFuture<>(function_wrapper, initialize_future);
                initialize_future.addListener(chained_future, executor);

                this.cameraProviderFuture = chained_future;
                // The listener runs on the main thread once the chained future completes.
                this.cameraProviderFuture.addListener(new TaskRunnable(this, 1), ContextCompat.getMainExecutor(this));
                return;
            }
        }
        // This is reached only when app_bar_layout or pv_camera was not found.
        final String resourceName = inflated_view.getResources().getResourceName(missing_id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
