/*
 * Shows color filters in a RecyclerView as an endless loop. While data exists it reports
 * Integer.MAX_VALUE items and maps every position back into the list with a modulo. Selection is
 * stored as a filter id, not a position, so every wrapped copy of the chosen filter is highlighted
 * together. Clicks read the holder's position at click time and hand it, with the filter, to the
 * registered listener.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvozo.wide.videotool.component.filter.data.entity.ColorFilterEntity

class FilterAdapter : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {
    private var items: ArrayList<ColorFilterEntity> = arrayListOf()
    /**
     * Starts at -1, so no filter is highlighted until selectItem runs, unless a filter's id is -1.
     */
    private var selectedId: Int = -1
    private var listener: OnItemClickListener? = null


    /**
     * Maps any adapter position into the data: with 5 items, position 12 becomes 2. An empty list
     * would divide by zero, which getItemCount avoids by reporting 0.
     */
    fun transformIndex(index: Int): Int {
        return index % items.size
    }

    fun getItem(index: Int): ColorFilterEntity {
        val i = transformIndex(index)
        return items[i]
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen, and
     * null just clears it. With refresh false, the caller must notify the adapter itself.
     */
    fun setItems(items: ArrayList<ColorFilterEntity>?, refresh: Boolean) {
        this.items.clear()
        items?.let {
            this.items.addAll(it)
        }

        if (refresh) {
            notifyDataSetChanged()
        }
    }

    /**
     * Redraws every row, because any visible copy of the old or new filter may change its
     * highlight.
     */
    fun selectItem(position: Int) {
        selectedId = getItem(position).id
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val nameView = holder.nameView
        val item = getItem(position)
        nameView.text = item.nameCN
        // The selected state is what marks the chosen filter in the item view.
        nameView.isSelected = item.id == selectedId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_videotool, parent, false)
        val holder = FilterViewHolder(view)
        // One listener is attached per created holder. It reads the position when the click
        // happens, so a recycled holder reports its current item.
        view.setOnClickListener{
            val adapterPosition = holder.adapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = getItem(adapterPosition)
            listener?.onItemClick(adapterPosition, item)
        }
        return holder
    }

    fun setOnItemClickListener(cb: OnItemClickListener) {
        this.listener = cb
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: ColorFilterEntity)
    }

    override fun getItemCount(): Int {
        // positions wrap around the data, so an empty list must show nothing
        if (items.isEmpty()) {
            return 0
        }
        return Integer.MAX_VALUE
    }

    /**
     * Finds the name view once per holder; the `!!` throws if the item layout lacks that id.
     */
    class FilterViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val nameView: TextView

        init {
            nameView = v.findViewById<TextView>(R.id.tv_filter_name_videotool)!!
        }
    }

    companion object
}
