/*
 * Implements the editor by owning a native core application, a player controller and the current
 * timeline editor, and by rebuilding the timeline whenever an apply is requested. initEditor
 * creates the render view and player and then waits for the native onCreated callback. After that
 * callback, doApply on the main thread either builds a timeline inline or hands
 * CreateTimeLineRunnable to a worker pool. In both cases PrepareOnMainRunnable swaps the timeline,
 * applies edit info and prepares the player on the main thread. Editor components lose editing
 * before each rebuild, get the new timeline and editing after it, and are released on destroy;
 * cancel flags let pause, destroy or a newer apply abandon a rebuild in progress.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.MainThread;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvozo.library.media.model.FilterInfo;
import com.renvozo.library.media.model.FilterInputSourceInfo;
import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.library.media.model.edit.TimeLineEditInfo;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;
import com.renvozo.media.mtmvcore.MTMVConfig;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.mtmvcore.application.MTMVCoreApplication;
import com.renvozo.mtmvcore.backend.android.AndroidApplicationConfiguration;
import com.renvozo.opengl.GLShaderParam;
import com.renvozo.opengl.Graphics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class MVEditorImpl extends MVEditor {

    /**
     * Fans out save, play, view-changed, seek and seek-complete events to the listeners copied
     * from the Builder; it is cleared on construction and again on destroy.
     */
    private final PlayerEventDispatcher playerComponentManager = new PlayerEventDispatcher();
    private final List<PlayerComponent> playerComponents = new ArrayList<>();
    private final List<AbsEditorComponent> editorComponents = new LinkedList<>();
    private final EditorComponentEventDispatcher editorPlayerState = new EditorComponentEventDispatcher();
    /**
     * Holds the flags that coordinate the native init callback with doApply: whether the framework
     * is up and whether an apply must run once it is.
     */
    private final MVEditorState nativeState = new MVEditorState();
    protected Context context;
    protected MVPlayerController player;
    private MTMVCoreApplication application;
    //播放view
    private PlayerViewController viewHolder;
    private BaseTimeLineEditor timeLineEditor;
    /**
     * The pending worker job and its FutureTask. Both are replaced on each async apply and
     * canceled by the next apply, a pause or destroy.
     */
    private MVEditorImpl.CreateTimeLineRunnable prepareCreateRunnable;
    /**
     * Volatile because it is assigned from the worker thread in initAndPrepareOnUIThread and read
     * on the main thread during pause, destroy and apply.
     */
    private volatile MVEditorImpl.PrepareOnMainRunnable prepareOnMainRunnable;
    private FutureTask<Boolean> prepareFutureTask;
    private final long waitTimeout = 64;
    private Object uiHost;
    private PlayViewInfo playViewInfo;//渲染实体
    private PlayerStrategyInfo strategyInfo;//播放策略
    private boolean pendingResume;
    private long shaderFactoryId = -1L;//shader 工厂类id
    private TimeLineEditInfo timeLineEditInfo;//时间线编辑实体类
    private List<FilterInfo> filterInfos;//滤镜列表
    private MVSaveInfo saveInfo;//保存类实体
    private SpeedTimeConverter timeConverter;//变速时间计算工具
    private PlaybackPolicy shaderFilterFactory;
    private TimeLineFactory timeLineFactory;
    /**
     * Makes the cleanup in onDestroy run only once, since onPause calls it when the host finishes
     * and the host may call it again.
     */
    private boolean destroyed = false;

    protected <T extends Activity & ListenerRegistry> MVEditorImpl(MVEditor.Builder buildInfo, T activity) {
        initFromBuilder(buildInfo);
    }

    protected <T extends Fragment & ListenerRegistry> MVEditorImpl(MVEditor.Builder builder, T fragment) {
        initFromBuilder(builder);
    }

    /**
     * A fresh SpeedTimeConverter is created for each editor and is later shared with the player
     * and every attached component.
     */
    private void initFromBuilder(MVEditor.Builder builder) {
        context = builder.context;
        timeConverter = new SpeedTimeConverter();
        initConfig(builder);
    }

    private void initConfig(final MVEditor.Builder builder) {
        PlayerLog2.info("MVEditorImpl", "initConfig");
        this.playViewInfo = builder.playViewInfo;
        this.strategyInfo = builder.playerStrategyInfo;
        this.timeLineEditInfo = builder.timeLineEditInfo;
        this.filterInfos = builder.filterInfos;
        this.saveInfo = builder.saveInfo;
        // The fallback size is read from the MV info held in the Builder's edit info at
        // construction time.
        if (saveInfo == null) {
            PlayerLog2.warn("MVEditorImpl", "please use save info");
            this.saveInfo = new MVSaveInfo();
            saveInfo.setOutputWidth(getMVInfo().getMVOutputWidth());
            saveInfo.setOutputHeight(getMVInfo().getMVOutputHeight());
        }

        // A non-positive size is only logged; checkSaveInfo later rounds odd sizes up but leaves
        // this case as it is.
        if (saveInfo.getOutputWidth() <= 0 || saveInfo.getOutputHeight() <= 0) {
            final int outputWidth = saveInfo.getOutputWidth();
            final int outputHeight = saveInfo.getOutputHeight();
            PlayerLog2.warn("MVEditorImpl", "the save info output size must be greater than 0, width:" + outputWidth + " height:" + outputHeight);
        }
        // Seeds the apply-after-init flag from the Builder, so applyAsync can run on its own once
        // the native framework is created.
        nativeState.setInitNeedApplyAsync(builder.enableSeparateVideoSpeed);

        // The dispatcher and the player component list are cleared before being filled, so each
        // holds exactly the Builder's entries.
        playerComponentManager.clearListeners();
        playerComponentManager.addOnSaveListeners(builder.saveListeners);
        playerComponentManager.addOnPlayListeners(builder.playerListeners);
        playerComponentManager.addOnPlayerViewChangedListeners(builder.playerComponents);
        playerComponentManager.addOnSeekCompleteListeners(builder.nativeAppListeners);
        playerComponentManager.addOnSeekListeners(builder.playerViewListeners);
        playerComponents.clear();
        playerComponents.addAll(builder.editorComponents);
        editorComponents.addAll(builder.editorComponentsList);
        editorPlayerState.clearComponents();
        editorPlayerState.addComponents(editorComponents);

        this.timeLineFactory = builder.timeLineFactory;
        if (timeLineFactory == null) {
            timeLineFactory = new DefaultTimeLineFactory();
        }
        this.shaderFilterFactory = builder.shaderFilterFactory;
    }

    @Override
    public void onResume() {
        PlayerLog2.info("MVEditorImpl", "onResume");

    }


    /**
     * 暂停
     *
     * @param hostObject activity 或者 android.support.v4.app.Fragment 实例
     */
    @Override
    public void onPause(Object hostObject) {
        PlayerLog2.info("MVEditorImpl", "onPause");
        /************ 1. 判断是在什么容器中使用 *******/
        boolean isFragment;
        // Any host other than an Activity or a support Fragment throws IllegalArgumentException
        // before any state changes.
        if (hostObject instanceof Activity) {
            isFragment = false;
        } else if (hostObject instanceof Fragment) {
            isFragment = true;
        } else {
            throw new IllegalArgumentException("Component is not one of Activity and android.support.v4.app.Fragment.");
        }
        PlayerLog2.info("MVEditorImpl", "onPause");
        // Without a pending resume, pause abandons any rebuild. Cancelling the FutureTask does not
        // interrupt a running job, so the runnable's own flag is set too. A prepare step still
        // queued on the main thread is marked canceled and removed from the queue. Components are
        // then notified with false.
        if (pendingResume) {
            pendingResume = false;
            editorPlayerState.notifyOnPause(true);
        } else {
            if (prepareFutureTask != null) {
                prepareFutureTask.cancel(false);
                prepareCreateRunnable.setCanceled(true);
            }
            if (prepareOnMainRunnable != null && !prepareOnMainRunnable.isFinished()) {
                prepareOnMainRunnable.setCanceled(true);
                PlayerLog2.info("MVEditorImpl", "remove PrepareOnMainRunnable from MessageQueue");
                MainThread2.cancel(prepareOnMainRunnable);
            }
            editorPlayerState.notifyOnPause(pendingResume);
        }

        // 2. 容器即将销毁时调用onDestroy
        if (isFragment) {
            // 如果 fragment未被移除且activity未结束 可直接return
            if (!(((Fragment) hostObject).isRemoving() || ((Fragment) hostObject).getActivity().isFinishing())) {
                // A Fragment that stays attached to a live Activity keeps the editor; only removal
                // or a finishing Activity falls through to onDestroy.
                return;
            }
        } else {
            // For an Activity host, destruction follows only when isFinishing is true.
            if (!((Activity) hostObject).isFinishing()) {
                return;
            }
        }

        onDestroy();

    }

    @Override
    public void onDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        PlayerLog2.info("MVEditorImpl", "onDestroy");
        // Order matters here. Pending rebuilds are canceled first, so a rebuild in flight releases
        // its timeline instead of installing it. Components then lose editing before they and the
        // timeline editor are released, and the player goes last before the references are
        // dropped.
        if (prepareFutureTask != null) {
            prepareFutureTask.cancel(false);
            prepareCreateRunnable.setCanceled(true);
        }
        if (prepareOnMainRunnable != null && !prepareOnMainRunnable.isFinished()) {
            prepareOnMainRunnable.setCanceled(true);
            PlayerLog2.info("MVEditorImpl", "remove PrepareOnMainRunnable from MessageQueue");
            MainThread2.cancel(prepareOnMainRunnable);
        }
        notifyEditorComponentEditable(timeLineEditor, false);
        notifyEditorComponentRelease();
        releasePlayer();

        context = null;
        application = null;
        timeLineEditor = null;
        this.timeLineFactory = null;
        shaderFilterFactory = null;
        playerComponents.clear();
        editorComponents.clear();
        editorPlayerState.clearComponents();
        // Clears the subtitle list inside the edit info object, which the Builder also references.
        this.timeLineEditInfo.getSubtitleList().clear();
        playerComponentManager.clearListeners();
        playViewInfo.setPlayViewContainer(null);
    }

    @Override
    public BaseTimeLineEditor getTimeLineEditor() {
        return timeLineEditor;
    }

    @Override
    public MVPlayerController getPlayer() {
        return player;
    }

    @Override
    public BaseMVInfo getMVInfo() {
        return timeLineEditInfo.getMVInfo();
    }

    @Override
    public MVSaveInfo getSaveInfo() {
        return saveInfo;
    }

    @Override
    public MVEditor setMVInfo(BaseMVInfo mvInfo) {
        PlayerLog2.info("MVEditorImpl", "setMVInfo");
        this.timeLineEditInfo.setMVInfo(mvInfo);
        return this;
    }

    @Override
    public float getSpeed() {
        PlayerLog2.info("MVEditorImpl", "getSpeed");
        return timeLineEditInfo.getSpeed();
    }

    @Override
    public void applyAsync() {
        PlayerLog2.info("MVEditorImpl", "applyAsync");
        // applyAsync always passes sync=false and rebuild=false.
        doApply(false, false);
    }

    /**
     * All work is posted to the main thread. Before the native framework is up, the request is
     * only recorded in initNeedApplyAsync, so the onCreated callback reruns applyAsync. Otherwise
     * any earlier rebuild is canceled and components lose editing. With sync, the player is
     * stopped and the timeline is built on the main thread; otherwise a CreateTimeLineRunnable is
     * submitted to the editor thread pool.
     */
    private void doApply(final boolean sync, final boolean rebuild) {
        PlayerLog2.info("MVEditorImpl", "doApply isSync:" + sync + " isRebuild:" + rebuild + " threadName:" + Thread.currentThread().getName());
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PlayerLog2.info("MVEditorImpl", "doApply in ui thread");
                if (!nativeState.isNativeFrameworkInitialized()) {
                    PlayerLog2.info("MVEditorImpl", "native framework initialization was not completed!");
                    nativeState.setInitNeedApplyAsync(true);
                    return;
                }
                if (prepareFutureTask != null) {
                    PlayerLog2.info("MVEditorImpl", " mPrepareFutureTask cancel");
                    prepareFutureTask.cancel(false);
                    prepareCreateRunnable.setCanceled(true);
                }
                // The older prepare step is only flagged, not removed from the queue; when it
                // runs, it releases its timeline instead of installing it.
                if (prepareOnMainRunnable != null) {
                    prepareOnMainRunnable.setCanceled(true);
                }
                //重建时间线前先禁止编辑
                notifyEditorComponentEditable(timeLineEditor, false);
                if (sync) {
                    MVPlayerController tempPlayer = getPlayer();
                    if (tempPlayer != null) {
                        tempPlayer.stop();
                    }
                    BaseTimeLineEditor timelineEditor = createTimeLine();
                    initAndPrepareOnUIThread(timelineEditor, rebuild);
                } else {
                    prepareCreateRunnable = new CreateTimeLineRunnable(rebuild);
                    prepareFutureTask = new FutureTask<>(prepareCreateRunnable, null);
                    EditorThreadPool.getExecutor().submit(prepareFutureTask);
                }
            }
        });

    }

    /**
     * Called from the worker in the async path and from the main thread in the sync path. Either
     * way, the prepare step is posted to the main thread and kept in a field so it can be
     * canceled.
     */
    private void initAndPrepareOnUIThread(BaseTimeLineEditor timelineEditor, boolean rebuild) {
        PlayerLog2.info("MVEditorImpl", "initAndPrepareOnUIThread");
        prepareOnMainRunnable = new PrepareOnMainRunnable(timelineEditor, rebuild);
        MainThread2.runOnMainThread(prepareOnMainRunnable);
    }


    /**
     * Creates the native core application and a render view for host t, which gets a view only if
     * it is a FragmentBinder or an EditorRenderQueue; any other type is logged and leaves the view
     * null. It then builds the view controller and the player and registers the native lifecycle
     * listener. Finally it gives each PlayerComponent this editor and attaches every
     * AbsEditorComponent.
     */
    protected <T> void initEditor(T t) {
        PlayerLog2.info("MVEditorImpl", "initEditor");
        uiHost = t;
        MTMVConfig.setMVSize(saveInfo.getOutputWidth(), saveInfo.getOutputHeight());
        application = new MTMVCoreApplication();
        //init config
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        // Requests 8 bits per RGBA channel for the GL surface.
        configuration.redBits = 8;
        configuration.greenBits = 8;
        configuration.blueBits = 8;
        configuration.alphaBits = 8;
        // Type 1 selects TextureView and type 0 selects GLSurfaceView; any other value keeps the
        // configuration's default view type.
        if (playViewInfo.getPlayViewType() == 1) {
            PlayerLog2.info("MVEditorImpl", "playViewType is TextureView ");
            configuration.viewType = AndroidApplicationConfiguration.GLViewType.TextureView;
        } else if (playViewInfo.getPlayViewType() == 0) {
            PlayerLog2.info("MVEditorImpl", "playViewType is GLSurFaceView ");
            configuration.viewType = AndroidApplicationConfiguration.GLViewType.GLSurfaceView;
        }
        View editorRenderView = null;
        if (t instanceof FragmentBinder) {
            editorRenderView = ((FragmentBinder) t).createRenderView(application, configuration);
        } else if (t instanceof EditorRenderQueue) {
            editorRenderView = ((EditorRenderQueue) t).createRenderView(application, configuration);
        } else {
            PlayerLog2.warn("MVEditorImpl", "application type unknown!");
        }
        checkSaveInfo(saveInfo);

        final boolean isEnableNativeTouch = playViewInfo.isEnableNativeTouch();
        PlayerLog2.info("MVEditorImpl", "isEnableNativeTouch: "
                + isEnableNativeTouch + " OutputWidth: " + saveInfo.getOutputWidth()
                + " OutputHeight: " + saveInfo.getOutputHeight());
        application.setIsEnableNativeTouch(isEnableNativeTouch);
        final int playViewBgColor = playViewInfo.getBackgroundColor();
        PlayerLog2.info("MVEditorImpl", "set playViewBgColor:" + playViewBgColor);
        // Only the RGB channels of the ARGB color reach the native side; for 0xFF336699 that is
        // 51, 102 and 153, and the alpha is dropped.
        application.setBackgroundColor(Color.red(playViewBgColor), Color.green(playViewBgColor), Color.blue(playViewBgColor));
        //init data
        Context applicationContext = this.context.getApplicationContext();
        MTMVConfig.setLogLevel(MvEditorConfig.getInstance().getLevel());
        this.viewHolder = new PlayerViewController(applicationContext, playViewInfo, editorRenderView);
        this.player = new MVPlayerController(application.getPlayer(), playerComponentManager, strategyInfo, saveInfo);
        this.player.setPreviewTarget(uiHost);
        this.player.setFirstFrameListener(viewHolder);
        this.player.setSpeedConverter(timeConverter);
        application.setListener(new MTMVCoreApplication.Listener() {
            @Override
            public void onCreated(MTMVCoreApplication mtmvCoreApplication) {
                PlayerLog2.info("MVEditorImpl", "onApplicationCreated threadName:" + Thread.currentThread().getName());
                // The work is posted to the main thread, where doApply also reads these flags. It
                // marks the framework initialized, registers filters, runs a deferred apply if one
                // was requested, and then notifies seek start.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Setting the flag first means the applyAsync below, and any later
                        // doApply, get past the initialization check.
                        nativeState.setNativeFrameworkInitialized(true);
                        long startTime = System.currentTimeMillis();
                        boolean registerResult = registerFilters(filterInfos);
                        PlayerLog2.info("MVEditorImpl", "isRegisterSuccess:" + registerResult + " cost time:" + (System.currentTimeMillis() - startTime));
                        //底层架构初始化完成后, 如有需要则执行apply

                        final boolean isInitNeedApply = nativeState.isInitNeedApplyAsync();
                        PlayerLog2.info("MVEditorImpl", "isInitNeedApply:" + isInitNeedApply);
                        if (isInitNeedApply) {
                            applyAsync();
                        }

                        playerComponentManager.notifySeekStart();
                    }
                });
            }

            @Override
            public void onDisposed(MTMVCoreApplication mtmvCoreApplication) {
                PlayerLog2.info("MVEditorImpl", "onApplicationDestroyed");
                // On disposal the player is released and seek-end listeners are notified;
                // releasePlayer does nothing if onDestroy already cleared the player.
                releasePlayer();
                playerComponentManager.notifySeekEnd();
            }
        });

        initExtendPlayerComponents();
        notifyEditorComponentAttach();
    }


    private void checkSaveInfo(MVSaveInfo saveInfo) {
        PlayerLog2.info("MVEditorImpl", "checkSaveInfo");
        if (saveInfo == null) {
            PlayerLog2.warn("MVEditorImpl", "mvSaveInfo is null");
            return;
        }
        int outputWidth = saveInfo.getOutputWidth();
        // Odd sizes are rounded up by one, e.g. 721 becomes 722. The low-bit test also catches
        // negative odd values, so -3 becomes -2.
        if ((outputWidth & 0x1) != 0) {
            PlayerLog2.info("MVEditorImpl", "mvSaveInfo outputWidth must be not odd number:" + outputWidth);
            outputWidth += 1;
            saveInfo.setOutputWidth(outputWidth);
        }
        int outputHeight = saveInfo.getOutputHeight();
        if ((outputHeight & 0x1) != 0) {
            PlayerLog2.info("MVEditorImpl", "mvSaveInfo outputHeight must be not odd number:" + outputHeight);
            outputHeight += 1;
            saveInfo.setOutputHeight(outputHeight);
        }

        PlayerLog2.info("MVEditorImpl", "mvSaveInfo outputWidth:" + saveInfo.getOutputWidth() + " outputHeight:" + saveInfo.getOutputHeight());
    }

    /**
     * 创建一个时间线编辑的Editor.
     */
    private BaseTimeLineEditor createTimeLine() {
        PlayerLog2.info("MVEditorImpl", "createTimeLine:" + Thread.currentThread());
        long startTime = System.currentTimeMillis();
        // Runs on the worker thread for async applies and on the main thread for sync ones.
        BaseTimeLineEditor timeLineEditor = this.timeLineFactory.createTimeLine(context, this);
        PlayerLog2.info("MVEditorImpl", "createTimeLine cost time:" + (System.currentTimeMillis() - startTime));
        return timeLineEditor;
    }

    private void initTimeLineInfo(BaseTimeLineEditor timeLineEditor) {
        PlayerLog2.info("MVEditorImpl", "initTimeLineInfo");
        // When a shader factory is configured, each new timeline gets its own factory id, and the
        // last id is remembered in shaderFactoryId.
        if (shaderFilterFactory != null) {
            PlayerLog2.info("MVEditorImpl", "register filter factory");
            long factoryId = this.shaderFilterFactory.createShaderFactory();
            timeLineEditor.getTimeLine().setShaderFactory(factoryId);
            shaderFactoryId = factoryId;
        }
        timeLineEditor.setEditInfo(timeLineEditInfo);

        // Components attach to the new timeline before they are allowed to edit it.
        notifyEditorAttachTimeLine(timeLineEditor);
        notifyEditorComponentEditable(timeLineEditor, true);
    }

    /**
     * 注册滤镜信息
     */
    private boolean registerFilters(final List<FilterInfo> filterInfoList) {
        PlayerLog2.info("MVEditorImpl", "doRegisterFilterInfo");
        // A null or empty list registers nothing and counts as success.
        if (filterInfoList != null && filterInfoList.size() > 0) {
            PlayerLog2.info("MVEditorImpl", "filter info size: " + filterInfoList.size());
            final List<GLShaderParam> params = new LinkedList<>();
            for (final FilterInfo filterInfo : filterInfoList) {
                final GLShaderParam param = new GLShaderParam(filterInfo.getFilterId(), filterInfo.getShaderType());
                final List<FilterInputSourceInfo> inputSourceInfoList = filterInfo.getFilterInputSource();
                if (inputSourceInfoList != null) {
                    for (final FilterInputSourceInfo inputSourceInfo : inputSourceInfoList) {
                        // Each input source is placed at its own index in the shader parameter,
                        // together with its encrypt flag.
                        param.setInputSourceAtIndex(inputSourceInfo.getSource(), inputSourceInfo.getIndex(), inputSourceInfo.isEncrypt());
                    }
                }
                params.add(param);
            }

            // The overall result is whatever Graphics reports for the whole batch.
            return Graphics.registerShaderParam(params);
        } else {
            PlayerLog2.info("MVEditorImpl", "filter info is empty");
        }
        return true;
    }

    private void releasePlayer() {
        PlayerLog2.info("MVEditorImpl", "releasePlayer");
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean isEnableSeparateVideoSpeed() {
        return timeLineEditInfo.isEnableSeparateVideoSpeed();
    }

    private void initTimeConverter() {
        final List<VideoMetadata> metadataList = VideoMetadataHelper.getVideoMetadataList(getMVInfo());
        // With no video metadata, the converter keeps its previous segments.
        if (metadataList.isEmpty()) {
            PlayerLog2.info("MVEditorImpl", "initTimeConverter:no video found");
            return;
        }

        final float globalSpeed = timeLineEditInfo.getSpeed();
        final List<Float> speeds = new LinkedList<>();
        final List<Long> durations = new LinkedList<>();
        // Builds one segment per video, using its duration and a speed. The speed is the video's
        // own speed when separate speed is enabled, otherwise the global speed. For example,
        // durations 3000 and 5000 at global speed 2.0 give speeds [2.0, 2.0] and durations [3000,
        // 5000].
        for (final VideoMetadata videoMetadata : metadataList) {
            if (timeLineEditInfo.isEnableSeparateVideoSpeed()) {
                speeds.add(videoMetadata.getSpeed());
            } else {
                speeds.add(globalSpeed);
            }
            durations.add(videoMetadata.getDuration());
        }

        timeConverter.setSegments(speeds, durations, 0L);
    }

    @Override
    public SpeedTimeConverter getTimeConverter() {
        return timeConverter;
    }


    private void initExtendPlayerComponents() {
        PlayerLog2.info("MVEditorImpl", "initExtendPlayerComponent");
        for (final PlayerComponent component : playerComponents) {
            // Each PlayerComponent receives the editor itself, not the MVPlayerController.
            component.setPlayer(this);
        }
    }


    @MainThread
    private void notifyEditorComponentRelease() {
        PlayerLog2.info("MVEditorImpl", "notifyEditorComponentRelease");
        // Runs during onDestroy, after editing was turned off. Components are released first, then
        // the current timeline editor if one exists.
        for (final AbsEditorComponent component : editorComponents) {
            component.release();
        }
        if (timeLineEditor != null) {
            timeLineEditor.release();
        }
    }

    @MainThread
    private void notifyEditorComponentAttach() {
        for (final AbsEditorComponent component : editorComponents) {
            component.attachEditor(this);
        }
    }


    @MainThread
    private void notifyEditorComponentApply() {
        // The timeline editor applies its edit info before the components, which then apply in
        // insertion order.
        if (timeLineEditor != null) {
            //视频编辑apply
            timeLineEditor.applyEditInfo();
        }
        //其他
        for (final AbsEditorComponent component : editorComponents) {
            component.applyEditInfo();
        }
    }

    @MainThread
    private void notifyEditorAttachTimeLine(BaseTimeLineEditor timeLine) {
        PlayerLog2.info("MVEditorImpl", "notifyEditorAttachTimeLine:");
        for (final AbsEditorComponent component : editorComponents) {
            // Every component receives the same native timeline from the new editor.
            final MTMVTimeLine timeLine1 = timeLine.getTimeLine();
            component.attachTimeLine(timeLine1);
        }
    }

    @MainThread
    private void notifyEditorComponentEditable(BaseTimeLineEditor timeLine, boolean flag) {
        PlayerLog2.info("MVEditorImpl", "notifyEditorComponentEditable:" + flag);
        // The timeline editor is null before the first rebuild and after destroy, so only the
        // components get the flag then.
        if (timeLine != null) {
            timeLine.setEditable(flag);
        }
        for (final AbsEditorComponent component : editorComponents) {
            component.setEditable(flag);

        }

    }


    @MainThread
    private void notifyEditorInvalidTimeLine() {
        PlayerLog2.info("MVEditorImpl", "notifyEditorComponentInvalidTimeLine:");
        for (final AbsEditorComponent component : editorComponents) {
            // Called from switchTimeLine while the old timeline editor is still alive, before it
            // is released.
            component.detachTimeLineForReCreate();
        }

    }


    /**
     * Worker-side half of an async apply. The canceled flag is checked before any work and again
     * after createTimeLine, so a job canceled mid-build releases the timeline it just made instead
     * of posting it.
     */
    class CreateTimeLineRunnable implements Runnable {

        private volatile boolean canceled;
        private boolean rebuild;

        public CreateTimeLineRunnable(boolean rebuild) {
            this.rebuild = rebuild;
        }

        @Override
        public void run() {
            PlayerLog2.info("MVEditorImpl", "CreateTimeLineRunnable run");
            if (canceled) {
                PlayerLog2.info("MVEditorImpl", "CreateTimeLineRunnable is canceled");
                return;
            }
            //创建timeLine
            MVPlayerController tempPlayer = getPlayer();
            if (tempPlayer != null) {
                // The player is stopped from the worker thread before the new timeline is built.
                tempPlayer.stop();
            }
            BaseTimeLineEditor timeLine = createTimeLine();
            if (canceled) {
                PlayerLog2.info("MVEditorImpl", "CreateTimeLineRunnable is canceled");
                timeLine.release();
                PlayerLog2.info("MVEditorImpl", "timelineEditor release");
                return;
            }
            initAndPrepareOnUIThread(timeLine, rebuild);
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }

    /**
     * Main-thread half of every apply. A canceled instance only releases its timeline. Otherwise
     * it swaps timelines, lets the timeline editor and components apply edit info, gives the
     * player the new native timeline, and prepares it. It then marks itself finished and the
     * editor ready; finished is set only on a full run, and pause and destroy check it before
     * removing the runnable from the queue.
     */
    class PrepareOnMainRunnable implements Runnable {
        private volatile boolean canceled;
        private boolean finished;
        private BaseTimeLineEditor timeLine;
        private boolean rebuild;

        PrepareOnMainRunnable(BaseTimeLineEditor timeLine, boolean rebuild) {
            this.timeLine = timeLine;

            this.rebuild = rebuild;
        }

        @Override
        public void run() {
            PlayerLog2.info("MVEditorImpl", "PrepareOnMainRunnable run");
            if (isCanceled()) {
                PlayerLog2.info("MVEditorImpl", "PrepareOnMainRunnable is mIsCanceled");
                timeLine.release();
                return;
            }
            PlayerLog2.info("MVEditorImpl", "initAndPrepareOnUIThread run");
            // 1.只有在ui线程中才能切换timeLine
            switchTimeLine(timeLine);

            // 1.1 通知编辑器组件应用刚才修改
            notifyEditorComponentApply();

            // 2. 播放器设置时间线
            player.setMVTimeLine(timeLineEditor.getTimeLine());

            // 3. 准备开始播放
            player.prepare(false);

            finished = true;

            PlayerLog2.info("MVEditorImpl", "PrepareOnMainRunnable run is finish");
            nativeState.setReady(true);
        }

        @MainThread
        private void switchTimeLine(BaseTimeLineEditor timeLine) {
            PlayerLog2.info("MVEditorImpl", "switchTimeLine");
            // The old editor is detached from the components and released before the converter is
            // rebuilt and the new editor is initialized, so timeLineEditor is null during
            // initTimeLineInfo.
            if (timeLineEditor != null) {
                PlayerLog2.info("MVEditorImpl", "release old timeline editor");
                notifyEditorInvalidTimeLine();
                timeLineEditor.release();
                timeLineEditor = null;
            }
            initTimeConverter();
            initTimeLineInfo(timeLine);
            // Assigned last, so notifyEditorComponentApply and player.setMVTimeLine in run see the
            // new editor.
            timeLineEditor = timeLine;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public void setCanceled(boolean canceled) {
            PlayerLog2.info("MVEditorImpl", "setCanceled:" + canceled);
            this.canceled = canceled;
        }

        public boolean isFinished() {
            return finished;
        }
    }
}
