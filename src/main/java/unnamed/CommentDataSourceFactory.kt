/*
 * Creates a fresh CommentDataSource each time Paging asks for one, such as after invalidate, and
 * publishes it through dataSourceLiveData. Observers switch to the newest source's state, and
 * refresh and retry act on its current value.
 */
package unnamed

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource
import com.renvozo.wide.framework.db.entity.comment.Comment
import java.util.concurrent.Executor

class CommentDataSourceFactory(private val model: CommentContract.CommentApi,
                               private val id: String,
                               private val commentType: Int,
                               private val retryExecutor: Executor)
    : DataSource.Factory<String, Comment>() {
    val dataSourceLiveData = MutableLiveData<CommentDataSource>()
    override fun create(): DataSource<String, Comment> {
        val dataSource = CommentDataSource(model, id, commentType, retryExecutor)
        dataSourceLiveData.postValue(dataSource)
        return dataSource
    }

}
