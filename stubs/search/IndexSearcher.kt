// Stand-in for the Algolia InstantSearch client (not served; disguised name): a searcher bound to
// one index and holding the query it runs, the filter groups a filter state gave it, and the
// loading flag, last response and last error of its searches.
package search

import com.algolia.instantsearch.core.subscription.SubscriptionValue
import com.algolia.search.model.filter.FilterGroup
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.search.Query
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class IndexSearcher(@JvmField val index: IndexApi, @JvmField val query: Query = Query()) {

    @Volatile
    var filterGroups: Set<FilterGroup<*>> = emptySet()

    val isLoading = SubscriptionValue(false)
    val error = SubscriptionValue<Throwable?>(null)
    val response = SubscriptionValue<ResponseSearch>(null)

    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Runs the held query, with the filter groups, on the index. */
    suspend fun search(): ResponseSearch = index.searchWithFilters(query, filterGroups)

    /** Searches in the background and publishes loading, then the response or the error. */
    fun searchAsync(): Job = coroutineScope.launch {
        isLoading.value = true
        try {
            response.value = search()
        } catch (throwable: Throwable) {
            error.value = throwable
        } finally {
            isLoading.value = false
        }
    }
}
