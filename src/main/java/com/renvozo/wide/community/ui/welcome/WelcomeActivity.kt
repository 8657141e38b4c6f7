/*
 * Runs a welcome screen in which a frame animation plays, an enter button grows in and then
 * pulses, and a tap on it shrinks the button and starts an intro video from the app assets. The
 * video's first frame cross-fades it over the entry controls. Progress reports then hide the skip
 * label and, near the end, let a touch on the video open the community module. Every animator goes
 * into one AnimatorRegistry, so onDestroy can release them together with the handler's pending
 * posts and the player. onCreate must build the player first, because onResume, onPause and
 * onDestroy use the lateinit player.
 */
package com.renvozo.wide.community.ui.welcome

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvozo.library.avplayer.render.TextureRenderView
import com.renvozo.wide.framework.moduleprotocal.ModuleCommunityInterface
import com.renvozo.wide.framework.widget.LetterSpacingTextView
import unnamed.AnimationListeners
import unnamed.AnimatorRegistry
import unnamed.AppConfigure
import unnamed.LogUtil
import unnamed.AvPlayer
import unnamed.FrameworkActivity
import unnamed.ModuleManager
import unnamed.R
import unnamed.UserAnimator
import unnamed.registerProviderAnimator

class WelcomeActivity : FrameworkActivity(), View.OnClickListener {


    /**
     * Built by setupPlayer during onCreate, and used afterwards by onResume, onPause, onDestroy
     * and startPlayer.
     */
    private lateinit var player: AvPlayer
    private lateinit var playerCallback: AvPlayer.EmptyPlayerListener
    /**
     * Taken from the description image's drawable on the first onResume and kept so onDestroy can
     * stop it; it stays null until then.
     */
    private var descAnimation: AnimationDrawable? = null


    /**
     * Set once progress reaches 93 or 100 percent; until then the touch listener on the video
     * ignores taps.
     */
    private var nearEnd = false
    /**
     * Makes the intro animation chain run only on the first onResume, not again each time the
     * activity comes back from the background.
     */
    private var animationStarted = false
    /**
     * Becomes true on the first tap of the enter button; later taps are ignored, and onResume
     * restarts the video only after this is set.
     */
    private var entered = false
    /**
     * Holds the elapsedRealtime at which the pulse animator was registered and serves as its key
     * in animationQueue; -1 means no pulse has been registered yet.
     */
    private var startTime: Long = -1
    /**
     * Every animator started here is registered in this registry, so releaseAll in onDestroy can
     * cancel them all.
     */
    private var animationQueue: AnimatorRegistry = AnimatorRegistry()
    /**
     * Runs the delayed intro steps on the main thread; onDestroy removes its pending callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by a 100 percent progress report so that onResume does not restart a video that has
     * already finished.
     */
    private var playbackEnded = false

    companion object {

        /**
         * 跳转到欢迎界面
         *
         * @param context 上下文
         */

        fun start(context: Context) {
            val intent = Intent(context, WelcomeActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome_community)
        // Returns false so the touch is never consumed, and acts only on ACTION_DOWN once nearEnd
        // is set; earlier touches on the video do nothing.
        findViewById<TextureRenderView>(R.id.trv_player_welcome_community)!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (nearEnd) {
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        goToCommunity()
                    }
                }
                return false
            }
        })
        // Must come after setContentView, because setupPlayer looks up the render view that the
        // player draws into.
        setupPlayer()

    }

    override fun onResume() {
        super.onResume()
        if (!animationStarted) {
            animationStarted = true
            // The cast assumes the image's drawable is an AnimationDrawable; any other drawable
            // throws ClassCastException here.
            descAnimation = (findViewById<ImageView>(R.id.iv_desc_welcome_community)!!).drawable as AnimationDrawable
            descAnimation!!.run {
                start()
            }

            // Timeline: at 2150 ms the shader view scales from 0 to 1 over 650 ms. At 2250 ms the
            // enter view scales over 900 ms, then its text fades in over 390 ms. The isDestroyed
            // checks skip any step that fires after the activity is gone.
            handler.postDelayed(
                {
                    if (!isDestroyed) {
                        UserAnimator.animate(findViewById<View>(R.id.view_enter_shader_welcome_community)!!)
                            .scale(0f, 1f).duration(650)
                            .run {
                                registerProviderAnimator(animationQueue)
                            }
                    }
                }, 2150
            )
            handler.postDelayed(
                {
                    if (!isDestroyed) {
                        UserAnimator.animate(findViewById<View>(R.id.view_enter_welcome_community)!!)
                            .scale(0f, 1f).duration(900)
                            .then(findViewById<TextView>(R.id.tv_enter_welcome_community)!!)
                            .duration(390)
                            .alpha(0f, 1f)
                            .setStartListener(object : AnimationListeners.StartListener {
                                override fun onAnimationStart() {
                                    LogUtil.debug("WelcomeActivity", "enter delay anim start.")
                                }
                            })
                            .setEndListener(object : AnimationListeners.AnimationEndListener {
                                // Turns the shader into an endless reverse pulse between 1 and
                                // 0.799 and registers it under startTime so onClick can find it.
                                // The click listener is attached only now, so the button cannot be
                                // tapped before it has finished appearing.
                                override fun onAnimationEnd() {
                                    LogUtil.debug("WelcomeActivity", "enter delay anim end. isDestroyed:$isDestroyed")
                                    if (!isDestroyed) {
                                        UserAnimator.animate(
                                            findViewById<View>(R.id.view_enter_shader_welcome_community)!!)
                                            .scale(1f, 0.799f).duration(650).repeatCount(ValueAnimator.INFINITE).repeatMode(ValueAnimator.REVERSE)
                                            .run {
                                                startTime = SystemClock.elapsedRealtime()
                                                registerProviderAnimator(animationQueue, startTime)
                                            }
                                        findViewById<View>(R.id.view_enter_welcome_community)!!.setOnClickListener(this@WelcomeActivity)
                                    }

                                }
                            })
                            .run {
                                registerProviderAnimator(animationQueue)
                            }
                    }

                }, 2250
            )

        }

        // Coming back from the background restarts the video only if the user has already entered
        // and playback has not reached 100 percent.
        if (entered && !playbackEnded) {
            player.start()
        }

    }

    override fun onPause() {
        super.onPause()
        // Pauses only a playing video, so it is safe before the enter tap, when the player was
        // built but never started.
        if (player.isPlaying) {
            player.pause()
        }
    }

    /**
     * Stops the frame animation, cancels every registered animator, drops pending delayed posts so
     * none touch destroyed views, and finally releases the player.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtil.debug("WelcomeActivity", "onDestroy called")
        descAnimation?.run { stop() }
        animationQueue.releaseAll()
        handler.removeCallbacksAndMessages(null)
        player.release()
    }

    override fun onClick(v: View?) {
        if (isFastClick()) {
            return
        }
        when (v!!.id) {
            R.id.view_enter_welcome_community -> {
                // Guards the shrink sequence, so taps made while it runs cannot start it again or
                // start the player twice.
                if (entered) {
                    return
                }
                entered = true
                // Looks up the pulse registered with startTime before the shrink begins. If the
                // pulse was never registered, startTime is still -1 and the lookup may yield null,
                // so nothing is stopped.
                animationQueue.findAnimator(startTime)?.release()
                // Shrinks the shader from its current scaleX, which sits anywhere between 0.799
                // and 1 mid-pulse, to 0.533, so there is no visible jump. In the same 650 ms the
                // button goes from 1 to 0.666 and the text fades out; the video starts only when
                // this ends.
                UserAnimator.animate(findViewById<View>(R.id.view_enter_shader_welcome_community)!!)
                    .scale(findViewById<View>(R.id.view_enter_shader_welcome_community)!!.scaleX, 0.533F)
                    .with(findViewById<View>(R.id.view_enter_welcome_community)!!)
                    .scale(1f, 0.666f)
                    .with(findViewById<TextView>(R.id.tv_enter_welcome_community)!!)
                    .alpha(1f, 0f)

                    .duration(650)
                    .setEndListener(object : AnimationListeners.AnimationEndListener {
                        override fun onAnimationEnd() {
                            startPlayer()
                        }
                    })
                    .run {
                        registerProviderAnimator(animationQueue)
                    }

            }
            // This listener is attached only at the end of showPlayer's cross-fade, so skip works
            // only once the video is showing.
            R.id.tv_skip_welcome_community -> {
                goToCommunity()
            }
        }
    }

    private fun setupPlayer() {
        playerCallback = object : AvPlayer.EmptyPlayerListener() {
            // Makes the skip label's fade-out run at most once, however many progress reports
            // reach 86 percent or more.
            private var skipHidden = false
            override fun onVideoFirstFrame() {
                LogUtil.debug("WelcomeActivity", "mPlayerCallback-> onVideoFirstFrame")
                showPlayer()
            }

            override fun onProgress(percent: Int, position: Long) {
                LogUtil.debug("WelcomeActivity", "mPlayerCallback-> onPlayProgressChanged $percent $position")
                // Checked first so a 100% report marks the end (and the near end, should the
                // reports have jumped past 93) and never re-runs the hide step. These branches are exclusive, so a single report can do at most
                // one step. If progress jumps from below 86 straight past 93, this report only
                // hides skip, and nearEnd is set on the next report.
                if (percent == 100) {
                    playbackEnded = true
                    nearEnd = true
                } else if (percent >= 86 && !skipHidden) {
                    skipHidden = true
                    hideSkipButton()
                } else if (percent >= 93 && !nearEnd) {
                    nearEnd = true
                }

            }

        }
        // Plays the asset video once without looping or autoplay, so it starts only through
        // startPlayer or onResume. Progress reporting must be on for onProgress to drive
        // skipHidden and nearEnd.
        player = AvPlayer.PlayerBuilder(application)
            .setSourcePath(AvPlayer.toAssetUri("welcome.mp4"))
            .setUseSystemPlayer(true)
            .setController(findViewById<TextureRenderView>(R.id.trv_player_welcome_community)!!)
            .setLooping(false)
            .setSpeed(1f)
            .setAutoPlay(false)
            .setProgressEnabled(true)
            .build()
        player.setListener(playerCallback)
    }

    /**
     * Marks the welcome as shown, hands navigation to the community module, then finishes so Back
     * does not return to this screen.
     */
    private fun goToCommunity() {
        AppConfigure.markWelcomeShown()
        ModuleManager.getInstance().get(ModuleCommunityInterface::class.java).gotoCommunity(this)
        finish()
    }

    private fun startPlayer() {

        // If the shrink ends while the activity is paused, playback is left to onResume, which
        // starts it because entered is true by then.
        if (isPaused) {

        } else {
            player.start()
        }

    }

    private fun hideSkipButton() {
        // Posts to the main thread because it is called from a player callback; the skip label
        // fades from 1 to 0 over 390 ms and is then set to GONE.
        runOnUiThread {
            UserAnimator.animate(findViewById<LetterSpacingTextView>(R.id.tv_skip_welcome_community)!!)
                .alpha(1f, 0f)
                .setEndListener(object : AnimationListeners.AnimationEndListener {
                    override fun onAnimationEnd() {
                        findViewById<LetterSpacingTextView>(R.id.tv_skip_welcome_community)!!.visibility = View.GONE
                    }
                })
                .instant().duration(390)
                .run {
                    registerProviderAnimator(animationQueue)
                }
        }
    }

    private fun showPlayer() {
        runOnUiThread {
            // Cross-fades over 390 ms: the entry layout and description image fade out while the
            // video and skip label fade in. At the end the first two are set to GONE and the skip
            // label becomes clickable.
            UserAnimator.animate(
                findViewById<RelativeLayout>(R.id.rl_enter_welcome_community)!!,
                findViewById<ImageView>(R.id.iv_desc_welcome_community)!!)
                .alpha(1f, 0f)
                .with(
                    findViewById<TextureRenderView>(R.id.trv_player_welcome_community)!!,
                    findViewById<LetterSpacingTextView>(R.id.tv_skip_welcome_community)!!)
                .alpha(0f, 1f)
                .setEndListener(object : AnimationListeners.AnimationEndListener {
                    override fun onAnimationEnd() {
                        findViewById<RelativeLayout>(R.id.rl_enter_welcome_community)!!.visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_desc_welcome_community)!!.visibility = View.GONE
                        findViewById<LetterSpacingTextView>(R.id.tv_skip_welcome_community)!!.setOnClickListener(this@WelcomeActivity)
                    }
                })
                .instant().duration(390)
                .run {
                    registerProviderAnimator(animationQueue)
                }
        }
    }

}
