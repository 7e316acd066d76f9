// Stand-in for the Algolia Kotlin client (not on the class path): one host of the service and the kind of calls it takes (null: both).
package com.algolia.search.configuration

import settings.RequestKind

data class RetryableHost(val url: String, val callType: RequestKind? = null)
