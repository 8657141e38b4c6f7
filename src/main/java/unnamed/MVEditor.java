/*
 * Declares the editor API that hosts use to set MV data, forward lifecycle events, reach the
 * player and timeline editor, and start an asynchronous apply. Its nested Builder collects the
 * render view, save settings, playback strategy, factories, listeners and components from the
 * caller. build picks a Fragment or Activity editor depending on the host. MVEditorImpl reads the
 * Builder's package-private fields once, while it is being constructed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.renvozo.library.media.model.BgMusicInfo;
import com.renvozo.library.media.model.FilterInfo;
import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.library.media.model.WaterMarkInfo;
import com.renvozo.library.media.model.edit.TimeLineEditInfo;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;

import java.util.LinkedList;
import java.util.List;

public abstract class MVEditor {

    public abstract MVEditor setMVInfo(BaseMVInfo info);

    public abstract void onResume();

    public abstract void onPause(Object o);

    public abstract void onDestroy();

    public abstract BaseTimeLineEditor getTimeLineEditor();

    public abstract MVPlayerController getPlayer();

    public abstract BaseMVInfo getMVInfo();

    public abstract MVSaveInfo getSaveInfo();

    public abstract float getSpeed();

    public abstract void applyAsync();

    public abstract SpeedTimeConverter getTimeConverter();

    public abstract boolean isEnableSeparateVideoSpeed();

    public static class Builder {

        /**
         * Edit settings such as background music, watermark, volumes and the separate-speed switch
         * are written straight into this object, which the editor then uses as its timeline edit
         * info.
         */
        final TimeLineEditInfo timeLineEditInfo = new TimeLineEditInfo();
        /**
         * Each list keeps insertion order and accepts duplicates. MVEditorImpl hands
         * saveListeners, playerListeners, playerComponents, nativeAppListeners and
         * playerViewListeners to the dispatcher's save, play, view-changed, seek-complete and seek
         * registrations respectively. It copies editorComponents and editorComponentsList into its
         * own PlayerComponent and AbsEditorComponent lists.
         */
        final List<SaveListener> saveListeners = new LinkedList<>();
        final List<PlayListener> playerListeners = new LinkedList<>();
        final List<SeekCompleteListener> nativeAppListeners = new LinkedList<>();
        final List<PlayerSeekListener> playerViewListeners = new LinkedList<>();
        final List<RenderReadyListener> playerComponents = new LinkedList<>();
        final List<PlayerComponent> editorComponents = new LinkedList<>();
        final List<AbsEditorComponent> editorComponentsList = new LinkedList<>();
        private Object host;
        Context context;
        PlayViewInfo playViewInfo;
        /**
         * Defaults to a fresh instance, and withPlayerStrategyInfo keeps this default when it is
         * given null.
         */
        PlayerStrategyInfo playerStrategyInfo = new PlayerStrategyInfo();
        TimeLineFactory timeLineFactory;
        PlaybackPolicy shaderFilterFactory;
        List<FilterInfo> filterInfos;
        MVSaveInfo saveInfo;
        /**
         * Only withPlayOnInit writes this field, and the editor uses it as the initial value of
         * its apply-after-native-init flag; withSeparateVideoSpeed writes to timeLineEditInfo
         * instead.
         */
        boolean enableSeparateVideoSpeed = true;

        public Builder(Context context, Object host) {
            this.context = context;
            this.host = host;
        }

        /**
         * When no save info is given, the editor creates one sized from the MV info's output width
         * and height.
         */
        public Builder withSaveInfo(@NonNull MVSaveInfo saveInfo) {
            this.saveInfo = saveInfo;
            return this;
        }

        /**
         * 设置配乐信息
         */
        public Builder withBgMusicInfo(BgMusicInfo bgMusicInfo) {
            timeLineEditInfo.setBgMusicInfo(bgMusicInfo);
            return this;
        }

        /**
         * 指定将要渲染到的view.
         */
        public Builder withPlayViewInfo(@NonNull PlayViewInfo playViewInfo) {
            this.playViewInfo = playViewInfo;
            return this;
        }

        /**
         * 配置播放策略
         */
        public Builder withPlayerStrategyInfo(PlayerStrategyInfo playerStrategyInfo) {
            if (playerStrategyInfo == null) {
                PlayerLog2.warn("Builder", "configPlayStrategyInfo is null");
                return this;
            }
            this.playerStrategyInfo = playerStrategyInfo;
            return this;
        }

        /**
         * 配置水印
         */
        public Builder withWaterMark(WaterMarkInfo waterMarkInfo) {
            timeLineEditInfo.setWaterMark(waterMarkInfo);
            return this;
        }

        /***
         * 设置是否可以开启变速
         **/
        public Builder withSeparateVideoSpeed(boolean enableSeparateVideoSpeed) {
            // Stored in the edit info, which the editor later reads to choose either per-video
            // speeds or the single global speed for its time converter.
            timeLineEditInfo.setEnableSeparateVideoSpeed(enableSeparateVideoSpeed);
            return this;
        }

        /***
         * 设置视频时间音量
         */
        public Builder withVolume(float volume) {
            timeLineEditInfo.setVolume(volume);
            return this;
        }

        /**
         * 设置配乐时间音量
         */
        public Builder withBgMusicVolume(float bgMusicVolume) {
            timeLineEditInfo.setBgMusicVolume(bgMusicVolume);
            return this;
        }

        /**
         * 设置底层初始化完成后是否自动apply, 默认为true.
         */
        public Builder withPlayOnInit(boolean value) {
            // Becomes the editor's initNeedApplyAsync state; true means applyAsync runs as soon as
            // the native framework reports it is created, even if the caller never calls it.
            enableSeparateVideoSpeed = value;
            return this;
        }

        /**
         * 配置shader工厂.
         */
        public Builder withTimeLineFactory(TimeLineFactory timeLineFactory) {
            // When left null, the editor falls back to a DefaultTimeLineFactory.
            this.timeLineFactory = timeLineFactory;
            return this;
        }

        public Builder withShaderFilterFactory(PlaybackPolicy shaderFilterFactory) {
            // When set, every new timeline gets a shader factory id created by this object.
            this.shaderFilterFactory = shaderFilterFactory;
            return this;
        }

        /**
         * 添加保存进度监听器.
         */
        public Builder addOnSaveListener(SaveListener saveListener) {
            // Every add method logs and ignores a null argument, so the lists never hold null.
            if (saveListener == null) {
                PlayerLog2.info("Builder", "addOnSaveListener is null");
                return this;
            }
            saveListeners.add(saveListener);
            return this;
        }

        /**
         * 添加播放监听器监听器.
         */
        public Builder addOnPlayerPlayListener(PlayListener playListener) {
            if (playListener == null) {
                PlayerLog2.info("Builder", "addOnPlayerPlayListener is null");
                return this;
            }
            playerListeners.add(playListener);
            return this;
        }

        /**
         * 添加底层应用监听器.
         */
        public Builder addNativeApplicationListener(PlayerSeekListener nativeApplicationListener) {
            if (nativeApplicationListener == null) {
                PlayerLog2.info("Builder", "addNativeApplicationListener is null");
                return this;
            }
            playerViewListeners.add(nativeApplicationListener);
            return this;
        }

        /****
         * 画面/时间线更新监听
         */
        public Builder addOnPlayerViewChangedListener(RenderReadyListener playerUpdateListener) {
            if (playerUpdateListener == null) {
                PlayerLog2.info("Builder", "addOnPlayerViewChangedListener is null");
                return this;
            }
            playerComponents.add(playerUpdateListener);
            return this;
        }

        /**
         * 编辑器新增扩展组件.
         */
        public Builder addPlayerComponent(PlayerComponent playerComponent) {
            if (playerComponent == null) {
                PlayerLog2.info("Builder", "addPlayerComponent is null");
                return this;
            }
            editorComponents.add(playerComponent);
            return this;
        }

        /**
         * 编辑器新增扩展组件.
         */
        public Builder addEditorComponent(AbsEditorComponent editorComponent) {
            if (editorComponent == null) {
                PlayerLog2.info("Builder", "addEditorComponent is null");
                return this;
            }
            // Components are later attached, notified and released in the order they were added.
            editorComponentsList.add(editorComponent);
            return this;
        }

        public MVEditor build() {
            // The Fragment check comes first. The host must also implement ListenerRegistry, or
            // the intersection cast throws ClassCastException. A host that is neither a Fragment
            // nor an Activity yields null.
            if (host instanceof Fragment) {
                return new FragmentTimeLineEditor<>(this, (Fragment & ListenerRegistry) host);
            } else if (host instanceof Activity) {
                return new ActivityEditor<>(this, (Activity & ListenerRegistry) host);
            }
            return null;
        }
    }

}
