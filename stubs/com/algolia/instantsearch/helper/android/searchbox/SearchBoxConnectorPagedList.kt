// Stand-in for Algolia InstantSearch Android (not served): a new query text (on every keystroke or on
// submit, as searchMode says) goes into the searcher's query and reloads the paged lists from page 0.
package com.algolia.instantsearch.helper.android.searchbox

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.algolia.instantsearch.core.connection.ConnectionImpl
import com.algolia.instantsearch.core.searchbox.SearchBoxViewModel
import com.algolia.instantsearch.core.searcher.Debouncer
import com.algolia.instantsearch.helper.searchbox.SearchMode
import search.IndexSearcher

class SearchBoxConnectorPagedList(
    val searcher: IndexSearcher,
    val pagedList: List<LiveData<out PagedList<out Any>>>,
    val viewModel: SearchBoxViewModel = SearchBoxViewModel(),
    val searchMode: SearchMode = SearchMode.AsYouType,
    val debouncer: Debouncer = Debouncer(100L)
) : ConnectionImpl() {

    private val searchAsYouType: (String?) -> Unit = { query ->
        searcher.query.query = query
        debouncer.debounce { invalidate() }
    }

    private val searchOnSubmit: (String?) -> Unit = { query ->
        searcher.query.query = query
        invalidate()
    }

    /** Each list's paging source is dropped, so its LiveData loads a new list for the new query. */
    private fun invalidate() {
        pagedList.forEach { it.value?.pagingSource?.invalidate() }
    }

    override fun connect() {
        super.connect()
        when (searchMode) {
            SearchMode.AsYouType -> viewModel.query.subscribe(searchAsYouType)
            SearchMode.OnSubmit -> viewModel.eventSubmit.subscribe(searchOnSubmit)
        }
    }

    override fun disconnect() {
        super.disconnect()
        viewModel.query.unsubscribe(searchAsYouType)
        viewModel.eventSubmit.unsubscribe(searchOnSubmit)
    }
}
