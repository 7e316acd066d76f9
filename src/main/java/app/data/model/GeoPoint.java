/*
 * Realm model of a latitude and longitude pair, compared by both coordinates.
 */
package app.data.model;

import io.realm.GeoPointRealmInterface;
import io.realm.RealmObject;

import java.util.Objects;

public class GeoPoint extends RealmObject implements GeoPointRealmInterface {

    public double longitude;
    public double latitude;

    /**
     * Two points are equal only when both coordinates match as boxed Doubles, so NaN matches NaN
     * while 0.0 and -0.0 do not; the instanceof check also lets subclasses match.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        } else if (object == this) {
            return true;
        } else if (!(object instanceof GeoPoint)) {
            return false;
        }
        GeoPoint other = (GeoPoint) object;
        return Objects.equals(other.getLatitude(), getLatitude()) &&
                Objects.equals(other.getLongitude(), getLongitude());
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

}
