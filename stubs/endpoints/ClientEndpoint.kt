// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): the client-wide calls; the app makes none.
package endpoints

interface ClientEndpoint
