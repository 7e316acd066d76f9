// Stand-in for Algolia InstantSearch Android (not served): keeps a search box view and its view model in step.
package com.algolia.instantsearch.core.searchbox

import com.algolia.instantsearch.core.connection.Connection
import com.algolia.instantsearch.core.connection.ConnectionImpl

fun SearchBoxViewModel.connectView(view: SearchBoxView): Connection = SearchBoxConnectionView(this, view)

internal class SearchBoxConnectionView(
    val viewModel: SearchBoxViewModel,
    val view: SearchBoxView
) : ConnectionImpl() {

    override fun connect() {
        super.connect()
        view.setText(viewModel.query.value)
        view.onQueryChanged = { viewModel.query.value = it }
        view.onQuerySubmitted = {
            viewModel.query.value = it
            viewModel.eventSubmit.send(it)
        }
    }

    override fun disconnect() {
        super.disconnect()
        view.onQueryChanged = null
        view.onQuerySubmitted = null
    }
}
