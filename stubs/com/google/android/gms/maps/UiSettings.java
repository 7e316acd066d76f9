// Stand-in for Google Maps (not run on the JVM): which controls and gestures the map allows.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean compassEnabled = true;
    boolean mapToolbarEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean zoomControlsEnabled;
    boolean rotateGesturesEnabled = true;
    boolean scrollGesturesEnabled = true;
    boolean tiltGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        scrollGesturesEnabled = enabled;
        tiltGesturesEnabled = enabled;
        zoomGesturesEnabled = enabled;
    }

    /**
     * This stub has only four getters. The real UiSettings also has isMapToolbarEnabled,
     * isZoomControlsEnabled, isRotateGesturesEnabled and isTiltGesturesEnabled, so those flags can
     * be set here but cannot be read back from outside this package.
     */
    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    // Short names under which the app's code calls the same members.
    public void b(boolean enabled) {
        setCompassEnabled(enabled);
    }

    public void c(boolean enabled) {
        setMapToolbarEnabled(enabled);
    }

    public void d(boolean enabled) {
        setMyLocationButtonEnabled(enabled);
    }

    public void e(boolean enabled) {
        setRotateGesturesEnabled(enabled);
    }

    public void f(boolean enabled) {
        setScrollGesturesEnabled(enabled);
    }

    public void g(boolean enabled) {
        setZoomGesturesEnabled(enabled);
    }
}
