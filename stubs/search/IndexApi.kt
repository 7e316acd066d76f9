// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): one index of the search service.
package search

import endpoints.IndexEndpoint

interface IndexApi : IndexEndpoint
