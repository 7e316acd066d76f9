/*
 * Exposes a search client whose settings and keys all come from one RequestTransport: most getters
 * read the transport on each access, while the keys object is captured once at construction.
 * initIndex hands that same transport to every index object it creates. Indexes and client
 * therefore share configuration, headers and interceptors, and closing the client closes the
 * transport's client that those indexes also use.
 */
package algolia.wrapper

import com.algolia.search.model.APIKey
import com.algolia.search.model.ApplicationID
import com.algolia.search.model.IndexName
import common.NoValue
import endpointimpl.ClientEndpointImpl
import endpoints.ClientEndpoint
import functional.Action1
import httpsetup.ClientSetup
import httpsetup.EngineSetup
import networking.RequestTransport
import options.RequestSettings
import search.IndexApi
import search.SearchApi
import settings.ClientKeys
import settings.ClientSettings
import settings.Interceptor
import settings.RequestKind
import java.io.IOException

class AlgoliaSearchClient
    constructor(val transport: RequestTransport) : SearchApi, ClientEndpoint, ClientSettings, ClientKeys {

    // Built over the same transport as this client, so endpoint calls see the same settings and
    // connection.
    val delegate: ClientEndpoint = ClientEndpointImpl(transport)

    // Construction throws a NullPointerException when the transport has no keys. Because the
    // reference is stored once, applicationId and apiKey keep reading this object even if
    // transport.keys is later replaced.
    val config: ClientKeys = transport.keys!!

    override val applicationId: ApplicationID
        get() = config.applicationId

    override val apiKey: APIKey
        get() = config.apiKey

    override val configuration: EngineSetup
        get() = transport.configuration

    override val maxRetries: Int
        get() = transport.maxRetries

    override val serializerMap: Action1<ClientSetup<*>, NoValue>
        get() = transport.serializerMap


    override fun getRetryDelay(requestOptions: RequestSettings, type: RequestKind) : Long{
        return this.transport.getRetryDelay(requestOptions, type)
    }


    override val connectTimeout: Int
        get() = transport.connectTimeout

    override val interceptors: List<Interceptor>
        get() = transport.interceptors

    override val headers: Map<String, String>
        get() = transport.headers

    /**
     * Initialize a new index with an [indexName] to perform operations.
     */
    override fun initIndex(indexName: IndexName): IndexApi
    = SearchIndexImpl(transport, indexName);


    /**
     * Close used client.
     */
    @Throws(IOException::class)
    override fun close() = transport.client.close()
}
