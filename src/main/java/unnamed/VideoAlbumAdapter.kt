/*
 * Shows videos in a grid of square cells and reports taps by adapter position. setItems replaces
 * the whole list and redraws every cell. Each holder sizes its cell to the screen width divided by
 * SPAN_COUNT when it is created, and data binding fills the cell from its VideoEntity. A listener
 * must be set through setItemClickListener before any tap, because the delegated field throws when
 * it is read while unset.
 */
package unnamed

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

import com.renvozo.wide.framework.component.video.VideoEntity

import kotlin.properties.Delegates

class VideoAlbumAdapter : RecyclerView.Adapter<VideoAlbumAdapter.ItemViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(AppContext.getApplication())
    /**
     * Integer division drops the remainder; for example 1080 / 6 gives 180 pixels per cell.
     */
    private val itemWidth = DeviceUtils.screenWidth() / SPAN_COUNT
    private var items: List<VideoEntity>? = null

    private var mItemListener: VideoAlbumAdapter.ItemClickLister by Delegates.notNull()

    companion object {
        val SPAN_COUNT = 6

        @JvmStatic
        fun loadImage(view: ImageView, imageUrl: String) {
            // JvmStatic makes this callable as a static method from Java.
            Glide.with(view.context).load(imageUrl).into(view)
        }
    }

    fun setItems(items: List<VideoEntity>?) {
        this.items = items
        notifyDataSetChanged()
    }

    fun getItem(position: Int): VideoEntity? {
        // Returns null when no list is set; a position outside the list throws.
        return items?.get(position)
    }

    fun setItemClickListener(listener: VideoAlbumAdapter.ItemClickLister) {
        this.mItemListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoAlbumAdapter.ItemViewHolder {
        val view = inflater.inflate(R.layout.item_videoalbum_videotool, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: VideoAlbumAdapter.ItemViewHolder, position: Int) {
        val videoEntity = getItem(position)
        // The tag is set before the null check, so every cell carries its position even without
        // data.
        holder.itemView.tag = position

        videoEntity ?: return
        holder.bindVideo(videoEntity)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            itemView.layoutParams.width = itemWidth
            itemView.layoutParams.height = itemWidth
            itemView.setOnClickListener(this)
        }

        /**
         * The non-null assertion fails if the item layout is not a data binding layout.
         */
        private val binding = DataBindingUtil.bind<VideoItemBinding>(itemView)!!

        fun bindVideo(video: VideoEntity) = binding.setVideoEntity(video)

        override fun onClick(view: View?) {
            // layoutPosition is the position in the current layout, which can differ from the
            // adapter position while updates are pending.
            mItemListener.onItemClick(layoutPosition)
        }
    }

    interface ItemClickLister {
        fun onItemClick(position: Int)
    }

}
