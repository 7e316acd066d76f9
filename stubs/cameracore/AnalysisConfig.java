// Stand-in for CameraX's image analysis config (not on the class path; disguised name).
package cameracore;

public class AnalysisConfig {
}
