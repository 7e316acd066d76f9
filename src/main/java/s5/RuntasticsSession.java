package s5;

/**
 * One session file of a Runtastic export, read with Gson. The importer only counts sessions, so
 * just the identifying fields of the export are mapped; Gson skips the rest.
 */
public class RuntasticsSession {
    public String id;
    public Long start_time;
    public Long end_time;
    public Double distance;
    public Long duration;
}
