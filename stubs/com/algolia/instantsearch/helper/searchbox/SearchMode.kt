// Stand-in for Algolia InstantSearch Android (not served): search on every keystroke or only on submit.
package com.algolia.instantsearch.helper.searchbox

enum class SearchMode {
    AsYouType,
    OnSubmit
}
