package url

/**
 * Protocol that is used in URL.
 *
 * @property name protocol name in lower case.
 * @property defaultPort default network port for given protocol.
 */
class URLProtocol(val name: String, val defaultPort: Int) {

    init {
        // Throws IllegalArgumentException for "HTTP". Digits and symbols pass, since lower-casing
        // leaves them unchanged.
        require(name.all { Character.toLowerCase(it) == it }) { "All characters should be lower case" }
    }

    public override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is URLProtocol) {
            return false
        }

        if (name != other.name) return false
        if (defaultPort != other.defaultPort) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same two fields as `equals`. For "http"/80 this is "http".hashCode() * 31 + 80.
        return name.hashCode() * 31 + defaultPort.hashCode()
    }

    public override fun toString(): String = "URLProtocol(name=$name, defaultPort=$defaultPort)"

    companion object {

        /**
         * The [URLProtocol] for HTTP.
         */
        val HTTP = URLProtocol("http", 80)

        /**
         * The [URLProtocol] for HTTPS.
         */
        val HTTPS = URLProtocol("https", 443)

        /**
         * Keys are lower-case names, so callers must lower-case before lookup. With a repeated
         * name, the last entry wins.
         */
        val byName: Map<String, URLProtocol> = listOf(
            HTTP,
            HTTPS,
            URLProtocol("ws", 80),
            URLProtocol("wss", 443),
            URLProtocol("socks", 1080)
        ).associateBy { it.name }
    }
}
