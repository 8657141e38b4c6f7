/*
 * Row holder that inflates a layout, caches child views by id and offers chained setters for text
 * and visibility.
 */
package unnamed

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class ChatViewHolder(private val convertView: View) : RecyclerView.ViewHolder(convertView) {
    private val viewCache = SparseArray<View>()


    /**
     * The first lookup of an id searches the view tree and stores the result, and later calls read
     * the SparseArray instead. The cast is unchecked, so T must match the real view and the id
     * must exist in the layout.
     */
    fun <T : View> findView(id: Int): T {
        var view: View? = viewCache.get(id)
        if (view == null) {
            view = convertView.findViewById(id)
            viewCache.put(id, view)
        }
        return view as T
    }

    /**
     * Returns this so that calls can be chained.
     */
    fun setText(id: Int, text: String): ChatViewHolder {
        val view = findView<TextView>(id)
        view.setText(text)
        return this
    }
    fun setVisibility(id: Int, visibility: Int): ChatViewHolder {
        val view = findView<View>(id)
        view.setVisibility(visibility)
        return this
    }

    companion object Factory {
        fun create(context: Context, parent: ViewGroup, layoutId: Int): ChatViewHolder {
            // attachToRoot is false because parent only supplies layout params and RecyclerView
            // attaches the row itself.
            val convertView = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return ChatViewHolder(convertView)
        }
    }
}
