// Stand-in for CameraX's config option names and priorities (not on the class path; disguised
// name).
package cameracore;

public final class Option {
    private Option() {
    }

    /** Earlier constants win over later ones when the same option is set twice. */
    public enum Priority {
        ALWAYS_OVERRIDE,
        REQUIRED,
        OPTIONAL
    }

    public static final class Key {
        public final String name;

        public Key(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
