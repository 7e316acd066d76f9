package app.webview;

/**
 * Colours of the browser tab that opens a partner's sign-in page. A null colour leaves the
 * browser's own.
 */
public class ToolbarColorScheme {
    public Integer toolbarColor;
}
