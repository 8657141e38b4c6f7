/*
 * Stores one listener per player event and forwards event reports to them. Each setter overwrites
 * the previous listener for its event, and passing null clears it. resetListeners clears all eight
 * at once. Each notify method checks its field and calls the listener, passing this player where
 * the callback takes one. Integer flags are turned into booleans with == 1, and the notifiers that
 * return a boolean give false when nothing is registered.
 */
package unnamed;

public abstract class AbstractMediaPlayer implements MediaPlayerEngine {
    protected OnPreparedListener mOnPreparedListener;
    protected OnCompletionListener mOnCompletionListener;
    protected OnBufferingUpdateListener mOnBufferingProgressListener;
    protected OnSeekCompleteListener mOnSeekCompleteListener;
    protected OnErrorListener mOnErrorListener;
    protected OnPlayStateChangeListener mOnPlayStateChangeListener;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected OnInfoListener mOnInfoListener;

    public final void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public final void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingProgressListener = listener;
    }

    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public final void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public final void setOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        mOnPlayStateChangeListener = listener;
    }

    public final void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * After this, every notify method does nothing, and the boolean ones return false, until
     * listeners are set again.
     */
    public void resetListeners() {
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnBufferingProgressListener = null;
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnPlayStateChangeListener = null;
        mOnInfoListener = null;
        mOnVideoSizeChangedListener = null;
    }

    public final void notifyonPrepared() {
        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(this);
    }

    /**
     * Returns the listener's own answer, or false when none is set, so a false result can't tell a
     * missing listener from one that returned false.
     */
    public final boolean notifyOnCompletion() {
        if (mOnCompletionListener != null)
            return mOnCompletionListener.onCompletion(this);
        else
            return false;
    }

    public final void notifyOnBufferingUpdate(int percent) {
        if (mOnBufferingProgressListener != null)
            mOnBufferingProgressListener.onBufferingUpdate(this, percent);
    }

    /**
     * Only exactly 1 maps to success; 0, 2 or -1 all arrive as false.
     */
    public final void notifyOnSeekComplete(int success) {
        if (mOnSeekCompleteListener != null)
            mOnSeekCompleteListener.onSeekComplete(this, success == 1);
    }

    /**
     * The what and extra codes are passed through untouched.
     */
    public final boolean notifyOnError(int what, int extra) {
        if (mOnErrorListener != null)
            return mOnErrorListener.onError(this, what, extra);
        else
            return false;
    }

    /**
     * The state listener gets no player reference; state is passed unchanged and flag follows the
     * same == 1 rule.
     */
    public final void notifyOnPlayStateChange(int state, int flag) {
        if (mOnPlayStateChangeListener != null)
            mOnPlayStateChangeListener.onPlayStateChange(state, flag == 1);
    }

    public final boolean notifyOnInfo(int what, int extra) {
        if (mOnInfoListener != null)
            return mOnInfoListener.onInfo(this, what, extra);
        else
            return false;
    }

    public final void notifyOnVideoSizeChanged(int width, int height) {
        if (mOnVideoSizeChangedListener != null)
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
    }

}
