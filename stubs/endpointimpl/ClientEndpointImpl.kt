// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): the client-wide calls; the app makes none.
package endpointimpl

import endpoints.ClientEndpoint
import networking.RequestTransport

class ClientEndpointImpl(val transport: RequestTransport) : ClientEndpoint
