/*
 * Two int offsets in public mutable fields, both starting at zero.
 */
package app.model2;

public class IntPair {
    public int offsetX = 0;
    public int offsetY = 0;
}
