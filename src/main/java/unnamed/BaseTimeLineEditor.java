/*
 * Records every edit in a TimeLineEditInfo and, while editing is allowed, also pushes it onto an
 * MTMVTimeLine: volumes, beauty and focus effects, watermark, video masks, background music,
 * subtitles, global shader and audio fades. setEditInfo and setTimeLine must both run before the
 * setters, since most of them dereference editInfo and timeLine without a null check.
 * applyEditInfo replays the whole record onto the timeline through onApplyEditInfo, which
 * subclasses can extend, and release frees the native objects and then the timeline. Most setters
 * write to editInfo even when editing is off, so a later replay still picks up those values.
 */
package unnamed;

import android.support.annotation.RestrictTo;
import android.util.Pair;

import com.renvozo.core.mvtexttemplate.MTTextTemplateEffect;
import com.renvozo.core.mvFilterEffect.NativeBaseClass;
import com.renvozo.library.media.model.BgMusicInfo;
import com.renvozo.library.media.model.GlobalShaderInfo;
import com.renvozo.library.media.model.InnerEffectInfo;
import com.renvozo.library.media.model.SubtitleInfo;
import com.renvozo.library.media.model.VideoMaskInfo;
import com.renvozo.library.media.model.WaterMarkInfo;
import com.renvozo.library.media.model.edit.TimeLineEditInfo;
import com.renvozo.media.mtmvcore.MTMVGroup;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.media.mtmvcore.MTMVTrack;
import com.renvozo.media.mtmvcore.MTSubtitle;
import com.renvozo.media.mtmvcore.MTWatermark;

import java.util.ArrayList;
import java.util.List;

public class BaseTimeLineEditor {

    private static final String TAG = "BaseTimeLineEditor";

    /**
     * Read only in the constructor, to obtain the time converter.
     */
    private final MVEditor host;
    protected TimeLineEditInfo editInfo;
    private MTMVTimeLine timeLine;
    private MTWatermark watermark;
    private MTMVTrack bgMusicTrack;
    /**
     * Groups added through addMVGroup; applySpeed lays them out in this order and release frees
     * each one.
     */
    private final List<MTMVGroup> mvGroups = new ArrayList<>();
    /**
     * Volatile, so a change made on one thread is seen by isEditable on another; when false,
     * timeline calls are skipped but most values are still recorded.
     */
    private volatile boolean editable = true;
    /**
     * Maps raw times to speed-adjusted positions for the watermark, masks and subtitles; fetched
     * once in the constructor and reused by every later call.
     */
    private SpeedTimeConverter speedMapper;

    public BaseTimeLineEditor(MVEditor host) {
        this.host = host;
        speedMapper = host.getTimeConverter();
    }

    /**
     * Logs only on the false path, so each blocked edit leaves a trace.
     */
    protected boolean isEditable() {
        if (!editable) {
            PlayerLog2.info(TAG, "isEditable: false");
        }

        return editable;
    }

    public void setEditable(boolean editable) {
        PlayerLog2.info(TAG, "setEditable :" + editable);
        this.editable = editable;
    }

    public MTMVTimeLine getTimeLine() {
        return timeLine;
    }

    public void setTimeLine(MTMVTimeLine timeLine) {
        this.timeLine = timeLine;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    @Deprecated
    public void addMVGroup(MTMVGroup mvGroup) {
        // Nothing is added to the list or the timeline when editing is off, which keeps the list
        // and the timeline's groups in step.
        if (!isEditable()) {
            return;
        }
        PlayerLog2.info(TAG, "addMVGroup");
        mvGroups.add(mvGroup);
        timeLine.pushBackGroup(mvGroup);
    }

    /**
     * 仅供内部使用
     */
    void applySpeed(float speed) {
        PlayerLog2.info(TAG, "setSpeed=" + speed);
        this.editInfo.setSpeed(speed);
        long startPos = 0;

        for (MTMVGroup mvGroup : this.mvGroups) {
            mvGroup.setSpeed(speed);
            mvGroup.setStartPos(startPos);
            PlayerLog2.info(TAG, "MTMVGroup setStartPos=" + startPos);

            // Duration is read after setSpeed, so each group starts where the previous one ends at
            // the new speed. For example, groups reporting 3000 and 2000 start at 0 and 3000.
            startPos += mvGroup.getDuration();
        }
    }

    public BaseTimeLineEditor setVolume(float volume) {
        PlayerLog2.info(TAG, "setVolume:" + volume);
        this.editInfo.setVolume(volume);
        if (!isEditable()) {
            return this;
        }
        // The second argument selects the volume channel: 0 here, 1 in setBgMusicVolume.
        timeLine.setVolume(volume, 0);
        return this;
    }

    public BaseTimeLineEditor setBgMusicVolume(float volume) {
        PlayerLog2.info(TAG, "setBgMusicVolume:" + volume);
        this.editInfo.setBgMusicVolume(volume);
        if (!isEditable()) {
            return this;
        }
        timeLine.setVolume(volume, 1);
        return this;
    }

    /**
     * 设置美颜
     *
     * @param enable    true 开启美颜, false 关闭美颜
     * @param intensity 美颜强度
     */
    public void setBeauty(boolean enable, int intensity) {
        PlayerLog2.info(TAG, "setEnableBeauty enable:" + enable + " level:" + intensity);
        this.editInfo.getInnerEffectInfo().setEnableBeauty(enable);
        this.editInfo.getInnerEffectInfo().setBeautyLevel(intensity);
        if (!isEditable()) {
            return;
        }
        timeLine.setEnableBeauty(enable, intensity);
    }

    /**
     *  亚洲美型
     */
    public void setBeautyAreaAsian(boolean isAsian) {
        PlayerLog2.info(TAG, "setBeautyAreaIsAsian:" + isAsian);
        this.editInfo.getInnerEffectInfo().setAreaAsian(isAsian);
        if (!isEditable()) {
            return;
        }
        timeLine.setBeautyArea(isAsian);

    }

    /**
     * Like the other effect setters below, stores the value into the inner effect info before the
     * editable check, so a later replay through applyInnerEffect can reapply it.
     */
    public void setSoftFocusMaskFile2(String filePath, boolean isEncryption) {
        PlayerLog2.info(TAG, "setSoftFocusMaskFile path:" + filePath + " decrypt:" + isEncryption);
        this.editInfo.getInnerEffectInfo().setSoftFocusMaskFile(filePath);
        this.editInfo.getInnerEffectInfo().setSoftFocusFileDecrypt(isEncryption);
        if (!isEditable()) {
            return;
        }
        timeLine.setSoftFocusMaskFile(filePath, isEncryption);
    }

    public void setSoftFocusBlur2(float blur) {
        PlayerLog2.info(TAG, "setSoftFocusBlur:" + blur);
        this.editInfo.getInnerEffectInfo().setSoftFocusBlur(blur);
        if (!isEditable()) {
            return;
        }
        timeLine.setSoftFocusBlur(blur);
    }

    public void setEnableSoftFocus2(boolean enable) {
        PlayerLog2.info(TAG, "setEnableSoftFocus:" + enable);
        this.editInfo.getInnerEffectInfo().setEnableSoftFocus(enable);
        if (!isEditable()) {
            return;
        }
        timeLine.setEnableSoftFocus(enable);
    }

    public void setDarkCornerFile2(String path, boolean decrypt) {
        PlayerLog2.info(TAG, "setDarkCornerFile path:" + path + " decrypt:" + decrypt);
        this.editInfo.getInnerEffectInfo().setDarkCornerFile(path);
        this.editInfo.getInnerEffectInfo().setDarkCornerFileDecrypt(decrypt);
        if (!isEditable()) {
            return;
        }
        timeLine.setDarkCornerFile(path, decrypt);
    }

    public void setEnableDarkCorner2(boolean enable, float alpha) {
        PlayerLog2.info(TAG, "setEnableDarkCorner enable:" + enable + " alpha:" + alpha);
        this.editInfo.getInnerEffectInfo().setEnableDarkCorner(enable);
        this.editInfo.getInnerEffectInfo().setDarkCornerAlpha(alpha);
        if (!isEditable()) {
            return;
        }
        timeLine.setEnableDarkCorner(enable, alpha);
    }

    /**
     * 设置水印
     *
     * @param waterMarkInfo 水印信息,详见 {@link WaterMarkInfo}
     */
    void setWaterMark(WaterMarkInfo waterMarkInfo) {
        PlayerLog2.info(TAG, "setWaterMark");
        // Unlike the volume and effect setters, returns before recording, so a watermark set while
        // editing is off is not kept in editInfo.
        if (!isEditable()) {
            return;
        }
        this.editInfo.setWaterMark(waterMarkInfo);
        // A null argument clears the record and removes and frees any current watermark.
        if (waterMarkInfo == null) {
            PlayerLog2.info(TAG, "watermark is null");

            if (watermark != null) {
                timeLine.removeWatermark(watermark);
                watermark.release();
                watermark = null;
            }
            return;
        }
        PlayerLog2.info(TAG, "configPath: " + waterMarkInfo.getConfigPath());
        SpeedTimeConverter timeConverter = speedMapper;
        // Each call removes and frees the previous watermark, then creates a new one.
        if (watermark != null) {
            timeLine.removeWatermark(watermark);
            watermark.release();
            watermark = null;
        }
        watermark = MTWatermark.WatermarkWithImagePath(waterMarkInfo.getImagePath(), waterMarkInfo.getWidth(), waterMarkInfo.getHeight(), waterMarkInfo.getConfigPath());
        // Float.MAX_VALUE acts as the "not set" value; the center is applied only when both
        // coordinates are below it.
        if (waterMarkInfo.getCenterX() < Float.MAX_VALUE && waterMarkInfo.getCenterY() < Float.MAX_VALUE) {
            watermark.setCenter(waterMarkInfo.getCenterX(), waterMarkInfo.getCenterY());
        }
        // 要显示的时间段
        long startTime = waterMarkInfo.getStartTime();
        // The start is mapped to its speed-adjusted position, and the duration is converted
        // relative to that same raw start, so the span keeps its place under speed changes.
        long timeFrom = timeConverter.getSpeedTime(startTime);
        long timeDuration = timeConverter.getSpeedDuration(startTime, waterMarkInfo.getDuration());

        watermark.setAlphaPremultiplied(waterMarkInfo.getIsAlphaPremultiplied());
        watermark.setStartPos(timeFrom);
        watermark.setVisible(waterMarkInfo.isVisible());
        PlayerLog2.info(TAG, "rawStartPos:" + startTime + " speedStartPos:" + timeFrom + " speedDuration:" + timeDuration);
        // Zero leaves the watermark's own default duration in place instead of setting an empty
        // span.
        if (timeDuration != 0) {
            watermark.setDuration(timeDuration);
        }
        timeLine.addWatermark(watermark);
    }

    /**
     * 添加视频遮罩
     *
     * 内部通过水印实现,如果有和水印一样的需求，要注意冲突
     */
    private void addVideoMasks(List<VideoMaskInfo> videoMaskInfoList) {
        PlayerLog2.info(TAG, "addVideoMask ");
        SpeedTimeConverter timeConverter = speedMapper;
        for (VideoMaskInfo videoMaskInfo : videoMaskInfoList) {
            MTWatermark mask = MTWatermark.WatermarkWithImagePath(videoMaskInfo.getMaskPath());
            int width = videoMaskInfo.getWidth();
            int height = videoMaskInfo.getHeight();
            mask.setWidthAndHeight(width, height);
            // Centering at half the size puts the mask's corner at the origin. For example, 720 by
            // 1280 gives a center of 360, 640.
            mask.setCenter(width / 2F, height / 2F);
            mask.setVisible(true);
            long startTime = videoMaskInfo.getStartTime();
            long timeFrom = timeConverter.getSpeedTime(startTime);
            long timDuration = timeConverter.getSpeedDuration(startTime, videoMaskInfo.getDuration());
            mask.setStartPos(timeFrom);
            // Same zero-duration rule as the watermark: zero keeps the default duration.
            if (timDuration != 0) {
                mask.setDuration(timDuration);
            }
            timeLine.addWatermark(mask);
        }
    }

    /**
     * 设置背景音乐
     */
    BaseTimeLineEditor setBgMusic(final BgMusicInfo bgMusicInfo) {
        PlayerLog2.info(TAG, "set bg music");
        // Returns before recording, so music set while editing is off is not stored in editInfo.
        if (!isEditable()) {
            return this;
        }
        this.editInfo.setBgMusicInfo(bgMusicInfo);
        // A null argument only clears the record; any existing bgMusicTrack is left as it is.
        if (bgMusicInfo == null) {
            PlayerLog2.info(TAG, "bgMusicInfo is null");
            return this;
        }
        PlayerLog2.info(TAG, "setBgMusic path:" + bgMusicInfo.getMusicPath());
        // Passes the timeline start, the length and the offset into the source file from the info
        // object; repeat and speed are then set on the new track before it is mixed in.
        bgMusicTrack = MTMVTrack.CreateMusicTrack(bgMusicInfo.getMusicPath(), bgMusicInfo.getStartTime(), bgMusicInfo.getDuration(), bgMusicInfo.getSourceStartTime());
        bgMusicTrack.setRepeat(bgMusicInfo.isRepeat());
        bgMusicTrack.setSpeed(bgMusicInfo.getSpeed());
        PlayerLog2.info(TAG, "bgMusicInfo isRepeat=" + bgMusicInfo.isRepeat());
        timeLine.addMixTrack(bgMusicTrack);
        return this;
    }

    /**
     * 添加或者更新字幕
     *
     * @param subtitleInfo 字幕信息,详见 {@link SubtitleInfo}
     */
    public void addOrUpdateSubtitle(SubtitleInfo subtitleInfo) {
        PlayerLog2.info(TAG, "addOrUpdateSubtitle");
        if (subtitleInfo == null) {
            PlayerLog2.info(TAG, "SubtitleInfo is null");
            return;
        }
        // Pairs are matched by identity (==), not equals, so the caller must pass back the same
        // SubtitleInfo object to update it.
        List<Pair<SubtitleInfo, MTSubtitle>> subtitleList = editInfo.getSubtitleList();
        MTSubtitle newSubtitle = null;
        for (Pair<SubtitleInfo, MTSubtitle> pair : subtitleList) {
            if (pair.first == subtitleInfo) {
                newSubtitle = pair.second;
                // A matching pair with no native subtitle does not end the search; control falls
                // through to creation below.
                if (newSubtitle != null) {
                    if (isEditable()) {
                        SubtitleInfoHelper.applySubtitleInfo(speedMapper, subtitleInfo, newSubtitle);
                        applySubtitleAnimation(subtitleInfo, newSubtitle);
                        PlayerLog2.info(TAG, "subtitle exist ,just update");
                    }
                    // When a match is found but editing is off, the timeline is left alone and no
                    // duplicate pair is added.
                    return;
                }
            }
        }

        // When editing is off, no native subtitle is created and a pair with a null second element
        // is stored; onApplyEditInfo later builds the native subtitle from it.
        if (isEditable()) {
            newSubtitle = SubtitleInfoHelper.createMTSubtitle(speedMapper, subtitleInfo);
            SubtitleInfoHelper.applySubtitleInfo(speedMapper, subtitleInfo, newSubtitle);
            applySubtitleAnimation(subtitleInfo, newSubtitle);

            if (newSubtitle != null) {
                timeLine.addSubtitle(newSubtitle);
            }
            PlayerLog2.info(TAG, "add subtitle to timeline");
        }

        subtitleList.add(new Pair<>(subtitleInfo, newSubtitle));
        PlayerLog2.info(TAG, "put subtitle to subtitle map");
    }

    /**
     * 字幕动画
     */
    private void applySubtitleAnimation(SubtitleInfo subtitleInfo, MTSubtitle MTSubtitle) {
        // A type of -1 or less means no animation; if either the in or the out type is set, a
        // non-empty material path is required, otherwise IllegalArgumentException is thrown.
        if (subtitleInfo.getInAnimationType() > -1 || subtitleInfo.getOutAnimationType() > -1) {
            String path = subtitleInfo.getTextEffectMaterialPath();
            if (path == null || path.equals("")) {
                throw new IllegalArgumentException("subtitle animation need material path! please set TextEffectMaterialPath");
            }
            // Loads the effect library before calling into MTTextTemplateEffect.
            NativeBaseClass.loadMvEffectLibrary();

            MTTextTemplateEffect.addSubtitleAnimation(MTSubtitle, subtitleInfo.getInAnimationStartTime(), subtitleInfo.getInAnimationDuration(), subtitleInfo.getInAnimationType(), subtitleInfo.getOutAnimationStartTime(), subtitleInfo.getOutAnimationDuration(), subtitleInfo.getOutAnimationType(), subtitleInfo.getTextEffectMaterialPath());
        }
    }


    /**
     * 设置字幕显示/隐藏
     */
    public void setSubtitleVisibility(SubtitleInfo subtitleInfo, boolean visible) {
        PlayerLog2.info(TAG, "updateSubtitleVisibility visible=" + visible);
        if (subtitleInfo == null) {
            PlayerLog2.info(TAG, "SubtitleInfo is null");
            return;
        }
        // Written into the info object even when editing is off, so a later replay creates the
        // subtitle with this visibility.
        subtitleInfo.setVisible(visible);
        if (!isEditable()) {
            PlayerLog2.info(TAG, "updateSubtitleVisibility return due to not editable");
            return;
        }

        List<Pair<SubtitleInfo, MTSubtitle>> subtitleList = editInfo.getSubtitleList();
        for (int i = 0; i < subtitleList.size(); ++i) {
            Pair<SubtitleInfo, MTSubtitle> pair = subtitleList.get(i);
            // Every pair holding this exact object is updated, not only the first.
            if (pair.first == subtitleInfo) {
                MTSubtitle newSubtitle = pair.second;
                if (newSubtitle != null) {
                    newSubtitle.setVisible(visible);
                    PlayerLog2.info(TAG, "update MTSubtitle visibility");
                }
            }
        }
    }

    /**
     * 设置全局滤镜效果
     */
    public void setGlobalShaderInfo(GlobalShaderInfo globalShaderInfo) {
        // Has no editable check, so the timeline shader is updated even when editing is off; a
        // null argument throws at the first getter after the record has been stored.
        this.editInfo.setGlobalShaderInfo(globalShaderInfo);
        timeLine.setGlobalShaderParam(
                globalShaderInfo.getBright(),
                globalShaderInfo.getContrast(),
                globalShaderInfo.getSaturate(),
                globalShaderInfo.getTemperStrength(),
                globalShaderInfo.getDarkStrength(),
                globalShaderInfo.getSharpenStrength());
        PlayerLog2.info(TAG, "setGlobalShaderInfo");
    }


    /**
     * 配置 audio fade out
     */
    public void setAudioFadeOut(int audioFadeOut) {
        PlayerLog2.info(TAG, "setAudioFadeOut " + audioFadeOut);
        this.editInfo.setAudioFadeOut(audioFadeOut);
        if (!isEditable()) {
            return;
        }
        // The fade setters follow the same pattern: record first, then touch the timeline only if
        // editable.
        timeLine.setAudioFadeOut(audioFadeOut);
    }

    /**
     * 配置 audio fade in
     */
    public void setAudioFadeIn(int audioFadeIn) {
        PlayerLog2.info(TAG, "setAudioFadeIn " + audioFadeIn);
        this.editInfo.setAudioFadeIn(audioFadeIn);
        if (!isEditable()) {
            return;
        }
        timeLine.setAudioFadeIn(audioFadeIn);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setEditInfo(TimeLineEditInfo editInfo) {
        PlayerLog2.info(TAG, "setEditInfo");
        // Must be set before applyEditInfo or any setter, since those read editInfo without a null
        // check.
        this.editInfo = editInfo;
    }

    /**
     * 应用编辑信息
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void applyEditInfo() {
        PlayerLog2.info(TAG, "applyEditInfo");
        onApplyEditInfo();
    }

    /**
     * 释放内容
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public final void release() {
        PlayerLog2.info(TAG, "release");
        onRelease();

        if (bgMusicTrack != null) {
            bgMusicTrack.release();
            bgMusicTrack = null;
        }

        for (MTMVGroup mtmvGroup : mvGroups) {
            mtmvGroup.release();
        }

        if (editInfo != null) {
            List<Pair<SubtitleInfo, MTSubtitle>> subtitleList = editInfo.getSubtitleList();
            for (Pair<SubtitleInfo, MTSubtitle> subtitleInfoMTSubtitlePair : subtitleList) {
                MTSubtitle subtitle = subtitleInfoMTSubtitlePair.second;
                // 不可编辑时添加的字幕没有 MTSubtitle
                if (subtitle != null) {
                    subtitle.release();
                }
            }
        }
        if (watermark != null) {
            watermark.release();
            watermark = null;
        }

        // After this, timeLine is null, and any setter that reaches the timeline would throw
        // NullPointerException.
        timeLine.release();
        timeLine = null;
    }

    /**
     * Steps run in this order: inner effects, masks, watermark, group speed, music, subtitles,
     * shader, volumes and fades. The setters it calls write the same values back into editInfo.
     */
    protected void onApplyEditInfo() {
        PlayerLog2.info(TAG, "onApplyEditInfo");
        final TimeLineEditInfo editInfo = this.editInfo;
        // 设置美颜
        applyInnerEffect(this.editInfo.getInnerEffectInfo());
        // 设置视频遮罩
        addVideoMasks(this.editInfo.getVideoMaskInfoList());
        // 设置水印
        setWaterMark(editInfo.getWaterMark());
        // 设置调速
        if (!editInfo.isEnableSeparateVideoSpeed()) {
            applySpeed(editInfo.getSpeed());
        }
        setBgMusic(this.editInfo.getBgMusicInfo());

        //应用字幕
        List<Pair<SubtitleInfo, MTSubtitle>> subtitleList = this.editInfo.getSubtitleList();
        // Runs without an editable check: each stored pair is rebuilt with a new native subtitle,
        // which is added to the timeline and replaces the pair's previous second element.
        for (int i = 0; i < subtitleList.size(); i++) {
            Pair<SubtitleInfo, MTSubtitle> pair = subtitleList.get(i);
            SubtitleInfo subtitleInfo = pair.first;
            MTSubtitle MTSubtitle = SubtitleInfoHelper.createMTSubtitle(speedMapper, subtitleInfo);
            SubtitleInfoHelper.applySubtitleInfo(speedMapper, subtitleInfo, MTSubtitle);
            applySubtitleAnimation(subtitleInfo, MTSubtitle);
            timeLine.addSubtitle(MTSubtitle);
            subtitleList.set(i, new Pair<>(subtitleInfo, MTSubtitle));
        }

        // The enable flag is always pushed; shader parameters are applied only when the shader is
        // enabled and its info exists.
        timeLine.setEnableGlobalShader(this.editInfo.isEnableGlobalShader());
        if (this.editInfo.isEnableGlobalShader() && this.editInfo.getGlobalShaderInfo() != null) {
            setGlobalShaderInfo(this.editInfo.getGlobalShaderInfo());
        }
        // 设置音量
        setVolume(editInfo.getVolume());
        // 设置背景音乐音量
        setBgMusicVolume(editInfo.getBgMusicVolume());
        // 设置audio fade in
        setAudioFadeIn(editInfo.getAudioFadeIn());
        // 设置 audio fade out
        setAudioFadeOut(editInfo.getAudioFadeOut());
    }

    protected void onRelease() {
        PlayerLog2.info(TAG, "onRelease");
    }

    /**
     * Null boxed flags mean "not configured", and that effect group is skipped entirely.
     */
    private void applyInnerEffect(InnerEffectInfo innerEffectInfo) {
        if (innerEffectInfo == null) {
            return;
        }
        if (innerEffectInfo.getAreaAsian() != null) {
            setBeautyAreaAsian(innerEffectInfo.getAreaAsian());
        }
        if (innerEffectInfo.getEnableBeauty() != null) {
            setBeauty(innerEffectInfo.getEnableBeauty(), innerEffectInfo.getBeautyLevel());
        }
        if (innerEffectInfo.getEnableSoftFocus() != null) {
            // The mask or vignette file is optional; when the group's flag is set, blur or alpha
            // and the enable flag are applied whether or not a file was given.
            if (innerEffectInfo.getSoftFocusMaskFile() != null) {
                setSoftFocusMaskFile2(innerEffectInfo.getSoftFocusMaskFile(), innerEffectInfo.isSoftFocusFileDecrypt());
            }
            setSoftFocusBlur2(innerEffectInfo.getSoftFocusBlur());
            setEnableSoftFocus2(innerEffectInfo.getEnableSoftFocus());
        }
        if (innerEffectInfo.getEnableDarkCorner() != null) {
            if (innerEffectInfo.getDarkCornerFile() != null) {
                setDarkCornerFile2(innerEffectInfo.getDarkCornerFile(), innerEffectInfo.isDarkCornerFileDecrypt());
            }
            setEnableDarkCorner2(innerEffectInfo.getEnableDarkCorner(), innerEffectInfo.getDarkCornerAlpha());
        }
    }

}
