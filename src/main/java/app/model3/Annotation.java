package app.model3;

/**
 * A text label attached to a session or a lap.
 */
public class Annotation {
    public Annotation(Label label) {
    }

    /**
     * Mutable holder for a label's text and unit.
     */
    public static class Label {
        public String text;
        public String unit;
    }
}
