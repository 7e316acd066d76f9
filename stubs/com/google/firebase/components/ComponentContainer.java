// Stand-in for firebase-components (Firebase is not served): what a component factory reads its
// dependencies from.
package com.google.firebase.components;

public interface ComponentContainer {
}
