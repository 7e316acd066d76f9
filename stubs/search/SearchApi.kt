// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): the search client.
package search

import com.algolia.search.model.IndexName

interface SearchApi {
    fun initIndex(indexName: IndexName): IndexApi
}
