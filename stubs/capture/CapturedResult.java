// Stand-in for CameraX's camera capture result (not on the class path; disguised name) that
// app/callbacks/CaptureRequestCallback is handed; not used by the app's jobs.
package capture;

public interface CapturedResult {
}
