/*
 * Binds one index name to a transport and answers both search calls by passing every argument
 * unchanged to an IndexEndpointImpl built from that pair.
 */
package algolia.wrapper

import com.algolia.search.model.IndexName
import com.algolia.search.model.filter.FilterGroup
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.search.Query
import endpointimpl.IndexEndpointImpl
import endpoints.IndexEndpoint
import networking.RequestTransport
import options.RequestSettings
import search.IndexApi

class SearchIndexImpl(transport: RequestTransport, indexName: IndexName) : IndexApi, IndexEndpoint {

    /**
     * Created once per instance, so each object serves exactly one index; another index needs a
     * new instance from initIndex.
     */
    val delegate: IndexEndpoint = IndexEndpointImpl(transport, indexName)

    /**
     * Runs a search with filter groups through the endpoint.
     */
    override suspend fun searchWithFilters(
      query: Query,
      filterGroups: Set<FilterGroup<*>>, requestOptions: RequestSettings?
  ): ResponseSearch = delegate.searchWithFilters(query, filterGroups, requestOptions)

    /**
     * Runs a search through the endpoint.
     */
    override suspend fun search(
      query: Query,
      requestOptions: RequestSettings?
  ): ResponseSearch = delegate.search(query, requestOptions)
}
