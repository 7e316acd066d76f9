/*
 * Declares an open class that adds nothing to the Marker type.
 */
package app.util

open class NoOpImpl : Marker
