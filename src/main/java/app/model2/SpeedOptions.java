package app.model2;

/**
 * Advanced options of speed sessions, passed between the plan generator screens as JSON. The
 * speed options screen offers no settings yet, so there are none.
 */
public class SpeedOptions {
}
