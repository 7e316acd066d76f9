// Stand-in for a GPX parser library (not served): reads GPX tracks with Android's XmlPullParser.
package vk;

import android.util.Xml;

import app.model3.ExerciseLog;
import app.model3.Lap;
import app.model3.RateMeasurement;
import app.model3.Segment;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a GPX document into an ExerciseLog: each trk becomes a Lap in markers, each trkseg a
 * Segment, each trkpt a RateMeasurement (minValue latitude, maxValue longitude, averageValue
 * elevation, recordedAt time). Waypoints and routes are not read, so sets and entries stay empty.
 */
public class GpxParser {

    public ExerciseLog parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        List<Lap> laps = new ArrayList<>();
        List<Segment> segments = null;
        List<RateMeasurement> points = null;
        RateMeasurement.RateMeasurementBuilder point = null;
        String text = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = localName(parser.getName());
            if (event == XmlPullParser.START_TAG) {
                text = null;
                if ("trk".equals(name)) {
                    segments = new ArrayList<>();
                } else if ("trkseg".equals(name)) {
                    points = new ArrayList<>();
                } else if ("trkpt".equals(name) && points != null) {
                    point = new RateMeasurement.RateMeasurementBuilder();
                    point.minValue = parseDouble(parser.getAttributeValue(null, "lat"));
                    point.maxValue = parseDouble(parser.getAttributeValue(null, "lon"));
                }
            } else if (event == XmlPullParser.TEXT) {
                text = parser.getText();
            } else if (event == XmlPullParser.END_TAG) {
                if (point != null && "ele".equals(name)) {
                    point.averageValue = parseDouble(text);
                } else if (point != null && "time".equals(name) && text != null) {
                    point.recordedAt = DateTime.parse(text.trim());
                } else if ("trkpt".equals(name) && point != null) {
                    points.add((RateMeasurement) point.build());
                    point = null;
                } else if ("trkseg".equals(name) && points != null && segments != null) {
                    Segment.SegmentBuilder segment = new Segment.SegmentBuilder();
                    segment.points = points;
                    segments.add(new Segment(segment));
                    points = null;
                } else if ("trk".equals(name) && segments != null) {
                    Lap.LapBuilder lap = new Lap.LapBuilder();
                    lap.segments = segments;
                    laps.add(new Lap(lap));
                    segments = null;
                }
                text = null;
            }
        }
        ExerciseLog.ExerciseLogBuilder log = new ExerciseLog.ExerciseLogBuilder();
        log.sets = new ArrayList<>();
        log.entries = new ArrayList<>();
        log.markers = laps;
        return new ExerciseLog(log);
    }

    private static String localName(String name) {
        if (name == null) {
            return null;
        }
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private static Double parseDouble(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return Double.valueOf(value.trim());
    }
}
