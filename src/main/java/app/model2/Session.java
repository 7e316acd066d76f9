/*
 * Session record whose sessionId is a fresh random UUID string for each new instance.
 */
package app.model2;

import java.util.UUID;

public class Session {
    public String type;
    public String sessionId = UUID.randomUUID().toString();
    public long startTime;
    public String source;
    public boolean active;
}
