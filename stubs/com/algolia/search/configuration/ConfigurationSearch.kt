// Stand-in for the Algolia Kotlin client (not on the class path): the settings of a search client.
// Searches go to the Firestore stand-in, so the hosts are only kept.
package com.algolia.search.configuration

import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID
import settings.ClientKeys

data class ConfigurationSearch(
    override val applicationId: ApplicationID,
    override val apiKey: APIKey,
    val writeTimeout: Long = 30000L,
    val readTimeout: Long = 5000L,
    val hosts: List<RetryableHost> = emptyList()
) : ClientKeys
