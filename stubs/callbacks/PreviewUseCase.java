// Stand-in for CameraX's Preview use case type (not on the class path; disguised name) that
// app/callbacks/ActionRunnable compares use case classes with; not used by the app's jobs.
package callbacks;

public class PreviewUseCase {
}
