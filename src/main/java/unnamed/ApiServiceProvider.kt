/*
 * Function object returning the shared aside API, used as a lazy initializer.
 */
package unnamed

internal object ApiServiceProvider : () -> AsideApi {
    override fun invoke(): AsideApi {
        return CommunityApiHelper.instance.mAsideApi
    }
}
