/*
 * Delivers a GoogleMap to a callback once both the map has arrived and the fragment's view has a
 * non-zero size. Whichever of the two comes last triggers the call. The two flags record which
 * side has already happened.
 */
package app.util2;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Forwards the result to the callback only once both the view has been laid out
 * and the result has arrived.
 */
public class LayoutReadyCallbackHolder implements ViewTreeObserver.OnGlobalLayoutListener, OnMapReadyCallback {

    public final SupportMapFragment host;
    public final View view;
    public final LayoutResultCallback callback;
    public boolean laidOut;
    public boolean hasResult;
    public GoogleMap result;

    public LayoutReadyCallbackHolder(SupportMapFragment host, LayoutResultCallback callback){
        this.host = host;
        this.view = host.getView();
        this.callback = callback;
        this.laidOut = false;
        this.hasResult = false;
        this.result = null;

        // A zero width or height means the view has not been measured yet, so a layout listener
        // waits for it. host.getView() must already be non-null here, because its size is read at
        // once.
        if((view.getWidth() == 0) || (view.getHeight() == 0)) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }else{
            laidOut = true;
        }
        host.f(this);
    }

    @Override
    public void onMapReady(GoogleMap result) {
        this.result = result;
        hasResult = true;

        // If layout is still pending, onGlobalLayout delivers the stored map instead.
        if(laidOut){
            this.callback.onResult(result);
        }
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed on the first layout pass, so later passes cannot call the
        // callback again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        laidOut = true;
        if(hasResult){
            this.callback.onResult(result);
        }
    }


    public interface LayoutResultCallback{
        void onResult(GoogleMap result);
    }
}
