/*
 * Declares the callback interfaces a player reports through; the engine interface itself has no
 * methods of its own. The boolean results of the completion, error and info callbacks are what
 * AbstractMediaPlayer's notify methods return.
 */
package unnamed;

public interface MediaPlayerEngine {

    interface OnPreparedListener {
        void onPrepared(MediaPlayerEngine mp);
    }


    interface OnCompletionListener {
        boolean onCompletion(MediaPlayerEngine mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayerEngine mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayerEngine mp, boolean success);
    }

    interface OnErrorListener {
        boolean onError(MediaPlayerEngine mp, int what, int extra);
    }

    /**
     * The only callback here that receives no player reference.
     */
    interface OnPlayStateChangeListener {
        void onPlayStateChange(int state, boolean success);
    }

    interface OnInfoListener {
        boolean onInfo(MediaPlayerEngine mp, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayerEngine mp, int width, int height);
    }

}
