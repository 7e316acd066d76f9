/*
 * Three double components x, y and z in public mutable fields, each starting at zero.
 */
package app.model2;

public class Vector3 {
    public double x;
    public double y;
    public double z;
}
