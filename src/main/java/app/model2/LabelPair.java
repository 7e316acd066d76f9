/*
 * Two public string fields holding a key and its value; both start null.
 */
package app.model2;

public class LabelPair {
    public String key;
    public String value;
}
