package unnamed

/**
 * TEMPORARY compile stand-in for the first-commit ApiManager (issue 5, apidb), which is not in this
 * branch's build: only the token that AccountHelper sets. Delete when the real one is built.
 */
class ApiManager private constructor() {
    var accessToken: String? = null
        private set

    fun setAccessToken(accessToken: String) {
        this.accessToken = accessToken
    }

    companion object {
        val instance: ApiManager by lazy { ApiManager() }
    }
}
