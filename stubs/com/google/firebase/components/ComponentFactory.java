// Stand-in for firebase-components (Firebase is not served): makes one component from a container.
package com.google.firebase.components;

public interface ComponentFactory<T> {

    T create(ComponentContainer container);
}
