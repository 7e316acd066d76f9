// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): searches the
// Firestore stand-in's public user documents (collection "usersPublic") instead of the service.
// The text matches names and e-mail addresses; facet filters keep or drop records; optional
// filters ("attribute:value<score=n>") rank matching records first.
package endpointimpl

import com.algolia.search.model.IndexName
import com.algolia.search.model.filter.Filter
import com.algolia.search.model.filter.FilterGroup
import com.algolia.search.model.response.ResponseSearch
import com.algolia.search.model.search.Query
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.QuerySnapshot
import endpoints.IndexEndpoint
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import networking.RequestTransport
import options.RequestSettings

class IndexEndpointImpl(val transport: RequestTransport, val indexName: IndexName) : IndexEndpoint {

    override suspend fun search(query: Query, requestOptions: RequestSettings?): ResponseSearch =
        searchWithFilters(query, emptySet(), requestOptions)

    /**
     * The request options are ignored here, while the Algolia client applies them to the HTTP
     * request.
     */
    override suspend fun searchWithFilters(
        query: Query,
        filterGroups: Set<FilterGroup<*>>,
        requestOptions: RequestSettings?
    ): ResponseSearch {
        if (transport.client.closed) throw IOException("The client is closed")
        val snapshot = awaitTask(FirebaseFirestore.getInstance().collection(COLLECTION).get())
        val text = query.query?.trim()?.lowercase().orEmpty()
        val scored = ArrayList<Pair<Int, Map<String, Any?>>>()
        for (document in snapshot.documents) {
            val record = record(document)
            if (text.isNotEmpty() && !matchesText(record, text)) continue
            if (!passesFilters(record, filterGroups)) continue
            scored.add(Pair(score(record, query.optionalFilters), record))
        }
        // Highest optional-filter score first, then by name.
        scored.sortWith(compareByDescending<Pair<Int, Map<String, Any?>>> { it.first }
            .thenBy { (it.second["displayName"] as? String)?.lowercase().orEmpty() })
        val hitsPerPage = query.hitsPerPage ?: DEFAULT_HITS_PER_PAGE
        val page = query.page ?: 0
        val pageHits = scored.drop(page * hitsPerPage).take(hitsPerPage)
            .map { ResponseSearch.Hit(toJson(it.second) as JsonObject) }
        val nbPages = if (scored.isEmpty()) 0 else (scored.size + hitsPerPage - 1) / hitsPerPage
        return ResponseSearch(pageHits, scored.size, page, nbPages, hitsPerPage, query.query ?: "")
    }

    private suspend fun awaitTask(task: Task<QuerySnapshot>): QuerySnapshot = suspendCoroutine { continuation ->
        task.addOnCompleteListener({ runnable -> runnable.run() }) { finished ->
            if (finished.isSuccessful) {
                continuation.resume(finished.result)
            } else {
                continuation.resumeWithException(finished.exception ?: IOException("Search failed"))
            }
        }
    }

    private fun record(document: DocumentSnapshot): Map<String, Any?> {
        val record = LinkedHashMap<String, Any?>()
        document.data?.let { record.putAll(it) }
        record["objectID"] = document.id
        return record
    }

    /**
     * A record matches when any String field whose key contains "name" or "email" contains the
     * text as a plain substring. Algolia instead ranks with typo tolerance over the index's
     * searchable attributes.
     */
    private fun matchesText(record: Map<String, Any?>, text: String): Boolean =
        record.any { (key, value) ->
            val name = key.lowercase()
            value is String && (name.contains("name") || name.contains("email")) &&
                value.lowercase().contains(text)
        }

    private fun passesFilters(record: Map<String, Any?>, filterGroups: Set<FilterGroup<*>>): Boolean {
        for (group in filterGroups) {
            val results = group.filters.map { passes(record, it) }
            if (results.isEmpty()) continue
            val passed = if (group.isAnd) results.all { it } else results.any { it }
            if (!passed) return false
        }
        return true
    }

    private fun passes(record: Map<String, Any?>, filter: Filter): Boolean {
        // Only facet filters are checked, by exact string equality (a stored Long 3 equals "3").
        // Numeric and tag filters count as passing in this stub, whereas Algolia applies them.
        val equal = when (filter) {
            is Filter.Facet -> record[filter.attribute.raw]?.toString() == filter.value
            else -> true
        }
        return if (filter.isNegated) !equal else equal
    }

    /** Sum of the scores of the optional filters ("attribute:value<score=n>") the record matches. */
    private fun score(record: Map<String, Any?>, optionalFilters: List<List<String>>?): Int {
        var total = 0
        for (group in optionalFilters.orEmpty()) {
            for (entry in group) {
                val match = OPTIONAL_FILTER.matchEntire(entry.trim()) ?: continue
                val (attribute, value, score) = match.destructured
                val field = record[attribute] ?: continue
                if (field.toString().equals(value, ignoreCase = true)) {
                    total += score.toIntOrNull() ?: 1
                }
            }
        }
        return total
    }

    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        else -> JsonPrimitive(value.toString())
    }

    private companion object {
        const val COLLECTION = "usersPublic"
        const val DEFAULT_HITS_PER_PAGE = 20
        val OPTIONAL_FILTER = Regex("([^:]+):(.*?)(?:<score=(\\d+)>)?")
    }
}
