/*
 * Builds the on-screen layering for playback. A new FrameLayout is added to the container supplied
 * by PlayViewInfo; the given player view goes into it first and a full-size ImageView cover
 * second, so the cover draws on top. The cover starts invisible: showCoverView fills it with a
 * bitmap and shows it over the player, and hideCoverView clears the bitmap and hides it again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.mtmvcore.backend.android.AndroidApplicationConfiguration;

public class PlayerViewController {

    private final String TAG = "PlayerViewController";
    private Context appContext;
    private View playerView;
    private ImageView coverView;
    private ViewGroup container;
    private PlayViewInfo playViewInfo;

    public PlayerViewController(Context context, PlayViewInfo playViewInfo, View playerView) {
        this.playViewInfo = playViewInfo;
        // Only the application context is kept. The FrameLayout is built with the caller's context
        // and the cover ImageView with the application one.
        this.appContext = context.getApplicationContext();
        this.playerView = playerView;

        container = new FrameLayout(context);
        playViewInfo.getPlayViewContainer().addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setupPlayerView();
        setupCoverView();

    }

    private void setupPlayerView() {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.redBits = 8;
        config.greenBits = 8;
        config.blueBits = 8;
        config.alphaBits = 8;
        config.useImmersiveMode = playViewInfo.isUseImmersiveMode();
        // -1 means no request, leaving the player view's system UI flags unchanged.
        if (playViewInfo.getSystemUiVisibility() != -1) {
            playerView.setSystemUiVisibility(playViewInfo.getSystemUiVisibility());
        }
        if (container != null) {
            PlayerLog2.info(TAG, "addPlayerView");
            container.addView(playerView);
        }
    }

    private void setupCoverView() {
        if (container != null) {
            PlayerLog2.info(TAG, "addCoverView");
            coverView = new ImageView(appContext);
            container.addView(coverView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            coverView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShowCoverView() {
        PlayerLog2.info(TAG, "isShowCoverView");
        boolean isShow = coverView != null && coverView.getVisibility() == View.VISIBLE;
        PlayerLog2.info(TAG, "isShowCoverView " + isShow);
        return isShow;
    }

    /**
     * Relies on setupCoverView having created the cover in the constructor. INVISIBLE keeps the
     * cover in the layout, so showing and hiding do not shift the player view.
     */
    public void showCoverView(Bitmap bitmap) {
        PlayerLog2.info(TAG, "showCoverView");
        this.coverView.setImageBitmap(bitmap);
        this.coverView.setVisibility(View.VISIBLE);
    }

    public void hideCoverView() {
        PlayerLog2.info(TAG, "hideCoverView");
        this.coverView.setImageBitmap(null);
        this.coverView.setVisibility(View.INVISIBLE);
    }

}
