/*
 * Picks the API base URL anew on each read from the configured host type: 1 and 2 select alternate
 * hosts, anything else the default.
 */
package unnamed

class ApiConfig {
    companion object {
        val baseUrl: String
            get() {
                return when (AppConfigure.instance.apiHostType) {
                    1 -> "http://preapi.service.example/"
                    2 -> "https://betaapi.service.example/"
                    else -> "https://api.service.example/"
                }
            }
    }
}
