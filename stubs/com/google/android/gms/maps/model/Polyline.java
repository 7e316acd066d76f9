// Stand-in for Google Maps (not run on the JVM): a polyline drawn on a map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final String id;
    private final List<Polyline> owner;
    private final Runnable redraw;
    private List<LatLng> points;
    private int color;
    private float width;
    private List<PatternItem> pattern;
    private boolean clickable;
    private boolean visible;
    private Object tag;

    /** Made by the map stand-in; owner is the map's polyline list, redraw repaints the map. */
    public Polyline(String id, PolylineOptions options, List<Polyline> owner, Runnable redraw) {
        this.id = id;
        this.owner = owner;
        this.redraw = redraw;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        // Unlike the real Polyline, this stub has no setPattern or setVisible, so the pattern and
        // visibility stay as the options gave them.
        this.pattern = options.getPattern();
        this.clickable = options.isClickable();
        this.visible = options.isVisible();
    }

    public String getId() {
        return id;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        redraw.run();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        redraw.run();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
        redraw.run();
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        if (owner.remove(this)) {
            redraw.run();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Polyline && ((Polyline) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    // Short names under which the app's code calls the same members.
    public void a(List<LatLng> points) {
        setPoints(points);
    }

    public void d() {
        remove();
    }
}
