/*
 * Process-wide holder that creates each community API service from ApiManager on first access and
 * then reuses it. The helper itself is built only once, under a lock, when instance is first read.
 */
package unnamed

import kotlin.LazyThreadSafetyMode

class CommunityApiHelper private constructor() {

    val mAsideApi: AsideApi by lazy { ApiManager.instance.createService(AsideApi::class.java) }

    val mFeedApi: FeedApi by lazy { ApiManager.instance.createService(FeedApi::class.java) }

    val mCommentApi: CommentApi by lazy { ApiManager.instance.createService(CommentApi::class.java) }

    val mUserPageApi: UserPageApi by lazy { ApiManager.instance.createService(UserPageApi::class.java) }

    val mMessageApi: MessageApi by lazy { ApiManager.instance.createService(MessageApi::class.java) }

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CommunityApiHelper() }
    }
}
