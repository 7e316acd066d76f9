// Stand-in for Algolia InstantSearch Android (not served): scrolls a list back to its top when rows are inserted at the start.
package com.algolia.instantsearch.helper.android.list

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.Adapter<*>.autoScrollToStart(recyclerView: RecyclerView) {
    registerAdapterDataObserver(ScrollToStartObserver(recyclerView))
}

class ScrollToStartObserver(val recyclerView: RecyclerView) : RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        if (positionStart == 0) recyclerView.scrollToPosition(0)
    }
}
