// Stand-in for Algolia InstantSearch Android (not served): keeps the connected flag for a Connection.
package com.algolia.instantsearch.core.connection

abstract class ConnectionImpl : Connection {
    override var isConnected: Boolean = false
        protected set

    override fun connect() {
        isConnected = true
    }

    override fun disconnect() {
        isConnected = false
    }
}
