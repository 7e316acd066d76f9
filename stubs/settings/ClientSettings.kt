// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): how a client talks to the service.
package settings

import common.NoValue
import functional.Action1
import httpsetup.ClientSetup
import httpsetup.EngineSetup
import java.io.Closeable
import options.RequestSettings

interface ClientSettings : Closeable {
    val configuration: EngineSetup
    val maxRetries: Int
    val serializerMap: Action1<ClientSetup<*>, NoValue>
    val connectTimeout: Int
    val interceptors: List<Interceptor>
    val headers: Map<String, String>

    /** Milliseconds to wait before retrying a request of the given kind. */
    fun getRetryDelay(requestOptions: RequestSettings, type: RequestKind): Long
}
