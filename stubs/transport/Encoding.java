// Stand-in for a payload encoding of Firebase's data transport (not served; disguised name).
package transport;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }
}
