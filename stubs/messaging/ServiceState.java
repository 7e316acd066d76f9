// Stand-in for an FCM internal (the service start lock) named by merged callback code.
package messaging;

public final class ServiceState {

    public static final Object lock = new Object();

    private ServiceState() {
    }
}
