// Stand-in for a disguised subscription interface (its library is not known) that
// reactive/internal/EmptyQueueSubscription implements: a subscription that can drain pending work.
package subscriptions;

public interface Subscription<T> extends org.reactivestreams.Subscription {
    void drainPending();
}
