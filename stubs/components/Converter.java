// Stand-in for Firebase components' library-version extractor (not served; disguised name).
package components;

public interface Converter {
    interface Step {
        String deviceType(Object context);
    }
}
