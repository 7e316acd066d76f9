// Stand-in for a CameraX device quirk (not on the class path; disguised name).
package quirks;

public interface Quirk {
}
