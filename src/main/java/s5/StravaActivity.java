package s5;

/**
 * One row of a Strava export's activities.csv. fileName names the archive entry that holds the
 * track; elapsedTime is in seconds and distance as the export writes it.
 */
public class StravaActivity {
    public long id;
    public String date;
    public String name;
    public String type;
    public Long elapsedTime;
    public double distance;
    public String fileName;
}
