/*
 * Supplies the thumbnail strip for a video section bar, with one item per unitFrameTime slice of
 * videoTimeLen. Each item shows the frame at its slice's time, loaded through Glide from a
 * VideoRenderModel. An item's width is fixed when its holder is created, based on its view type,
 * so the first, last and middle items can take different shares of the same total bar width.
 */
package unnamed

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide

import com.renvozo.wide.framework.component.glide.videorender.VideoRenderModel

class VideoFrameAdapter(
    mVideoPath: String,
    frameHeight: Int,
    mIVideoSectionShowFrameRecyclerBar: VideoBottomBar.IVideoBottomBar,
    timeScale: Float
) : RecyclerView.Adapter<VideoFrameAdapter.FrameViewHolder>() {

    companion object {
        const val TYPE_START = 1
        const val TYPE_END = 2
        const val TYPE_NORMAL = 3
    }

    /**
     * 视频路径
     */
    private val videoPath: String

    /**
     * 帧高度
     */
    private val frameHeight: Int
    private val sectionInfo: VideoBottomBar.IVideoBottomBar

    /**
     * 显示视频帧的时间缩放比例
     */
    private val timeScale: Float

    init {
        videoPath = mVideoPath
        this.frameHeight = frameHeight
        sectionInfo = mIVideoSectionShowFrameRecyclerBar
        this.timeScale = timeScale
    }

    override fun onBindViewHolder(holder: FrameViewHolder, i: Int) {
        bindFrame(holder, i)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): FrameViewHolder {
        return createFrameViewHolder(parent, i)
    }

    override fun getItemCount(): Int {
        return frameCount
    }

    fun createFrameViewHolder(parent: ViewGroup, i: Int): FrameViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.item_video_crop_section_videotool,
                parent, false
            )
        // Here i is the view type from getItemViewType, not a position, so getFrameWidth sees 1
        // for the first item, 2 for the last and 3 for all others.
        val frameWidth: Int = getFrameWidth(i)
        view.layoutParams = LinearLayout.LayoutParams(frameWidth, frameHeight)
        return FrameViewHolder(view)
    }

    fun bindFrame(holder: FrameViewHolder, i: Int) {
        // For i=3, unitFrameTime 1000 and timeScale 1.0, the frame time is 3000; the float product
        // is truncated by toLong.
        val frameTime = i.toFloat() * sectionInfo.unitFrameTime * timeScale
        val videoRenderModel = VideoRenderModel(videoPath, frameTime.toLong())
        val frameImage: ImageView = holder.frameImage
        val itemView: View = holder.itemView
        Glide.with(itemView.context)
            .load(videoRenderModel)
            .into(frameImage)
    }

    /**
     * A single item gets TYPE_START, because position 0 is checked before the last position.
     */
    override fun getItemViewType(i: Int): Int {
        val itemCount: Int = itemCount
        return if (i == 0) {
            TYPE_START
        } else if (i == itemCount - 1) {
            TYPE_END
        } else {
            TYPE_NORMAL
        }
    }

    /**
     * 获取帧数
     */
    private val frameCount: Int
        private get() {
            val videoTimeLen: Long = sectionInfo.videoTimeLen
            val unitFrameTime: Long = sectionInfo.unitFrameTime
            // Uses ceiling division: videoTimeLen 10500 with unitFrameTime 1000 gives 11 items,
            // and zero or negative inputs give an empty list.
            if (unitFrameTime <= 0 || videoTimeLen <= 0) {
                return 0
            }
            return if (videoTimeLen % unitFrameTime == 0L) {
                (videoTimeLen / unitFrameTime).toInt()
            } else (videoTimeLen / unitFrameTime + 1).toInt()
        }

    /**
     * 获取帧宽
     */
    private fun getFrameWidth(i: Int): Int {
        val barTimeWidth: Long = sectionInfo.barTimeWidth.toLong()
        val barTimeLen: Long = sectionInfo.barTimeLen
        val unitFrameTime: Long = sectionInfo.unitFrameTime
        val videoTimeLen: Long = sectionInfo.videoTimeLen
        // With barTimeWidth 600, barTimeLen 30000 and videoTimeLen 10500, totalWidth is 210 and
        // the remainder is 500. Each item is then 600*1000/30000 = 20 wide, and the last item gets
        // the leftover 210-20*10 = 10. With no remainder, the total is split evenly instead.
        val totalWidth: Int = (barTimeWidth * videoTimeLen / barTimeLen).toInt()
        val itemCount: Int = itemCount
        val remainder = videoTimeLen % unitFrameTime
        var unitWidth: Int = if (remainder == 0L) {
            totalWidth / itemCount
        } else {
            (barTimeWidth * unitFrameTime / barTimeLen).toInt()
        }
        return if (i == 1) {
            // A lone item for a video no longer than one slice takes the whole totalWidth; for
            // example, videoTimeLen 500 with unitFrameTime 1000 gives 10 instead of 20.
            if (itemCount == 1) {
                if (videoTimeLen <= unitFrameTime) {
                    unitWidth = totalWidth
                }
            }
            unitWidth
        } else if (i == 2) {
            if (remainder != 0L) {
                return totalWidth - unitWidth * (itemCount - 1)
            }
            unitWidth
        } else {
            unitWidth
        }
    }

    class FrameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val frameImage: ImageView = itemView.findViewById<ImageView>(R.id.videotool_video_crop_section_iv) as ImageView
    }
}
