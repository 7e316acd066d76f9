package app.model2;

import java.util.Locale;

/**
 * The choices of the plan generator. Distances are in km and speeds in km/h; dates are epoch
 * milliseconds. Each day type is the kind of session planned on that weekday (0 rest, 1
 * endurance, 2 interval, 3 speed, 4 recuperation).
 */
public class PlanOptions {
    public double distanceObjective;
    public double speedObjective;
    public double maxDistance;
    public double vo2maxSpeed;
    public long startDate;
    public long endDate;
    public long mondayType;
    public long tuesdayType;
    public long wednesdayType;
    public long thursdayType;
    public long fridayType;
    public long saturdayType;
    public long sundayType;

    public void setVo2maxSpeed(double vo2maxSpeed) {
        this.vo2maxSpeed = vo2maxSpeed;
    }

    /** The plan's name: its distance objective, e.g. "21.1 km". */
    public String getTitle() {
        return String.format(Locale.US, "%.1f km", distanceObjective);
    }
}
