// Stand-in for Google Maps (not run on the JVM): a plain map holding camera, markers and
// polylines, drawn by its MapView onto a canvas in Web Mercator projection.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Size used to fit bounds and take snapshots while the view has no size yet. */
    private static final int FALLBACK_SIZE = 512;
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Runnable redraw = this::redraw;
    private int nextId;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private boolean locationSourceActive;
    private Location myLocation;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private LatLngBounds cameraTargetBounds;
    private float minZoomPreference = MIN_ZOOM;
    private float maxZoomPreference = MAX_ZOOM;

    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnPolylineClickListener onPolylineClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    // ---- Overlays ----

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + (nextId++), options, markers, redraw);
        markers.add(marker);
        redraw();
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + (nextId++), options, polylines, redraw);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    /** Removes every marker and polyline. */
    public final void clear() {
        markers.clear();
        polylines.clear();
        redraw();
    }

    // ---- Camera ----

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        setCamera(update.move.apply(this, camera));
        postCameraIdle();
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    /** Moves at once; the callback's onFinish follows on the main looper. */
    public final void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // Zero passes this check here, while the Maps library requires a strictly positive
        // duration and throws IllegalArgumentException for zero too.
        if (durationMs < 0) {
            throw new IllegalArgumentException("durationMs must be positive");
        }
        setCamera(update.move.apply(this, camera));
        // onCancel is never called here, since the move is instant; the Maps library calls it when
        // a later camera change or gesture interrupts the animation.
        if (callback != null) {
            mainHandler.post(callback::onFinish);
        }
        postCameraIdle();
    }

    public final Projection getProjection() {
        return new Projection(this);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        redraw();
    }

    public final void setLatLngBoundsForCameraTarget(LatLngBounds bounds) {
        cameraTargetBounds = bounds;
        setCamera(camera);
    }

    public final void setMinZoomPreference(float minZoomPreference) {
        this.minZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, minZoomPreference));
        if (maxZoomPreference < this.minZoomPreference) {
            maxZoomPreference = this.minZoomPreference;
        }
        setCamera(camera);
    }

    public final void setMaxZoomPreference(float maxZoomPreference) {
        this.maxZoomPreference = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, maxZoomPreference));
        if (minZoomPreference > this.maxZoomPreference) {
            minZoomPreference = this.maxZoomPreference;
        }
        setCamera(camera);
    }

    public final void resetMinMaxZoomPreference() {
        minZoomPreference = MIN_ZOOM;
        maxZoomPreference = MAX_ZOOM;
    }

    // ---- Appearance ----

    public final void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public final int getMapType() {
        return mapType;
    }

    /** Keeps the style; returns true as the JSON is taken as given. */
    public final boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        redraw();
        return true;
    }

    // ---- My location ----

    public final void setMyLocationEnabled(boolean enabled) {
        // No permission check is made here, whereas the Maps library throws SecurityException
        // without location permission. With no LocationSource set, the dot never appears, since
        // only a source fills myLocation; the real map falls back to its own location provider.
        myLocationEnabled = enabled;
        updateLocationSource();
        redraw();
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setLocationSource(LocationSource source) {
        if (locationSource != null && locationSourceActive) {
            locationSource.deactivate();
            locationSourceActive = false;
        }
        locationSource = source;
        updateLocationSource();
    }

    private void updateLocationSource() {
        if (locationSource == null) {
            return;
        }
        if (myLocationEnabled && !locationSourceActive) {
            locationSourceActive = true;
            locationSource.activate(location -> {
                myLocation = location;
                redraw();
            });
        } else if (!myLocationEnabled && locationSourceActive) {
            locationSourceActive = false;
            locationSource.deactivate();
        }
    }

    // ---- Listeners ----

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** The map draws at once, so the callback follows on the main looper. */
    public final void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mainHandler.post(callback::onMapLoaded);
        }
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public final void setOnPolylineClickListener(OnPolylineClickListener listener) {
        onPolylineClickListener = listener;
    }

    /** Hands a bitmap of what the map shows to the callback, on the main looper. */
    public final void snapshot(final SnapshotReadyCallback callback) {
        snapshot(callback, null);
    }

    public final void snapshot(final SnapshotReadyCallback callback, final Bitmap bitmap) {
        int w = width();
        int h = height();
        Bitmap target = bitmap != null && bitmap.getWidth() == w && bitmap.getHeight() == h
                ? bitmap : Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        draw(canvas, w, h);
        mainHandler.post(() -> callback.onSnapshotReady(target));
    }

    // ---- Interfaces ----

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    // ---- Internals used by MapView, Projection and CameraUpdateFactory ----

    int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : FALLBACK_SIZE;
    }

    int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : FALLBACK_SIZE;
    }

    private float density() {
        return view != null ? view.getResources().getDisplayMetrics().density : 1f;
    }

    /** Width of the whole world in pixels at the given zoom (256 dp tiles). */
    double worldSize(float zoom) {
        return 256.0 * density() * Math.pow(2.0, zoom);
    }

    private static double worldX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double worldY(double lat) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, lat));
        double sin = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double centerX() {
        return paddingLeft + (width() - paddingLeft - paddingRight) / 2.0;
    }

    private double centerY() {
        return paddingTop + (height() - paddingTop - paddingBottom) / 2.0;
    }

    /**
     * Tilt and bearing are ignored in this projection, so a tilted or rotated camera draws and
     * hit-tests like a flat north-up one, unlike the Maps library, which renders both.
     */
    double[] toScreen(LatLng point, CameraPosition cam) {
        double size = worldSize(cam.zoom);
        double dx = worldX(point.longitude) - worldX(cam.target.longitude);
        // Take the shorter way round the antimeridian.
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        double dy = worldY(point.latitude) - worldY(cam.target.latitude);
        return new double[] {centerX() + dx * size, centerY() + dy * size};
    }

    LatLng fromScreen(double x, double y, CameraPosition cam) {
        double size = worldSize(cam.zoom);
        double wx = worldX(cam.target.longitude) + (x - centerX()) / size;
        double wy = worldY(cam.target.latitude) + (y - centerY()) / size;
        double lng = wx * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * wy;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    CameraPosition fitBounds(LatLngBounds bounds, int padding) {
        double spanX = bounds.northeast.longitude - bounds.southwest.longitude;
        if (spanX < 0) {
            spanX += 360.0;
        }
        spanX /= 360.0;
        double spanY = Math.abs(worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude));
        // Before layout, this fits into the 512-pixel fallback size, while the Maps library throws
        // IllegalStateException for a bounds update on a map that has no size yet.
        double availW = Math.max(1, width() - paddingLeft - paddingRight - 2 * padding);
        double availH = Math.max(1, height() - paddingTop - paddingBottom - 2 * padding);
        double base = 256.0 * density();
        double zoomX = spanX > 0 ? Math.log(availW / (spanX * base)) / Math.log(2) : MAX_ZOOM;
        double zoomY = spanY > 0 ? Math.log(availH / (spanY * base)) / Math.log(2) : MAX_ZOOM;
        float zoom = (float) Math.min(zoomX, zoomY);
        double cy = (worldY(bounds.southwest.latitude) + worldY(bounds.northeast.latitude)) / 2.0;
        double n = Math.PI - 2.0 * Math.PI * cy;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        LatLng center = new LatLng(lat, bounds.getCenter().longitude);
        return new CameraPosition(center, zoom, 0, 0);
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(minZoomPreference, Math.min(maxZoomPreference, position.zoom));
        LatLng target = position.target;
        if (cameraTargetBounds != null && !cameraTargetBounds.contains(target)) {
            double lat = Math.max(cameraTargetBounds.southwest.latitude,
                    Math.min(cameraTargetBounds.northeast.latitude, target.latitude));
            double lng = target.longitude;
            if (cameraTargetBounds.southwest.longitude <= cameraTargetBounds.northeast.longitude) {
                lng = Math.max(cameraTargetBounds.southwest.longitude,
                        Math.min(cameraTargetBounds.northeast.longitude, lng));
            }
            target = new LatLng(lat, lng);
        }
        camera = new CameraPosition(target, zoom, position.tilt, position.bearing);
        redraw();
    }

    private void postCameraIdle() {
        mainHandler.post(() -> {
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    private void redraw() {
        if (view != null) {
            view.invalidate();
        }
    }

    /** Pans by a screen distance in pixels (a scroll gesture). */
    void panBy(float dx, float dy) {
        if (!uiSettings.scrollGesturesEnabled) {
            return;
        }
        LatLng target = fromScreen(centerX() + dx, centerY() + dy, camera);
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    void gestureEnded() {
        postCameraIdle();
    }

    /** The topmost visible marker within touch reach of (x, y), or null. */
    Marker markerAt(float x, float y) {
        float reach = 24f * density();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible()) {
                continue;
            }
            double[] p = toScreen(marker.getPosition(), camera);
            float[] box = markerBox(marker, p);
            if (x >= box[0] - reach / 2 && x <= box[2] + reach / 2
                    && y >= box[1] - reach / 2 && y <= box[3] + reach / 2) {
                return marker;
            }
        }
        return null;
    }

    private Polyline polylineAt(float x, float y) {
        float reach = 12f * density();
        for (int i = polylines.size() - 1; i >= 0; i--) {
            Polyline polyline = polylines.get(i);
            if (!polyline.isClickable() || !polyline.isVisible()) {
                continue;
            }
            List<LatLng> points = polyline.getPoints();
            for (int j = 1; j < points.size(); j++) {
                double[] a = toScreen(points.get(j - 1), camera);
                double[] b = toScreen(points.get(j), camera);
                if (distanceToSegment(x, y, a, b) <= reach + polyline.getWidth() / 2) {
                    return polyline;
                }
            }
        }
        return null;
    }

    private static double distanceToSegment(double x, double y, double[] a, double[] b) {
        double vx = b[0] - a[0];
        double vy = b[1] - a[1];
        double len2 = vx * vx + vy * vy;
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * vx + (y - a[1]) * vy) / len2));
        double px = a[0] + t * vx - x;
        double py = a[1] + t * vy - y;
        return Math.sqrt(px * px + py * py);
    }

    /** A tap: a marker first, then a clickable polyline, then the map itself. */
    void tap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
            if (!consumed) {
                marker.showInfoWindow();
                setCamera(new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing));
                postCameraIdle();
            }
            return;
        }
        Polyline polyline = polylineAt(x, y);
        if (polyline != null && onPolylineClickListener != null) {
            onPolylineClickListener.onPolylineClick(polyline);
            return;
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y, camera));
        }
    }

    boolean startDrag(Marker marker) {
        if (marker == null || !marker.isDraggable()) {
            return false;
        }
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        return true;
    }

    void drag(Marker marker, float x, float y) {
        marker.setPosition(fromScreen(x, y, camera));
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
        }
    }

    void endDrag(Marker marker) {
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    private float[] markerBox(Marker marker, double[] p) {
        BitmapDescriptor icon = marker.getIcon();
        Bitmap bitmap = icon != null ? icon.bitmap() : null;
        float w = bitmap != null ? bitmap.getWidth() : 20f * density();
        float h = bitmap != null ? bitmap.getHeight() : 32f * density();
        float left = (float) p[0] - marker.getAnchorU() * w;
        float top = (float) p[1] - marker.getAnchorV() * h;
        return new float[] {left, top, left + w, top + h};
    }

    // ---- Drawing ----

    void draw(Canvas canvas, int w, int h) {
        // A plain fill and a grid are drawn in place of map tiles, and the kept MapStyleOptions
        // never affects drawing, unlike the Maps library, which renders styled tiles.
        if (mapType != MAP_TYPE_NONE) {
            canvas.drawColor(mapType == MAP_TYPE_SATELLITE || mapType == MAP_TYPE_HYBRID
                    ? Color.rgb(0x3b, 0x4a, 0x3a) : Color.rgb(0xf2, 0xef, 0xe9));
            drawGrid(canvas, w, h);
        }
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline polyline : polylines) {
            List<LatLng> points = polyline.getPoints();
            if (!polyline.isVisible() || points.size() < 2) {
                continue;
            }
            line.setColor(polyline.getColor());
            line.setStrokeWidth(polyline.getWidth());
            line.setPathEffect(pathEffect(polyline.getPattern(), polyline.getWidth()));
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                double[] p = toScreen(points.get(i), camera);
                if (i == 0) {
                    path.moveTo((float) p[0], (float) p[1]);
                } else {
                    path.lineTo((float) p[0], (float) p[1]);
                }
            }
            canvas.drawPath(path, line);
        }
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            double[] p = toScreen(marker.getPosition(), camera);
            float[] box = markerBox(marker, p);
            BitmapDescriptor icon = marker.getIcon();
            Bitmap bitmap = icon != null ? icon.bitmap() : null;
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postTranslate(box[0], box[1]);
                matrix.postRotate(marker.getRotation(), (float) p[0], (float) p[1]);
                canvas.drawBitmap(bitmap, matrix, fill);
            } else {
                fill.setColor(Color.rgb(0xea, 0x43, 0x35));
                float r = (box[2] - box[0]) / 2;
                canvas.drawCircle(box[0] + r, box[1] + r, r, fill);
            }
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
                text.setTextSize(14f * density());
                text.setColor(Color.BLACK);
                float tw = text.measureText(marker.getTitle());
                float pad = 6f * density();
                float bottom = box[1] - pad;
                fill.setColor(Color.WHITE);
                canvas.drawRect((float) p[0] - tw / 2 - pad, bottom - text.getTextSize() - 2 * pad,
                        (float) p[0] + tw / 2 + pad, bottom, fill);
                canvas.drawText(marker.getTitle(), (float) p[0] - tw / 2, bottom - pad, text);
            }
        }
        if (myLocationEnabled && myLocation != null) {
            double[] p = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), camera);
            float r = 8f * density();
            fill.setColor(Color.WHITE);
            canvas.drawCircle((float) p[0], (float) p[1], r + 2f * density(), fill);
            fill.setColor(Color.rgb(0x42, 0x85, 0xf4));
            canvas.drawCircle((float) p[0], (float) p[1], r, fill);
        }
    }

    /** Faint lines every few degrees so that panning and zooming can be seen. */
    private void drawGrid(Canvas canvas, int w, int h) {
        Paint grid = new Paint();
        grid.setColor(Color.argb(0x30, 0x80, 0x80, 0x80));
        grid.setStrokeWidth(1f);
        LatLng topLeft = fromScreen(0, 0, camera);
        LatLng bottomRight = fromScreen(w, h, camera);
        double span = Math.max(Math.abs(bottomRight.longitude - topLeft.longitude), 1e-6);
        double step = Math.pow(10, Math.floor(Math.log10(span / 2)));
        if (step <= 0 || Double.isNaN(step)) {
            return;
        }
        int count = 0;
        for (double lng = Math.floor(topLeft.longitude / step) * step;
                lng <= topLeft.longitude + span && count < 100; lng += step, count++) {
            float x = (float) toScreen(new LatLng(camera.target.latitude, lng), camera)[0];
            canvas.drawLine(x, 0, x, h, grid);
        }
        count = 0;
        for (double lat = Math.floor(bottomRight.latitude / step) * step;
                lat <= topLeft.latitude && count < 100; lat += step, count++) {
            float y = (float) toScreen(new LatLng(lat, camera.target.longitude), camera)[1];
            canvas.drawLine(0, y, w, y, grid);
        }
    }

    private static DashPathEffect pathEffect(List<PatternItem> pattern, float width) {
        if (pattern == null || pattern.isEmpty()) {
            return null;
        }
        List<Float> intervals = new ArrayList<>();
        boolean expectDraw = true;
        for (PatternItem item : pattern) {
            boolean gap = item instanceof Gap;
            // Every item that is not a Gap draws a length of 1 here, so a Dash's own length is
            // ignored and the width argument is unused, unlike the Maps library.
            float length = gap ? ((Gap) item).length : 1f;
            if (gap == expectDraw) {
                // Two draws or two gaps in a row: join them with a zero-length opposite.
                intervals.add(0f);
                expectDraw = !expectDraw;
            }
            intervals.add(length);
            expectDraw = !expectDraw;
        }
        if (intervals.size() % 2 != 0) {
            intervals.add(0f);
        }
        float[] array = new float[intervals.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = intervals.get(i);
        }
        return new DashPathEffect(array, 0);
    }

    // Short names under which the app's code calls the same members.
    public final Marker a(MarkerOptions options) {
        return addMarker(options);
    }

    public final Polyline b(PolylineOptions options) {
        return addPolyline(options);
    }

    public final void d() {
        clear();
    }

    public final CameraPosition e() {
        return getCameraPosition();
    }

    public final UiSettings g() {
        return getUiSettings();
    }

    public final void h(CameraUpdate update) {
        moveCamera(update);
    }

    public final boolean j(MapStyleOptions style) {
        return setMapStyle(style);
    }

    public final void k(int type) {
        setMapType(type);
    }

    public final void l(boolean enabled) {
        setMyLocationEnabled(enabled);
    }

    public final void m(OnCameraIdleListener listener) {
        setOnCameraIdleListener(listener);
    }

    public final void n(OnMapLoadedCallback callback) {
        setOnMapLoadedCallback(callback);
    }

    public final void o(OnMapClickListener listener) {
        setOnMapClickListener(listener);
    }

    public final void p(OnMarkerClickListener listener) {
        setOnMarkerClickListener(listener);
    }

    public final void q(OnMarkerDragListener listener) {
        setOnMarkerDragListener(listener);
    }

    public final void s(SnapshotReadyCallback callback) {
        snapshot(callback);
    }
}
