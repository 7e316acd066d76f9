/*
 * Turns recorded workout routes into Google Maps overlays and stores their elevation data in
 * Realm. interpolatePoints walks the type 0 route segments and returns the first point, one point
 * at each whole kilometre or mile, and the last point. buildDistanceMarkers turns such a list into
 * labelled distance markers plus start and finish markers, and the polyline, icon and map style
 * helpers supply the line and look around them. fetchElevations sends simplified segment points to
 * a cloud function, waits for the answer and writes the elevations and totals back to the record
 * in one Realm transaction. The static context must be set before getCountryCode2 or getMapStyle
 * is called.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.nortalia.android.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.functions.HttpsCallableResult;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.maps.android.PolyUtil;

public class RouteMapUtils {

    /**
     * Application context read by getCountryCode2 and getMapStyle; nothing in this class assigns
     * it, so it must be set before either of them runs.
     */
    public static Context context;

    /**
     * Same as buildDistanceMarkers with every distance marker kept, start and finish markers
     * drawn, and the finish placed at the last point.
     */
    public static List<Marker> createDistanceMarkers(
            Context context0,
            List<LatLng> latLngs,
            GoogleMap googleMapInstance,
            long distanceUnit) {

        return createFilteredDistanceMarkers(
                context0, latLngs, googleMapInstance, distanceUnit, false);
    }

    /**
     * Same as buildDistanceMarkers with both endpoint markers drawn; filterClosePoints decides
     * whether distance markers that would overlap on screen are dropped.
     */
    public static List<Marker> createFilteredDistanceMarkers(
            Context context0,
            List<LatLng> latLngs,
            GoogleMap googleMapInstance,
            long distanceUnit,
            boolean filterClosePoints) {

        return buildDistanceMarkers(
                context0, latLngs, googleMapInstance, distanceUnit,
                filterClosePoints, false, false);
    }

    /**
     * Adds markers to the map and returns them in the order added: distance markers, then the
     * finish marker, then the start marker and, with useStopAsStart, a stop marker on the start
     * point. Each interior position i of latLngs gets a marker labelled i with the unit. A list
     * from interpolatePoints holds the start, each whole unit and the end, so it gets one marker
     * per unit travelled. skipEndpoints suppresses the start, finish and stop markers together.
     */
    public static List<Marker> buildDistanceMarkers(
            Context context0,
            List<LatLng> latLngs,
            GoogleMap googleMapInstance,
            long distanceUnit,
            boolean filterClosePoints,
            boolean skipEndpoints,
            boolean useStopAsStart) {

        ArrayList<Marker> markers = new ArrayList<>();

        // With fewer than two points there is no interior and no separate finish, so no marker at
        // all is drawn, not even the start.
        if (latLngs.size() < 2) {
            return markers;
        }

        // index is the position in latLngs and doubles as the label number; the last-* values hold
        // the screen position and bitmap size of the latest marker actually placed, with -1
        // meaning none has been placed yet.
        int index = 0;
        int lastX = -1;
        int lastY = -1;
        int lastHeight = -1;
        int lastWidth = -1;

        for (LatLng latLng : latLngs) {

            // The first point is skipped here; its start marker is added after the loop.
            if (index == 0) {
                index++;
                continue;
            } else if (index == latLngs.size() - 1) {

                // With useStopAsStart no finish icon is drawn at the last point; a stop icon goes
                // on the first point after the loop instead.
                if (!skipEndpoints && !useStopAsStart) {

                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.title(context0.getString(R.string.g_finish));
                    options.draggable(false);
                    options.icon(getStopIcon(context0));

                    markers.add(googleMapInstance.addMarker(options));
                }
            } else {

                // Title and lower label depend on distanceUnit: 1 gives kilometres, 2 gives miles,
                // and any other value leaves the title null and the unit line empty while the
                // number is still drawn.
                String title = null;

                if (distanceUnit == 1L) {
                    title = String.valueOf(index) + " " + context0.getString(R.string.unit_distance_km);
                } else if (distanceUnit == 2L) {
                    title = String.valueOf(index) + " " + context0.getString(R.string.unit_distance_miles);
                }

                // A new bitmap is built for each interior point from the pin drawable at 1.5 times
                // its intrinsic size, truncated to whole pixels; for example, 64 by 80 becomes 96
                // by 120.
                Drawable d = ContextCompat.getDrawable(
                        context0, R.drawable.ic_marker_3);
                double scale  = 1.5;
                int width1 = (int) (d.getIntrinsicWidth() * scale);
                int height1 = (int) (d.getIntrinsicHeight() * scale);
                d.setBounds(0, 0, width1, height1);
                Bitmap mutableBitmap = Bitmap.createBitmap(
                        width1, height1, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mutableBitmap);
                d.draw(canvas);

                String markerText1 = String.valueOf(index);
                String markerText2 = "";

                if (distanceUnit == 1L) {
                    markerText2 = context0.getString(R.string.unit_distance_km);
                } else if (distanceUnit == 2L) {
                    markerText2 = context0.getString(R.string.unit_distance_miles);
                }

                Paint textPaint1 = new Paint();
                textPaint1.setStyle(Paint.Style.FILL);
                textPaint1.setColor(ThemeUtils.resolveColor(
                        context0, R.attr.colorOnPrimary));
                textPaint1.setTextSize(34);
                Typeface font1 = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                textPaint1.setTypeface(font1);

                Paint textPaint2 = new Paint();
                textPaint2.setStyle(Paint.Style.FILL);
                textPaint2.setColor(ThemeUtils.resolveColor(
                        context0, R.attr.colorOnPrimary));
                textPaint2.setTextSize(28);

                float textWidth1 = textPaint1.measureText(markerText1);
                float textWidth2 = textPaint2.measureText(markerText2);

                // Both lines are centred on the bitmap's horizontal middle, the number (34 px,
                // bold) with its baseline at y 36 and the unit (28 px) at y 66; these fixed pixel
                // positions do not scale with the bitmap.
                canvas.drawText(
                        markerText1, (mutableBitmap.getWidth() / 2) - (textWidth1 / 2), 36, textPaint1);
                canvas.drawText(
                        markerText2, (mutableBitmap.getWidth() / 2) - (textWidth2 / 2), 66, textPaint2);

                BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(mutableBitmap);
                // Screen coordinates come from the map's current projection, so close-point
                // filtering depends on the zoom and camera at the moment of the call.
                int x = googleMapInstance.getProjection().toScreenLocation(latLng).x;
                int y = googleMapInstance.getProjection().toScreenLocation(latLng).y;
                int mutableBitmapWidth = mutableBitmap.getWidth();
                int mutableBitmapHeight = mutableBitmap.getHeight();

                boolean canAdd = true;

                // Filtering compares against the last placed marker, not the last one considered,
                // so a run of close points is thinned rather than removed entirely. Example: with
                // a 96 by 120 bitmap and the last marker at (100, 100), a point at (180, 100) is
                // 80 px away, under 96, and is skipped, while one at (230, 100) is 130 px away and
                // is placed.
                if (lastX != -1 && filterClosePoints) {
                    double distance = Math.sqrt(
                            Math.pow(x - lastX, 2) + Math.pow(y - lastY, 2));
                    canAdd = distance >= lastWidth && distance >= lastHeight;
                }

                // When filtering is off canAdd stays true, so every interior point gets a marker.
                if (canAdd || !filterClosePoints) {

                    MarkerOptions options = new MarkerOptions();
                    options.position(latLng);
                    options.title(title);
                    options.draggable(false);
                    options.icon(bd);

                    markers.add(googleMapInstance.addMarker(options));

                    // Only a placed marker moves the reference point for the next distance check.
                    lastX = x;
                    lastY = y;
                    lastWidth = mutableBitmapWidth;
                    lastHeight = mutableBitmapHeight;
                }
            }

            index++;
        }

        // The start marker is added after all others except the stop marker, at the first point,
        // whatever useStopAsStart is.
        if (!skipEndpoints) {

            MarkerOptions options = new MarkerOptions();
            options.position(latLngs.get(0));
            options.title(context0.getString(R.string.g_start));
            options.draggable(false);
            options.icon(getStartIcon(context0));

            markers.add(googleMapInstance.addMarker(options));

            if (useStopAsStart) {

                options = new MarkerOptions();
                options.position(latLngs.get(0));
                options.title(context0.getString(R.string.g_stop));
                options.draggable(false);
                // Both markers share the first coordinate; the stop icon is turned 180 degrees
                // relative to the start icon.
                options.rotation(180.0f);
                options.icon(getStopIcon(context0));

                markers.add(googleMapInstance.addMarker(options));
            }
        }

        return markers;
    }

    /**
     * Reverse-geocodes a coordinate to the country code of the first address found, using the
     * static context and the device's default locale. This synchronous Geocoder lookup blocks the
     * calling thread. Returns null when there is no result or the lookup throws IOException.
     */
    public static String getCountryCode2(double latitude, double longitude) {

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {

            // Retrieves a list of one Address object
            List<Address> addresses = geocoder
                    .getFromLocation(latitude, longitude, 1);

            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                return address.getCountryCode();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Draws the ic_adjust drawable at 1.25 times its intrinsic size in the given colour. mutate()
     * gives it its own state so the tint does not carry over to other uses of the same resource;
     * SRC_IN keeps the drawable's shape (its alpha) and replaces its colours with the tint.
     */
    public static BitmapDescriptor createTintedIcon(
            Context context0, @ColorInt int color) {

        Drawable d = ContextCompat.getDrawable(
                context0, R.drawable.ic_adjust).mutate();
        d.setTint(color);
        d.setTintMode(PorterDuff.Mode.SRC_IN);
        double scale  = 1.25;
        int width = (int) (d.getIntrinsicWidth() * scale);
        int height = (int) (d.getIntrinsicHeight() * scale);
        d.setBounds(0, 0, width, height);
        Bitmap mutableBitmap = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        d.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(mutableBitmap);
    }

    /**
     * Maps the stored style number to a raw JSON style resource: 0 standard, 1 dark, 2 night, 3
     * retro, 4 silver, 5 aubergine; any other value returns null. Uses the static context.
     */
    public static MapStyleOptions getMapStyle(long value) {

        if (value == 0L) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_standard);
        } else if (value == 3L) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_retro);
        } else if (value == 2L) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_night);
        } else if (value == 1L) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_dark);
        } else if (value == 5L) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_aubergine);
        } else if (value == 4L) {
            return MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style_silver);
        }

        return null;
    }

    /**
     * Returns the route's first point, then one interpolated point at each whole kilometre
     * (distanceUnit 1) or mile (2), then the last point, counting only type 0 segments. Segments
     * of other types reset the previous point, so no distance is counted across them, while the
     * running total carries on. With any other unit no whole-unit points are made and only the
     * endpoints come back.
     */
    public static List<LatLng> interpolatePoints(
            List<WorkoutSession> segments, long distanceUnit) {

        // calculatedItems holds the whole-unit marks already produced and always contains 1 to k
        // without gaps, because each step adds the next run in order.
        ArrayList<LatLng> filteredPoints = new ArrayList<>();
        HashSet<Integer> calculatedItems = new HashSet<>();

        // distance, currentDistance and segmentETA are in the chosen unit: the current step, the
        // total before it and the total after it. totalDistance is the running total in metres. -1
        // in lastLatitude and lastLongitude means there is no previous point.
        double distance = -1;
        double lastLatitude = -1;
        double lastLongitude = -1;
        double segmentETA = 0;
        double currentDistance = 0;
        double totalDistance = 0;

        int points = 0;

        // First pass counts the type 0 points so the loop below can tell which point is the last.
        for (WorkoutSession segment : segments) {
            if (segment.getType() == 0L) {
                points += segment.getPoints().size();
            }
        }

        int pointIndex = 0;

        for (WorkoutSession segment : segments) {

            if (segment.getType() == 0L) {

                for (Viewport point : segment.getPoints()) {

                    if (lastLatitude != -1 && lastLongitude != -1) {

                        // Calculate distance between current point and last one

                        float[] results = new float[3];

                        Location.distanceBetween(
                                lastLatitude,
                                lastLongitude,
                                point.getLat(),
                                point.getLng(),
                                results);

                        // currentDistance takes the total before this step, then the step's metres
                        // are added; kilometres are metres / 1000 and miles further divide that by
                        // 1.609344.
                        currentDistance = totalDistance;
                        totalDistance += results[0];

                        if (distanceUnit == 1L) {
                            segmentETA = totalDistance / 1000; // Kilometers
                            currentDistance /= 1000;
                            distance = results[0] / 1000; // Kilometers
                        } else if (distanceUnit == 2L) {
                            segmentETA = (totalDistance / 1000) / 1.609344; // Miles
                            currentDistance = (currentDistance / 1000) / 1.609344;
                            distance = (results[0] / 1000) / 1.609344; // Miles
                        }

                        // Truncating the total gives the last whole unit reached; for example, 3.1
                        // km gives 3. The step is processed only when that mark is new and not 0.
                        // A zero-length step leaves the total, and so sES, unchanged, so distance
                        // is never 0 in the division below.
                        int sES = (int) segmentETA;

                        if (!calculatedItems.contains(sES) && sES != 0) {

                            int skipped = calculatedItems.size();

                            // Interpolate points from last point to current one

                            double scaleLatitude = point.getLat() - lastLatitude;
                            double scaleLongitude = point.getLng() - lastLongitude;
                            // Missing marks start right after the last one produced, so a long
                            // step that passes several whole units yields all of them.
                            int offset1 = skipped + 1;
                            int offset2 = 0;

                            // Both branches give i minus currentDistance, the part of this step
                            // needed to reach mark i, since i equals offset1 plus offset2;
                            // dividing by the step length gives the fraction along the line from
                            // the previous point. Example in km: previous total 0.9, step 2.2, new
                            // total 3.1, so marks 1, 2 and 3 fall at 0.1/2.2, 1.1/2.2 and 2.1/2.2
                            // of the way.
                            for (int i = offset1; i <= sES; i++) {

                                double offset3;

                                if (offset2 == 0) {
                                    offset3 = i - currentDistance;
                                } else {
                                    offset3 = (offset1 - currentDistance) + offset2;
                                }

                                // Latitude and longitude are interpolated linearly between the two
                                // points.
                                double at = offset3 / distance;

                                LatLng newPoint = new LatLng(
                                        at * scaleLatitude + lastLatitude,
                                        at * scaleLongitude + lastLongitude);

                                calculatedItems.add(i);
                                filteredPoints.add(newPoint);

                                offset2++;
                            }
                        }
                    }

                    lastLatitude = point.getLat();
                    lastLongitude = point.getLng();

                    // A step's interpolated marks are added before this check, so the last point
                    // is appended after the final mark and the result stays in route order. A
                    // route of one point is added once.
                    if (pointIndex == 0 || pointIndex == points - 1) {
                        filteredPoints.add(new LatLng(
                                point.getLat(), point.getLng()));
                    }

                    pointIndex++;
                }
            } else {
                // The first point after a non-type-0 segment therefore only sets the previous
                // point and adds no distance.
                lastLatitude = -1;
                lastLongitude = -1;
            }
        }

        return filteredPoints;
    }

    /**
     * Opaque version of createStyledPolylineOptions.
     */
    public static PolylineOptions createPolylineOptions(
            Context context0, LatLng[] latLngArray, long selectedStyle) {

        return createStyledPolylineOptions(
                context0, latLngArray, selectedStyle, false);
    }

    /**
     * Builds the route line for a style number: 0 uses the theme's colorPrimary attribute, 1 a
     * dark grey dotted line, 2 red and 3 blue, each 7 pixels wide; translucent lowers the alpha
     * through withTranslucency. Any other style returns null, so callers must check before adding
     * the line to the map.
     */
    public static PolylineOptions createStyledPolylineOptions(
            Context context0, LatLng[] latLngArray, long selectedStyle, boolean translucent) {

        if (selectedStyle == 0L) {

            PolylineOptions options = new PolylineOptions();
            options.add(latLngArray);
            options.color(withTranslucency(translucent, ThemeUtils.resolveColor(
                    context0, net.ossrs.yasea.R.attr.colorPrimary)));
            options.width(7);

            return options;
        } else if (selectedStyle == 1L) {

            // The pattern repeats a dot followed by an 8 pixel gap along the line.
            ArrayList<PatternItem> patterns = new ArrayList<>();

            patterns.add(new Dot());
            patterns.add(new Gap(8));

            PolylineOptions options = new PolylineOptions();
            options.add(latLngArray);
            options.color(withTranslucency(translucent, Color.DKGRAY));
            options.pattern(patterns);
            options.width(7);

            return options;
        } else if (selectedStyle == 3L) {

            PolylineOptions options = new PolylineOptions();
            options.add(latLngArray);
            options.color(withTranslucency(translucent, ResourcesCompat.getColor(
                    context0.getResources(), R.color.blue, null)));
            options.width(7);

            return options;
        } else if (selectedStyle == 2L) {

            PolylineOptions options = new PolylineOptions();
            options.add(latLngArray);
            options.color(withTranslucency(translucent, ResourcesCompat.getColor(
                    context0.getResources(), R.color.red, null)));
            options.width(7);

            return options;
        }

        return null;
    }

    /**
     * Replaces the alpha byte with 0x40, about 25% opacity, and keeps the red, green and blue
     * bytes; any original alpha is discarded. Example: 0xFF2196F3 becomes 0x402196F3.
     */
    public static int withTranslucency(
            boolean translucent, int originalColor) {

        if (translucent) {
            int alpha = 0x40;
            return alpha << 24 | (originalColor & 0x00FFFFFF);
        } else {
            return originalColor;
        }
    }

    /**
     * Start pin drawable drawn into a bitmap at 1.75 times its intrinsic size.
     */
    public static BitmapDescriptor getStartIcon(Context context0) {

        Drawable d = ContextCompat.getDrawable(
                context0, R.drawable.ic_marker_start);
        double scale  = 1.75;
        int width = (int) (d.getIntrinsicWidth() * scale);
        int height = (int) (d.getIntrinsicHeight() * scale);
        d.setBounds(0, 0, width, height);
        Bitmap mutableBitmap = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        d.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(mutableBitmap);
    }

    /**
     * Same drawing as getStartIcon with the stop pin; used for both the finish marker and the stop
     * marker.
     */
    public static BitmapDescriptor getStopIcon(Context context0) {

        Drawable d = ContextCompat.getDrawable(
                context0, R.drawable.ic_marker_stop);
        double scale  = 1.75;
        int width = (int) (d.getIntrinsicWidth() * scale);
        int height = (int) (d.getIntrinsicHeight() * scale);
        d.setBounds(0, 0, width, height);
        Bitmap mutableBitmap = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        d.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(mutableBitmap);
    }

    /**
     * Acts only on a record with status 0 and a nonzero id from ActivityHelper.resolveSyncId. It
     * stores that id as the last sync id and sets the sync state to 3 in one Realm transaction.
     * Any exception inside cancels the transaction, so the two fields never change separately, and
     * nothing is rethrown.
     */
    public static void finishRouteProcessing(
            Realm realm, UserProfile profile, SyncRecord record) {

        if (record.getStatus() == 0L) {

            long newSyncId = ActivityHelper.resolveSyncId(profile, record);

            if (newSyncId != 0) {

                try {

                    realm.beginTransaction();
                    record.setLastSyncId(newSyncId);
                    record.setSyncState(3L);
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    /**
     * Sends each non-empty segment as simplified points with their indexes, plus the first point's
     * country code, to CloudFunctionApi.getElevationData, then blocks for up to two minutes.
     * Tasks.await throws on the main thread, so this must run on a background thread. On success
     * the returned elevations and totals are written to the record in one transaction. On failure,
     * interruption, or a task still unfinished after the wait, the record is left unchanged.
     */
    public static void fetchElevations(
            Context context0, Realm realm, SyncRecord record) {

        try {

            Map<String, Object> data = new HashMap<>();

            ArrayList<Map<String, Object>> segmentList = new ArrayList<>();
            LatLng firstPoint = null;

            // segId counts only segments that reach the request, so it equals the index in
            // record.getSegments() only when no earlier segment is empty; the coordinate check on
            // write-back rejects a point whose index and position disagree.
            int segId = 0;

            for (WorkoutSession segment : record.getSegments()) {

                Map<String, Object> segmentData = new HashMap<>();

                ArrayList<Map<String, Object>> locationList = new ArrayList<>();

                ArrayList<LatLng> latLngs = new ArrayList<>();

                for (Viewport point : segment.getPoints()) {
                    latLngs.add(new LatLng(point.getLat(), point.getLng()));
                }

                // Segments without points are left out of the request
                if (latLngs.size() <= 0) {
                    continue;
                }

                // Douglas-Peucker simplification with a 5 metre tolerance; if 248 or more points
                // remain, the original points are simplified again with 10 metres, which keeps
                // fewer points.
                List<LatLng> simplifiedLatLngs = PolyUtil.simplify(latLngs, 5);

                if (simplifiedLatLngs.size() >= 248) {
                    simplifiedLatLngs = PolyUtil.simplify(latLngs, 10);
                }

                for (LatLng newLatLng : simplifiedLatLngs) {

                    // Each kept point is matched to its index in the segment by exact coordinate
                    // equality, and the first equal point wins, so duplicates resolve to the
                    // earliest. Simplified points are taken from the input list, so a match is
                    // expected; an unmatched point is left out.
                    int locId = 0;
                    boolean added = false;

                    for (Viewport point : segment.getPoints()) {

                        added = newLatLng.latitude == point.getLat()
                                && newLatLng.longitude == point.getLng();

                        if (added) {

                            // firstPoint is the first matched point of the first non-empty segment
                            // and feeds the country lookup.
                            if (firstPoint == null) {
                                firstPoint = newLatLng;
                            }

                            break;
                        }

                        locId++;
                    }

                    if (added) {

                        Map<String, Object> locationData = new HashMap<>();

                        locationData.put("id", locId);

                        locationData.put("lat", newLatLng.latitude);
                        locationData.put("lon", newLatLng.longitude);

                        locationList.add(locationData);
                    }
                }

                segmentData.put("id", segId);

                segmentData.put("type", segment.getType());

                segmentData.put("locationList", locationList);

                segmentList.add(segmentData);

                segId++;
            }

            // segmentList holds, for each segment, id, type and a locationList of id, lat and lon;
            // countryCode is added below and may be null.
            data.put("segmentList", segmentList);

            // Without a point there is nothing to ask for, and the record is left as it is.
            if (firstPoint == null) {
                return;
            }

            // Retrieve the country code from the first point

            data.put("countryCode",
                    RouteMapUtils.getCountryCode2(firstPoint.latitude, firstPoint.longitude));

            Task<HttpsCallableResult> task =
                    CloudFunctionApi.getElevationData(context0, data);

            try {
                // A timeout is only logged; isSuccessful is then false while the task runs on, and
                // nothing is written. A failed task makes Tasks.await throw ExecutionException,
                // which the outer handler catches.
                Tasks.await(task, 2, TimeUnit.MINUTES);
            } catch (TimeoutException e) {
                e.printStackTrace();
            }

            if (task.isSuccessful()) {

                // The response map carries the totals, apiType and an elevations list whose
                // entries hold segId, locId, lat, lon and ele.
                Map<String, ?> elevationData = (Map<String, ?>) task.getResult().getData();

                double cumulativeGain = CloudFunctionApi.toDouble(elevationData.get(
                        "cumulativeElevationGain"));
                double cumulativeLoss = CloudFunctionApi.toDouble(elevationData.get(
                        "cumulativeElevationLoss"));
                double avgElevation = CloudFunctionApi.toDouble(elevationData.get(
                        "avgElevation"));
                double netGain = CloudFunctionApi.toDouble(elevationData.get(
                        "netElevationGain"));
                long apiType = CloudFunctionApi.toLong(elevationData.get(
                        "apiType"));

                ArrayList<Map<String, Object>> result =
                        (ArrayList<Map<String, Object>>) elevationData.get("elevations");

                try {

                    // Point updates and totals share one transaction, so an exception outside the
                    // per-point handler, such as a missing elevations list, cancels all of them.
                    realm.beginTransaction();

                    for (Map<String, Object> pointData : result) {

                        try {

                            // These casts unbox only Integer and Double values; an entry with
                            // another number type or a missing key throws, and the handler below
                            // logs and skips it while the other entries still apply.
                            int segmentId = (int) pointData.get("segId");
                            int locationId = (int) pointData.get("locId");
                            double latitude = (double) pointData.get("lat");
                            double longitude = (double) pointData.get("lon");
                            Object elevation0 = pointData.get("ele");
                            double elevation = CloudFunctionApi.toDouble(elevation0);

                            // The index checks keep lookups inside the record, and the exact
                            // coordinate match makes sure an elevation lands only on the point the
                            // request sent.
                            if (segmentId < record
                                    .getSegments()
                                    .size() && locationId < record
                                    .getSegments()
                                    .get(segmentId)
                                    .getPoints()
                                    .size()) {

                                Viewport point = record
                                        .getSegments()
                                        .get(segmentId)
                                        .getPoints()
                                        .get(locationId);
                                boolean match = point.getLat() == latitude
                                        && point.getLng() == longitude;

                                if (match) {
                                    point.setElevation(elevation); // Set elevation data for current point
                                }
                            }
                        } catch (Exception e) {
                            AppLogger.nonFatal(e);
                        }
                    }

                    record.setApiType(apiType);                     // Elevation API Type
                    record.setCumulativeGain(cumulativeGain);       // Set elevation gain
                    record.setAverageElevation(avgElevation);       // Set average elevation
                    record.setNetGain(netGain);                     // Set net elevation gain
                    record.setCumulativeLoss(cumulativeLoss);       // Set elevation loss
                    record.setFetching(false);                      // Fetching elevation
                    record.setFetched(true);                        // Elevation fetched

                    // setFetching(false) and setFetched(true) take effect only on this committed
                    // path; on every other path the fetching flag keeps its previous value.
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    AppLogger.nonFatal(e);
                }
            }
        } catch (ExecutionException e) {
            // Raised by Tasks.await when the task failed; like an interruption, it is only
            // printed.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Names under which callers in other files call the same members.
    public static void updateElevation(Context context0, Realm realm, SyncRecord record) {
        // Plain delegate with the same blocking wait and background-thread requirement as
        // fetchElevations.
        RouteMapUtils.fetchElevations(context0, realm, record);
    }

    /**
     * Plain delegate to finishRouteProcessing with the same arguments and conditions.
     */
    public static void updateUserStats(Realm realm, UserProfile profile, SyncRecord record) {
        RouteMapUtils.finishRouteProcessing(realm, profile, record);
    }
}
