// Stand-in for Algolia InstantSearch Android (not served): a value that tells its subscribers each time it is set.
package com.algolia.instantsearch.core.subscription;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SubscriptionValue<T> {

    private final List<Function1<? super T, Unit>> subscriptions = new CopyOnWriteArrayList<>();
    private volatile T value;

    public SubscriptionValue(T initialValue) {
        this.value = initialValue;
    }

    public T getValue() {
        return value;
    }

    /** Stores the value and hands it to every subscriber, also when it equals the previous one. */
    public void setValue(T value) {
        this.value = value;
        for (Function1<? super T, Unit> subscription : subscriptions) {
            subscription.invoke(value);
        }
    }

    public void subscribe(Function1<? super T, Unit> subscription) {
        subscriptions.add(subscription);
    }

    /** Subscribes and at once hands over the current value. */
    public void subscribePast(Function1<? super T, Unit> subscription) {
        subscriptions.add(subscription);
        subscription.invoke(value);
    }

    public void unsubscribe(Function1<? super T, Unit> subscription) {
        subscriptions.remove(subscription);
    }

    public void unsubscribeAll() {
        subscriptions.clear();
    }
}
