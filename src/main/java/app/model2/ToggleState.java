/*
 * A checked flag plus an int width and height, all public mutable fields.
 */
package app.model2;

public class ToggleState {
    public boolean checked;
    public int width;
    public int height;
}
