// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): extra headers and URL parameters of one request.
package options;

import java.util.HashMap;
import java.util.Map;

public class RequestSettings {

    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, Object> urlParameters = new HashMap<>();

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getUrlParameters() {
        return urlParameters;
    }
}
