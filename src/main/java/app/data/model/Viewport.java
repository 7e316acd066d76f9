package app.data.model;

import io.realm.RealmObject;

import java.util.Objects;

public class Viewport extends RealmObject {
    public long id;
    public double left;
    public double right;
    public double top;
    public double bottom;
    public double scale;
    public double rotation;
    public double opacity;
    public double margin;
    public boolean visible;
    public boolean locked;

    public Viewport() {
    }

    /**
     * Compares id, left, right, bottom, visible, rotation and locked only; top, scale, opacity and
     * margin are ignored, so viewports differing just in scale are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Viewport)) {
            return false;
        }
        Viewport other = (Viewport) obj;
        if (!Objects.equals(other.id, id)) {
            return false;
        }
        else if(!Objects.equals(other.left, left)) {
            return false;
        }
        else if(!Objects.equals(other.right, right)) {
            return false;
        }
        else if(!Objects.equals(other.bottom, bottom)) {
            return false;
        }
        else if(!Objects.equals(other.visible, visible)) {
            return false;
        }
        else if(!Objects.equals(other.rotation, rotation)) {
            return false;
        }
        else if(!Objects.equals(other.locked, locked)) {
            return false;
        }
        return true;
    }
}
