package app.model2;

/**
 * One change listed in a release: its kind (type: "fixed", "changed" or "feature") and its text.
 */
public class ReleaseNote {
    public String type;
    public String note;
}
