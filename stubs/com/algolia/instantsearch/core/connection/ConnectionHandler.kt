// Stand-in for Algolia InstantSearch Android (not served): connects the connections it is given and undoes them on clear().
package com.algolia.instantsearch.core.connection

class ConnectionHandler(vararg connections: Connection) {
    val connections: MutableList<Connection> = mutableListOf()

    init {
        connections.forEach { this += it }
    }

    operator fun plusAssign(connection: Connection) {
        connection.connect()
        connections += connection
    }

    fun clear() {
        connections.forEach { it.disconnect() }
        connections.clear()
    }
}
