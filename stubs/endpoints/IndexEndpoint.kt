// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): the search calls on one index.
package endpoints

import com.algolia.search.model.filter.FilterGroup
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.search.Query
import options.RequestSettings

interface IndexEndpoint {
    suspend fun search(query: Query = Query(), requestOptions: RequestSettings? = null): ResponseSearch

    suspend fun searchWithFilters(
        query: Query = Query(),
        filterGroups: Set<FilterGroup<*>>,
        requestOptions: RequestSettings? = null
    ): ResponseSearch
}
