/*
 * Plays a frame-by-frame animation in an ImageView, using an array resource of drawable IDs.
 * FrameAnimation only holds the configuration. create builds a FrameAnimator that resolves the
 * IDs. On start, the animator posts a Runnable on a Handler that reschedules itself and decodes
 * each frame into one reused Bitmap through the BitmapFactory inBitmap option. If a decode fails,
 * every later frame is set by resource ID. stop clears the running flag; the Runnable sees this on
 * its next tick, stops rescheduling and calls the listener.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.support.annotation.ArrayRes
import android.widget.ImageView
import java.lang.ref.SoftReference

class FrameAnimation private constructor() {
    /**
     * The view is held through a SoftReference. If the view is collected, the next tick ends the
     * loop and reports completion.
     */
    class FrameAnimator(imageView: ImageView, private val mFrames: IntArray,
                        fps: Int, private val loop: Boolean) {
        private var listener: FrameListener? = null
        /**
         * Milliseconds between frames, using integer division: 30 fps gives 33 ms and 24 fps gives
         * 41 ms.
         */
        private val frameDelay: Int
        private val handler = Handler()
        private var running: Boolean = false
        /**
         * Set once the loop runs and cleared when it ends. start posts a new loop only while this
         * is false.
         */
        private var scheduled: Boolean = false
        private val viewRef: SoftReference<ImageView>

        private val decodeOptions = BitmapFactory.Options()
        private var bitmap: Bitmap? = null
        /**
         * Starts at -1 so that the first call to nextFrame returns index 0.
         */
        private var frameIndex = -1

        init {
            // The first frame is shown at once and must resolve to a BitmapDrawable, or the cast
            // below throws.
            val first = mFrames[0]
            imageView.setImageResource(first)
            this.viewRef = SoftReference(imageView)
            // fps must be positive; 0 throws ArithmeticException.
            this.frameDelay = 1000 / fps
            val drawable = imageView.drawable as BitmapDrawable
            val m = drawable.bitmap
            // A blank bitmap with the first frame's size and config becomes the decode target.
            // inMutable must be true for BitmapFactory to reuse it.
            bitmap = Bitmap.createBitmap(m.width, m.height, m.config!!)
            decodeOptions.inBitmap = bitmap
            decodeOptions.inMutable = true
            decodeOptions.inSampleSize = 1
        }

        /**
         * Advances the index and wraps it. With 3 frames and loop set, indexes go 0, 1, 2, 0.
         * Without loop, index 2 is returned again and stop is called, so the last frame is drawn
         * once more and the next tick ends the loop.
         */
        private fun nextFrame(): Int {
            frameIndex++
            if (frameIndex >= mFrames.size) {
                if (loop) {
                    frameIndex = 0
                } else {
                    frameIndex = mFrames.size - 1
                    stop()
                }
            }
            return mFrames[frameIndex]
        }

        /**
         * Synchronized with stop. If a loop is still queued after stop, start revives it instead
         * of posting another. stop has already freed the buffer, so frames are then set by
         * resource ID.
         */
        @Synchronized
        fun start() {
            running = true
            if (!scheduled) {
                handler.post(object : Runnable {
                    override fun run() {
                        val view = viewRef.get()
                        if (running && view != null) {
                            scheduled = true
                            // Reschedules before drawing. While the view is not shown the loop
                            // keeps ticking, but frames do not advance.
                            handler.postDelayed(this, frameDelay.toLong())
                            if (view.isShown) {
                                val next = nextFrame()
                                bitmap?.let {
                                    val result = try {
                                        // Decodes into the reused bitmap. If the result is null or
                                        // decoding throws, the frame is set by ID and the buffer
                                        // is recycled, so every later frame takes the resource
                                        // path.
                                        BitmapFactory.decodeResource(view.resources, next, decodeOptions)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        null
                                    }
                                    if (result != null) {
                                        view.setImageBitmap(result)
                                    } else {
                                        view.setImageResource(next)
                                        it.recycle()
                                        bitmap = null
                                    }
                                } ?: view.setImageResource(next)
                            }
                        } else {
                            // Reached after stop or once the view has been collected. Clearing the
                            // flag lets a later start post a new loop.
                            scheduled = false
                            listener?.onComplete()
                        }
                    }
                })
            }
        }

        /**
         * If the view is showing the shared bitmap, it is switched to the current frame's resource
         * before recycling, so the view does not keep the recycled bitmap.
         */
        @Synchronized
        fun stop() {
            running = false
            bitmap?.let {
                val view = viewRef.get()
                val shown = view?.drawable as? BitmapDrawable
                if (shown?.bitmap === it) {
                    view?.setImageResource(mFrames[frameIndex])
                }
                it.recycle()
                bitmap = null
            }
        }
    }

    interface FrameListener {

        fun onComplete()
    }

    @ArrayRes
    private var frameArrayRes: Int = 0
    /**
     * Unless configure is called, these defaults give 30 fps, no loop and resource 0.
     */
    private var fps: Int = 30
    private var loop: Boolean = false

    /**
     * Resolves each array entry to a drawable ID. An entry that is not a resource becomes 0.
     */
    private fun loadFrameIds(@ArrayRes frameArray: Int): IntArray {
        val array = AppContext.getResources()
                .obtainTypedArray(frameArray)
        val len = array.length()
        val ids = IntArray(array.length())
        for (i in 0 until len) {
            ids[i] = array.getResourceId(i, 0)
        }
        array.recycle()
        return ids
    }

    fun configure(
            @ArrayRes frameArrayRes: Int,
            fps: Int, loop: Boolean
    ) {
        this.frameArrayRes = frameArrayRes
        this.fps = fps
        this.loop = loop
    }

    /**
     * The frame IDs are read again on each call, so every animator gets its own array.
     */
    fun create(imageView: ImageView) = FrameAnimator(imageView,
            loadFrameIds(frameArrayRes), fps, loop)

    /**
     * The constructor is private, so Factory.create is the way to get a configured instance.
     */
    companion object Factory {
        fun create(
                @ArrayRes animRes: Int, fps: Int, loop: Boolean
        ): FrameAnimation = FrameAnimation().apply {
            this.configure(animRes, fps, loop)
        }
    }
}
