// Stand-in for Firebase components' listener registrar (not served; disguised name).
package events;

public interface Registry {
    interface Registrar {
        void registerListener(Object target, Object listener);
    }
}
