// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): the application id and API key.
package settings

import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID

interface ClientKeys {
    val applicationId: ApplicationID
    val apiKey: APIKey
}
