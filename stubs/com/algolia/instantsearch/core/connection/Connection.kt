// Stand-in for Algolia InstantSearch Android (not served): a link between two components that can be made and undone.
package com.algolia.instantsearch.core.connection

interface Connection {
    val isConnected: Boolean

    fun connect()

    fun disconnect()
}
