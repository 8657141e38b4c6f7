package unnamed

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource
import com.renvozo.wide.framework.db.entity.message.WiderMessage
import java.util.concurrent.Executor

/**
 * Builds a new `MessageDataSource` each time the paging library asks, for the first load and after
 * each invalidation. It also publishes that source so callers can reach its status streams and
 * retry.
 */
class MessageDataSourceFactory(
    private val model: MessageContract.Model,
    private val useCache: Boolean,
    private val retryExecutor: Executor
    ) : DataSource.Factory<String, WiderMessage>() {

    /**
     * Holds the most recently created source, posted asynchronously from `create`.
     */
    val sourceLiveData = MutableLiveData<MessageDataSource>()

    override fun create(): DataSource<String, WiderMessage> {
        val source = MessageDataSource(model, useCache, retryExecutor)
        sourceLiveData.postValue(source)
        return source
    }

}
