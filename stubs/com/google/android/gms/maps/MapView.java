// Stand-in for Google Maps (not run on the JVM): a view that draws its GoogleMap plainly on a
// canvas. Taps reach markers, polylines and map clicks; a drag pans, a long press drags a
// draggable marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private Marker dragged;
    private final Runnable longPress = this::onLongPress;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        // Like the real map, one overlay child holds the map's watermark, tagged "GoogleWatermark",
        // in the bottom-left corner.
        RelativeLayout overlay = new RelativeLayout(context);
        View watermark = new View(context);
        watermark.setTag("GoogleWatermark");
        RelativeLayout.LayoutParams watermarkParams = new RelativeLayout.LayoutParams(1, 1);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        overlay.addView(watermark, watermarkParams);
        addView(overlay, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Hands over the map on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        // No thread check is made here, unlike the real MapView, which throws
        // IllegalStateException when called off the main thread. The callback is also posted at
        // once rather than after the map has loaded.
        final GoogleMap ready = map();
        mainHandler.post(() -> callback.onMapReady(ready));
    }

    GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    /**
     * These lifecycle methods are empty in this stub, as are onStart, onResume, onPause, onStop,
     * onLowMemory and onSaveInstanceState. The real MapView needs them forwarded from its host to
     * create, show and save the map. Here the map exists only once getMapAsync has been called,
     * whatever lifecycle calls came before.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mainHandler.removeCallbacks(longPress);
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map != null) {
            map.draw(canvas, getWidth(), getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                moved = false;
                dragged = null;
                mainHandler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!moved && Math.hypot(x - downX, y - downY) > slop) {
                    moved = true;
                    mainHandler.removeCallbacks(longPress);
                }
                if (dragged != null) {
                    map.drag(dragged, x, y);
                } else if (moved) {
                    map.panBy(lastX - x, lastY - y);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                mainHandler.removeCallbacks(longPress);
                if (dragged != null) {
                    map.endDrag(dragged);
                    dragged = null;
                } else if (!moved) {
                    map.tap(x, y);
                    performClick();
                } else {
                    map.gestureEnded();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mainHandler.removeCallbacks(longPress);
                dragged = null;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onLongPress() {
        if (map != null && !moved) {
            Marker marker = map.markerAt(downX, downY);
            if (map.startDrag(marker)) {
                dragged = marker;
            }
        }
    }

    // Short names under which the app's code calls the same members.
    public void a(OnMapReadyCallback callback) {
        getMapAsync(callback);
    }

    public void b(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    public void c() {
        onResume();
    }
}
