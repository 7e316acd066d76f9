// Stand-in for the upload worker of Firebase's data transport (not served; disguised name): no
// events are sent.
package upload;

public class Uploader {
    public static class Worker {
        public void flush() {
        }
    }

    public final Worker worker = new Worker();
}
