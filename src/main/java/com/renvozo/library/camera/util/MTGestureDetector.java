/*
 * Turns raw touch events into higher-level callbacks on one listener by feeding each event through
 * three stages in a fixed order: its own switch on the masked action, then a platform
 * ScaleGestureDetector, then a platform GestureDetector. The switch keeps copies of the latest
 * ACTION_DOWN and ACTION_UP, and the tap, double-tap, scroll and fling callbacks pass those copies
 * on in place of the platform's own first event. The handled field is cleared at the start of each
 * onTouchEvent call and ORed with the boolean results of all three stages. The longPressed field
 * links the platform long-press callback to the next ACTION_UP, which then also reports
 * onLongPressUp.
 */
package com.renvozo.library.camera.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Touch gestures on the camera view: the first (major) and further (minor) fingers, taps, long
 * presses, scrolls, flings by direction and pinches, reported to one listener.
 */
public class MTGestureDetector {

    /**
     * Boolean results count toward the value returned by onTouchEvent. Callbacks declared void
     * cannot mark an event as handled.
     */
    public interface OnGestureListener {
        /**
         * Receives the cancel event's own coordinates, wrapped as a PointF, together with the
         * event itself. Its result is not used.
         */
        void onCancel(PointF downAt, MotionEvent down);

        boolean onDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown);

        boolean onDown(MotionEvent e);

        /**
         * Runs for every fling, before exactly one of the four direction callbacks below.
         */
        boolean onFling(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY);

        boolean onFlingFromBottomToTop(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY);

        boolean onFlingFromLeftToRight(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY);

        boolean onFlingFromRightToLeft(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY);

        boolean onFlingFromTopToBottom(MotionEvent firstDown, MotionEvent lastUp, float velocityX, float velocityY);

        boolean onLongPress(MotionEvent event);

        boolean onLongPressUp(MotionEvent event);

        boolean onMajorFingerDown(MotionEvent down);

        boolean onMajorFingerUp(MotionEvent up);

        /**
         * Runs only when the move event has exactly one pointer, and always after onScroll for the
         * same move.
         */
        boolean onMajorScroll(MotionEvent downAt, MotionEvent lastAt, float distanceX, float distanceY);

        boolean onMinorFingerDown(MotionEvent down);

        boolean onMinorFingerUp(MotionEvent up);

        boolean onPinch(MTGestureDetector detector);

        boolean onPinchBegin(MTGestureDetector detector);

        void onPinchEnd(MTGestureDetector detector);

        boolean onScroll(MotionEvent downAt, MotionEvent lastAt, float distanceX, float distanceY);

        void onShowPress(MotionEvent e);

        /**
         * Gets the stored down and up copies, not the event that confirmed the tap.
         */
        void onSingleTap(MotionEvent downAt, MotionEvent lastUp);

        boolean onTap(MotionEvent downAt, MotionEvent lastUp);
    }

    /**
     * Every callback in this class forwards to this listener. None of them checks it for null.
     */
    private final OnGestureListener listener;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinches;
    /**
     * A copy made with MotionEvent.obtain, because the event handed to onTouchEvent may be
     * recycled after the call returns. Each new ACTION_DOWN replaces it.
     */
    private MotionEvent firstDown;
    /**
     * A copy of the latest ACTION_UP. It is set in the switch before the GestureDetector sees the
     * same event, so tap callbacks on that ACTION_UP already see it.
     */
    private MotionEvent firstUp;
    /**
     * Set by the platform long-press callback and cleared by the next ACTION_DOWN, so only the
     * ACTION_UP of the gesture that long-pressed reports onLongPressUp.
     */
    private boolean longPressed;
    /**
     * A field rather than a local variable, because the anonymous long-press callback also ORs
     * into it.
     */
    private boolean handled;

    public MTGestureDetector(Context context, OnGestureListener listener) {
        this.listener = listener;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener.onDown(e);
            }

            @Override
            public void onShowPress(MotionEvent e) {
                listener.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tap is reported with the stored first down and the platform's up event as
                // the last up.
                return listener.onTap(firstDown, e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires after the double-tap timeout has passed without a second tap, so firstUp
                // then holds the up of this tap. The listener's view is ignored, and the callback
                // always reports the event as consumed.
                listener.onSingleTap(firstDown, firstUp);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // No ACTION_UP has arrived since the first tap, so firstUp still holds the up of
                // that tap. The third argument is the second tap's down.
                return listener.onDoubleTap(firstDown, firstUp, e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The platform's e1 is ignored, and firstDown serves as the gesture start. The
                // non-short-circuit |= makes sure onMajorScroll still runs even when onScroll
                // already returned true.
                boolean result = listener.onScroll(firstDown, e2, distanceX, distanceY);
                if (e2.getPointerCount() == 1) {
                    result |= listener.onMajorScroll(firstDown, e2, distanceX, distanceY);
                }
                return result;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                handled |= listener.onLongPress(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = listener.onFling(firstDown, e2, velocityX, velocityY);
                // The larger absolute velocity chooses the axis, and a tie goes to vertical.
                // Example: vx = -1200 and vy = 300 gives horizontal, and vx < 0 means right to
                // left. vx = vy = 500 gives vertical, and vy > 0 means top to bottom, because
                // screen y grows downward. Zero on both axes reports bottom to top.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    result |= velocityX > 0 ? listener.onFlingFromLeftToRight(firstDown, e2, velocityX, velocityY)
                            : listener.onFlingFromRightToLeft(firstDown, e2, velocityX, velocityY);
                } else {
                    result |= velocityY > 0 ? listener.onFlingFromTopToBottom(firstDown, e2, velocityX, velocityY)
                            : listener.onFlingFromBottomToTop(firstDown, e2, velocityX, velocityY);
                }
                return result;
            }
        });
        // The pinch callbacks pass this wrapper to the listener instead of the platform detector.
        pinches = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return listener.onPinchBegin(MTGestureDetector.this);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onPinch(MTGestureDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onPinchEnd(MTGestureDetector.this);
            }
        });
    }

    /**
     * Runs the switch, the pinch detector and the gesture detector in that order on every event,
     * even if an earlier stage already handled it. Returns true if any of them did.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Clears the previous event's result, including any value left by an earlier long press.
        handled = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstDown = MotionEvent.obtain(event);
                // Clears the long-press flag from the previous gesture, so that gesture's long
                // press cannot trigger onLongPressUp on the new gesture's ACTION_UP.
                longPressed = false;
                // Runs before the GestureDetector's onDown for the same event, because the
                // detectors are called only after the switch.
                handled = listener.onMajorFingerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handled = listener.onMinorFingerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handled = listener.onMinorFingerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                firstUp = MotionEvent.obtain(event);
                handled = listener.onMajorFingerUp(event);
                // Reports onLongPressUp in addition to onMajorFingerUp, never instead of it.
                if (longPressed) {
                    handled |= listener.onLongPressUp(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // The cancel branch leaves handled false, so only the two detectors can mark a
                // cancel as handled.
                listener.onCancel(new PointF(event.getX(), event.getY()), event);
                break;
            default:
                break;
        }
        // The pinch detector sees each event before the gesture detector. Their results are ORed
        // with, and never replace, what the switch produced.
        handled |= pinches.onTouchEvent(event);
        handled |= gestures.onTouchEvent(event);
        return handled;
    }
}
