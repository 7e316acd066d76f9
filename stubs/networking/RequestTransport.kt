// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): the connection settings. Searches go to the Firestore stand-in, so nothing is sent over
// the network.
package networking

import com.algolia.search.configuration.ConfigurationSearch
import common.NoValue
import functional.Action1
import httpsetup.ClientSetup
import httpsetup.EngineSetup
import java.io.Closeable
import options.RequestSettings
import settings.ClientKeys
import settings.Interceptor
import settings.RequestKind

class RequestTransport(
    val keys: ClientKeys?,
    val configuration: EngineSetup = EngineSetup(),
    val connectTimeout: Int = 5000,
    val maxRetries: Int = 3,
    val interceptors: List<Interceptor> = emptyList(),
    val headers: Map<String, String> = emptyMap()
) {
    /** A transport for a search client's settings; the read timeout bounds the connection. */
    constructor(configuration: ConfigurationSearch, credentials: ClientKeys?) :
        this(credentials, EngineSetup(), configuration.readTimeout.toInt())

    val serializerMap: Action1<ClientSetup<*>, NoValue> = Action1 { NoValue.INSTANCE }

    /** Marks the transport closed; later searches fail. */
    val client: Client = Client()

    /** Reads wait 2 s before a retry, writes 30 s, as the service's defaults. */
    fun getRetryDelay(requestOptions: RequestSettings, type: RequestKind): Long =
        if (type == RequestKind.Read) 2000L else 30000L

    class Client : Closeable {
        @Volatile
        var closed: Boolean = false
            private set

        override fun close() {
            closed = true
        }
    }
}
