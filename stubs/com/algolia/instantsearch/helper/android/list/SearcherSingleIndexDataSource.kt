// Stand-in for Algolia InstantSearch Android (not served): pages of a searcher's hits as a Paging
// data source. Keys are hit offsets; each load sets the searcher's query page and size, runs the
// search, publishes loading, response or error on the searcher and hands on the transformed hits.
package com.algolia.instantsearch.helper.android.list

import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import com.algolia.search.model.response.ResponseSearch
import kotlinx.coroutines.runBlocking
import search.IndexSearcher

class SearcherSingleIndexDataSource<T : Any>(
    val searcher: IndexSearcher,
    val transformer: (ResponseSearch.Hit) -> T
) : PageKeyedDataSource<Int, T>() {

    class Factory<T : Any>(
        val searcher: IndexSearcher,
        val transformer: (ResponseSearch.Hit) -> T
    ) : DataSource.Factory<Int, T>() {

        override fun create(): DataSource<Int, T> = SearcherSingleIndexDataSource(searcher, transformer)
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, T>) {
        val response = load(0, params.requestedLoadSize) ?: return
        callback.onResult(response.hits.map(transformer), null, nextKey(0, response))
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, T>) {
        val response = load(params.key, params.requestedLoadSize) ?: return
        callback.onResult(response.hits.map(transformer), nextKey(params.key, response))
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, T>) = Unit

    private fun nextKey(offset: Int, response: ResponseSearch): Int? {
        val next = offset + response.hits.size
        return if (response.hits.isNotEmpty() && next < response.nbHits) next else null
    }

    /** The page holding the hits from offset on; null after an error, which the searcher publishes. */
    private fun load(offset: Int, size: Int): ResponseSearch? {
        val hitsPerPage = size.coerceAtLeast(1)
        searcher.query.hitsPerPage = hitsPerPage
        searcher.query.page = offset / hitsPerPage
        searcher.isLoading.value = true
        return try {
            val response = runBlocking { searcher.search() }
            searcher.response.value = response
            response
        } catch (throwable: Throwable) {
            searcher.error.value = throwable
            null
        } finally {
            searcher.isLoading.value = false
        }
    }
}
