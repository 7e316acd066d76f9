package app.data.model;

import io.realm.RealmObject;

import java.util.Objects;

public class Placement extends RealmObject {
    public long id;

    public double latitude;
    public double longitude;
    public double heading;

    public boolean pinned;
    public boolean highlighted;

    public Placement() {
    }

    /**
     * Every field takes part. Coordinates and heading compare via Double.equals, so a latitude of
     * 0.0 and one of -0.0 are unequal, while two NaN headings match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Placement)) {
            return false;
        }
        Placement other = (Placement) obj;
        if (!Objects.equals(other.id, id)) {
            return false;
        }
        else if(!Objects.equals(other.latitude, latitude)) {
            return false;
        }
        else if(!Objects.equals(other.longitude, longitude)) {
            return false;
        }
        else if(!Objects.equals(other.pinned, pinned)) {
            return false;
        }
        else if(!Objects.equals(other.heading, heading)) {
            return false;
        }
        else if(!Objects.equals(other.highlighted, highlighted)) {
           return false;
        }
        return true;
    }
}
