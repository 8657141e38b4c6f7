/*
 * Draws a looping loading spinner of six coloured arcs, two each in pink, purple and blue, that
 * chase round one oval from the top. Each arc spans a tail angle and a head angle. Per-arc
 * ValueAnimators sweep the head and then, after a short gap, the tail from -90 to 270 degrees,
 * writing the angle fields that onDraw reads. One AnimatorSet staggers the three colours and
 * starts each second arc when the first one's head finishes. A listener resets all angles and
 * replays the set when it ends, while start() and stop() toggle the running flag that keeps onDraw
 * requesting frames.
 */
package com.renvozo.library.account.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import unnamed.DeviceUtils;

@SuppressWarnings("all")
public class AccountSdkLoadingView extends View {
    /**
     * Angle pairs in degrees for the six arcs: each ...TailStart is where its arc begins and the
     * matching ...HeadEnd its far end, with the suffix 2 marking the second arc of a colour.
     */
    private float blueTailStart, blueHeadEnd;
    private float pinkTailStart2, pinkHeadEnd2;
    private float purpleHeadEnd, purpleHeadEnd2, purpleTailStart, purpleTailStart2;
    private float pinkTailStart, pinkHeadEnd;
    private float blueTailStart2, blueHeadEnd2;
    private Paint pinkPaint, purplePaint, bluePaint;
    /**
     * For each arc, the head animator moves the head angle and the tail animator moves the tail
     * angle; the mid animator writes nothing and only times the gap before the tail starts.
     */
    private ValueAnimator blueMidAnim, blueHeadAnim, blueTailAnim, pinkHeadAnim, pinkMidAnim, pinkTailAnim, purpleHeadAnim, purpleMidAnim, purpleTailAnim;
    private ValueAnimator pinkHeadAnim2;
    private ValueAnimator pinkMidAnim2;
    private ValueAnimator pinkTailAnim2;
    private ValueAnimator purpleHeadAnim2;
    private ValueAnimator purpleMidAnim2;
    private ValueAnimator purpleTailAnim2;
    private ValueAnimator blueHeadAnim2;
    private ValueAnimator blueMidAnim2;
    private ValueAnimator blueTailAnim2;
    /**
     * Timers of 40 and 80 ms that draw nothing; they serve as anchors so purple and pink start
     * that long after blue.
     */
    private ValueAnimator stepAnimA, stepAnimB;
    private AnimatorSet sequence;
    private AnimatorListenerAdapter loopListener;
    /**
     * Oval the arcs are drawn on, all zero until onSizeChanged sets it.
     */
    private RectF bounds = new RectF();
    /**
     * True between start() and stop(); while true onDraw keeps invalidating itself, which is what
     * repaints each frame, since no update listener calls invalidate.
     */
    private boolean running = false;
    /**
     * Gap in pixels between the view edge and the oval; setup overwrites the 12 before anything
     * reads it.
     */
    private int inset = 12;

    public AccountSdkLoadingView(Context context) {
        super(context);
        setup(context);
    }

    public AccountSdkLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public AccountSdkLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    /**
     * The init calls must run before the timeline is wired, because play(), with() and after()
     * take the animator fields they fill.
     */
    private void setup(Context context) {
        // The stroke is centred on the oval's edge, so half of its 12-pixel width lies outside
        // bounds; this inset leaves room for that half inside the view.
        inset = DeviceUtils.dpToPx(context, 4.0F);
        resetAngles();
        initBlueRing();
        initBlueRing2();
        initPurpleRing();
        initPurpleRing2();
        initPinkRing();
        initPinkRing2();
        stepAnimA = new ValueAnimator();
        stepAnimA.setFloatValues(0, 1f);
        stepAnimA.setDuration(40);

        stepAnimB = new ValueAnimator();
        stepAnimB.setFloatValues(0, 1f);
        stepAnimB.setDuration(80);

        sequence = new AnimatorSet();
        sequence.setStartDelay(320);
        // Timeline in ms after the 320 ms start delay: blue head, blue mid and both step timers
        // all start at 0.
        sequence.play(blueHeadAnim)
                .with(blueMidAnim)
                .with(stepAnimA)
                .with(stepAnimB);
        // Blue tail starts at 120, when blue mid ends, and its 440 ms run ends at 560, so the arc
        // grows while the head leads and closes once both reach 270.
        sequence.play(blueTailAnim).after(blueMidAnim);

        // Purple head starts at 40 after stepAnimA, and purple tail at 160.
        sequence.play(purpleHeadAnim).with(purpleMidAnim).after(stepAnimA);
        sequence.play(purpleTailAnim).after(purpleMidAnim);

        // Pink head starts at 80 after stepB, and pink tail at 200.
        sequence.play(pinkHeadAnim).with(pinkMidAnim).after(stepAnimB);
        sequence.play(pinkTailAnim).after(pinkMidAnim);

        // Second blue arc starts at 400, when the first blue head reaches 270; its 160 ms mid puts
        // blueTailAnim2 at 560, ending at 1000.
        sequence.play(blueHeadAnim2).with(blueMidAnim2).after(blueHeadAnim);
        sequence.play(blueTailAnim2).after(blueMidAnim2);

        // Second purple starts at 440, its tail at 560, ending at 1040.
        sequence.play(purpleHeadAnim2).with(purpleMidAnim2).after(purpleHeadAnim);
        sequence.play(purpleTailAnim2).after(purpleMidAnim2);

        // Second pink starts at 480, its tail at 600, ending at 1080, later than any other
        // animator, so one pass takes 1080 ms plus the delay.
        sequence.play(pinkHeadAnim2).with(pinkMidAnim2).after(pinkHeadAnim);
        sequence.play(pinkTailAnim2).after(pinkMidAnim2);
        // Replays forever: when the set ends, every angle is reset and the set restarts, which
        // applies the 320 ms delay again, so each pass begins with all sweeps at zero.
        loopListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetAngles();
                sequence.start();
            }
        };
        // start() removes and re-adds this listener and stop() strips it, so it is attached at
        // most once.
        sequence.addListener(loopListener);
    }

    /**
     * 重置圆环状态
     */
    private void resetAngles() {
        // -90 is 12 o'clock in Canvas angles, which run clockwise from 3 o'clock; with head equal
        // to tail every sweep is zero. 270 is the same point, where each pass leaves the arcs.
        blueTailStart = blueHeadEnd = -90;
        pinkTailStart2 = pinkHeadEnd2 = -90;
        purpleHeadEnd = purpleHeadEnd2 = purpleTailStart = purpleTailStart2 = -90;
        pinkTailStart = pinkHeadEnd = -90;
        blueTailStart2 = blueHeadEnd2 = -90;
    }

    /**
     * 初始化粉色圆环
     */
    private void initPinkRing() {
        // Round caps on a 12-pixel stroke give the arc rounded ends.
        pinkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinkPaint.setStrokeCap(Paint.Cap.ROUND);
        pinkPaint.setColor(Color.parseColor("#F84990"));
        pinkPaint.setStrokeWidth(12);
        pinkPaint.setStyle(Paint.Style.STROKE);

        // The head runs a full turn, -90 to 270, in 400 ms with ease-in-out; both end values are
        // Float objects, so the cast in the listener holds.
        pinkHeadAnim = new ValueAnimator();
        pinkHeadAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkHeadAnim.setDuration(400);
        pinkHeadAnim.setObjectValues(-90f, 270f);
        pinkHeadAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkHeadEnd = (Float) animation.getAnimatedValue();
            }
        });

        // No listener; only its 120 ms length matters, since the set starts the tail when it ends.
        pinkMidAnim = new ValueAnimator();
        pinkMidAnim.setFloatValues(0, 1f);
        pinkMidAnim.setDuration(120);

        // The tail takes the same path 80 ms slower than the head, so the tail-to-head sweep
        // widens while both move and shrinks to zero once both reach 270.
        pinkTailAnim = new ValueAnimator();
        pinkTailAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkTailAnim.setDuration(480);
        pinkTailAnim.setObjectValues(-90f, 270f);
        pinkTailAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkTailStart = (Float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * 初始化粉色圆环2
     */
    private void initPinkRing2() {

        // Shares pinkPaint and the same timings as the first pink arc; only the fields written
        // differ.
        pinkHeadAnim2 = new ValueAnimator();
        pinkHeadAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkHeadAnim2.setDuration(400);
        pinkHeadAnim2.setObjectValues(-90f, 270f);
        pinkHeadAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkHeadEnd2 = (Float) animation.getAnimatedValue();
            }
        });

        pinkMidAnim2 = new ValueAnimator();
        pinkMidAnim2.setFloatValues(0, 1f);
        pinkMidAnim2.setDuration(120);

        pinkTailAnim2 = new ValueAnimator();
        pinkTailAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
        pinkTailAnim2.setDuration(480);
        pinkTailAnim2.setObjectValues(-90f, 270f);
        pinkTailAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pinkTailStart2 = (Float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * 初始化紫色圆环
     */
    private void initPurpleRing() {
        // Same stroke and timings as the pink arc, in purple.
        purplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        purplePaint.setStrokeCap(Paint.Cap.ROUND);
        purplePaint.setColor(Color.parseColor("#784FFF"));
        purplePaint.setStrokeWidth(12);
        purplePaint.setStyle(Paint.Style.STROKE);

        purpleHeadAnim = new ValueAnimator();
        purpleHeadAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleHeadAnim.setDuration(400);
        purpleHeadAnim.setObjectValues(-90f, 270f);
        purpleHeadAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleHeadEnd = (Float) animation.getAnimatedValue();
            }
        });

        purpleMidAnim = new ValueAnimator();
        purpleMidAnim.setFloatValues(0, 1f);
        purpleMidAnim.setDuration(120);

        purpleTailAnim = new ValueAnimator();
        purpleTailAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleTailAnim.setDuration(480);
        purpleTailAnim.setObjectValues(-90f, 270f);
        purpleTailAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleTailStart = (Float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * 初始化紫色圆环2
     */
    private void initPurpleRing2() {

        // Second purple arc, sharing purplePaint and the first purple arc's timings.
        purpleHeadAnim2 = new ValueAnimator();
        purpleHeadAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleHeadAnim2.setDuration(400);
        purpleHeadAnim2.setObjectValues(-90f, 270f);
        purpleHeadAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleHeadEnd2 = (Float) animation.getAnimatedValue();
            }
        });

        purpleMidAnim2 = new ValueAnimator();
        purpleMidAnim2.setFloatValues(0, 1f);
        purpleMidAnim2.setDuration(120);

        purpleTailAnim2 = new ValueAnimator();
        purpleTailAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
        purpleTailAnim2.setDuration(480);
        purpleTailAnim2.setObjectValues(-90f, 270f);
        purpleTailAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                purpleTailStart2 = (Float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * 初始化蓝色圆环
     */
    private void initBlueRing() {
        // Same stroke as the other colours, in blue.
        bluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bluePaint.setStrokeCap(Paint.Cap.ROUND);
        bluePaint.setColor(Color.parseColor("#02C0F7"));
        bluePaint.setStrokeWidth(12);
        bluePaint.setStyle(Paint.Style.STROKE);

        blueHeadAnim = new ValueAnimator();
        blueHeadAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        blueHeadAnim.setDuration(400);
        blueHeadAnim.setObjectValues(-90f, 270f);
        blueHeadAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blueHeadEnd = (Float) animation.getAnimatedValue();
            }
        });

        blueMidAnim = new ValueAnimator();
        blueMidAnim.setFloatValues(0, 1f);
        blueMidAnim.setDuration(120);

        // The blue tail runs 440 ms, 40 ms shorter than the pink and purple tails.
        blueTailAnim = new ValueAnimator();
        blueTailAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        blueTailAnim.setDuration(440);
        blueTailAnim.setObjectValues(-90f, 270f);
        blueTailAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blueTailStart = (Float) animation.getAnimatedValue();
            }
        });
    }

    /**
     * 初始化蓝色圆环2
     */
    private void initBlueRing2() {

        // Second blue arc, sharing bluePaint.
        blueHeadAnim2 = new ValueAnimator();
        blueHeadAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
        blueHeadAnim2.setDuration(400);
        blueHeadAnim2.setObjectValues(-90f, 270f);
        blueHeadAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blueHeadEnd2 = (Float) animation.getAnimatedValue();
            }
        });

        blueMidAnim2 = new ValueAnimator();
        blueMidAnim2.setFloatValues(0, 1f);
        // 160 ms here against 120 for the first blue, so this tail trails its head 40 ms longer.
        blueMidAnim2.setDuration(160);

        blueTailAnim2 = new ValueAnimator();
        blueTailAnim2.setInterpolator(new AccelerateDecelerateInterpolator());
        blueTailAnim2.setDuration(440);
        blueTailAnim2.setObjectValues(-90f, 270f);
        blueTailAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                blueTailStart2 = (Float) animation.getAnimatedValue();
            }
        });
    }

    public void start() {
        // Ignored while already running, so repeated calls don't restart the set mid-pass.
        if (running) return;
        running = true;
        // Starts the self-invalidating draw loop in onDraw.
        invalidate();
        if (sequence != null) {
            // Removing before adding keeps exactly one copy of the loop listener, whether or not
            // stop() removed it earlier.
            sequence.removeListener(loopListener);
            sequence.addListener(loopListener);
            sequence.start();
        }
    }

    public void stop() {
        // Parks every arc at the top with zero sweep and ends the onDraw frame loop.
        resetAngles();
        running = false;
        try {
            // removeAllListeners drops only lifecycle listeners; the update listeners that write
            // the angles stay attached, so a later start() still moves the arcs.
            clearPinkListeners();
            clearPurpleListeners();
            clearBlueListeners();
            if (sequence != null) {
                // The loop listener must be removed before cancel(), since cancelling notifies
                // onAnimationEnd and the listener would start the set again.
                sequence.removeAllListeners();
                sequence.cancel();
            }
        } catch (Exception e) {
            // A failure here is only printed; running has already been set false.
            e.printStackTrace();
        }
    }

    private void clearPinkListeners() {
        if (pinkHeadAnim != null) {
            pinkHeadAnim.removeAllListeners();
        }
        if (pinkTailAnim != null) {
            pinkTailAnim.removeAllListeners();
        }
        if (pinkHeadAnim2 != null) {
            pinkHeadAnim2.removeAllListeners();
        }
        if (pinkTailAnim2 != null) {
            pinkTailAnim2.removeAllListeners();
        }
    }

    private void clearPurpleListeners() {
        if (purpleHeadAnim != null) {
            purpleHeadAnim.removeAllListeners();
        }
        if (purpleTailAnim != null) {
            purpleTailAnim.removeAllListeners();
        }
        if (purpleHeadAnim2 != null) {
            purpleHeadAnim2.removeAllListeners();
        }
        if (purpleTailAnim2 != null) {
            purpleTailAnim2.removeAllListeners();
        }
    }

    private void clearBlueListeners() {
        if (blueHeadAnim != null) {
            blueHeadAnim.removeAllListeners();
        }
        if (blueTailAnim != null) {
            blueTailAnim.removeAllListeners();
        }
        if (blueHeadAnim2 != null) {
            blueHeadAnim2.removeAllListeners();
        }
        if (blueTailAnim2 != null) {
            blueTailAnim2.removeAllListeners();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The oval fills the view minus the inset on each side, so a non-square view gives an
        // ellipse; a 100x100 view with inset 6 gives bounds (6,6)-(94,94).
        bounds.set(inset, inset, w - inset, h - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each arc starts at its tail and sweeps clockwise by the absolute head-tail gap; a tail
        // at 0 and a head at 90 draws a quarter from 3 to 6 o'clock.
        canvas.drawArc(bounds, pinkTailStart, Math.abs(pinkHeadEnd - pinkTailStart), false, pinkPaint);
        canvas.drawArc(bounds, purpleTailStart, Math.abs(purpleHeadEnd - purpleTailStart), false, purplePaint);
        canvas.drawArc(bounds, blueTailStart, Math.abs(blueHeadEnd - blueTailStart), false, bluePaint);

        // The second arcs are drawn after the first ones, and blue last in each group, so later
        // arcs paint over earlier ones where they overlap.
        canvas.drawArc(bounds, pinkTailStart2, Math.abs(pinkHeadEnd2 - pinkTailStart2), false, pinkPaint);
        canvas.drawArc(bounds, purpleTailStart2, Math.abs(purpleHeadEnd2 - purpleTailStart2), false, purplePaint);
        canvas.drawArc(bounds, blueTailStart2, Math.abs(blueHeadEnd2 - blueTailStart2), false, bluePaint);
        // Requests the next frame only while running, so after stop() the view no longer redraws
        // itself.
        if (running) {
            invalidate();
        }
    }

}
