// Stand-in for Algolia InstantSearch Android (not served): an event stream without a stored value.
package com.algolia.instantsearch.core.subscription;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class SubscriptionEvent<T> {

    private final List<Function1<? super T, Unit>> subscriptions = new CopyOnWriteArrayList<>();

    public void send(T event) {
        for (Function1<? super T, Unit> subscription : subscriptions) {
            subscription.invoke(event);
        }
    }

    public void subscribe(Function1<? super T, Unit> subscription) {
        subscriptions.add(subscription);
    }

    public void unsubscribe(Function1<? super T, Unit> subscription) {
        subscriptions.remove(subscription);
    }
}
