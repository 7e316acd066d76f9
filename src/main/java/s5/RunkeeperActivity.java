package s5;

/**
 * One row of a Runkeeper export's cardioActivities.csv. Every column is kept as the text read;
 * gpxFile names the archive entry that holds the track.
 */
public class RunkeeperActivity {
    public String id;
    public String date;
    public String type;
    public String distance;
    public String duration;
    public String gpxFile;
}
