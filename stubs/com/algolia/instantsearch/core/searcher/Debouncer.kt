// Stand-in for Algolia InstantSearch Android (not served): runs only the last of the actions given within the delay.
package com.algolia.instantsearch.core.searcher

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class Debouncer(val debounceTimeInMillis: Long) {
    private var pending: ScheduledFuture<*>? = null

    @Synchronized
    fun debounce(action: () -> Unit) {
        pending?.cancel(false)
        pending = null
        if (debounceTimeInMillis <= 0L) {
            action()
        } else {
            pending = scheduler.schedule(action, debounceTimeInMillis, TimeUnit.MILLISECONDS)
        }
    }

    private companion object {
        val scheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "Debouncer").apply { isDaemon = true }
        }
    }
}
