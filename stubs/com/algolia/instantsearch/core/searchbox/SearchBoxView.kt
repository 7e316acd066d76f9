// Stand-in for Algolia InstantSearch Android (not served): a view holding the query text.
package com.algolia.instantsearch.core.searchbox

interface SearchBoxView {
    fun setText(text: String?, submitQuery: Boolean = false)

    var onQueryChanged: ((String?) -> Unit)?

    var onQuerySubmitted: ((String?) -> Unit)?
}
