// Stand-in for the native MTMV engine's com.renvozo.media.mtmvcore.MTMVTimeLine: the groups, mixed
// tracks, watermarks, subtitles and filters of one edit. Its handle finds it again (fromHandle),
// as the native player finds its timeline.
package com.renvozo.media.mtmvcore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MTMVTimeLine {
    private static final Map<Long, MTMVTimeLine> LIVE = new ConcurrentHashMap<>();
    private final long handle;
    private final List<MTMVGroup> groups = new ArrayList<>();
    private final List<MTITrack> overlays = new ArrayList<>();
    private final Map<Long, int[]> shaders = new ConcurrentHashMap<>();
    private final float[] volumes = {1f, 1f};
    private long shaderFactory;

    public MTMVTimeLine() {
        this(MTITrack.newHandle());
    }

    public MTMVTimeLine(long handle) {
        this.handle = handle;
        LIVE.put(handle, this);
    }

    public static MTMVTimeLine fromHandle(long handle) {
        return LIVE.get(handle);
    }

    public long getNativeTimeLine() {
        return handle;
    }

    public void pushBackGroup(MTMVGroup group) {
        groups.add(group);
    }

    public void addMixTrack(MTMVTrack track) {
        overlays.add(track);
    }

    public void addWatermark(MTWatermark watermark) {
        overlays.add(watermark);
    }

    public void removeWatermark(MTWatermark watermark) {
        overlays.remove(watermark);
    }

    public void addSubtitle(MTSubtitle subtitle) {
        overlays.add(subtitle);
    }

    /** Σ of each group's duration divided by its speed, in ms. */
    public long getDuration() {
        long sum = 0;
        for (MTMVGroup group : groups) {
            sum += group.getDuration();
        }
        return sum;
    }

    /** The video files the groups play, in timeline order. */
    public List<String> getVideoPaths() {
        List<String> paths = new ArrayList<>();
        for (MTMVGroup group : groups) {
            for (MTMVTrack track : group.tracks) {
                if (track.video) paths.add(track.path);
            }
        }
        return paths;
    }

    public void setVolume(float volume, int which) {
        volumes[which] = volume;
    }

    public void setEnableBeauty(boolean enable, float intensity) {
    }

    public void setBeautyArea(boolean isAsian) {
    }

    public void setSoftFocusMaskFile(String path, boolean encrypted) {
    }

    public void setSoftFocusBlur(float blur) {
    }

    public void setEnableSoftFocus(boolean enable) {
    }

    public void setDarkCornerFile(String path, boolean encrypted) {
    }

    public void setEnableDarkCorner(boolean enable, float alpha) {
    }

    public void setGlobalShaderParam(float bright, float contrast, float saturate, float temper, float dark, float sharpen) {
    }

    public void setEnableGlobalShader(boolean enable) {
    }

    public void setAudioFadeIn(int ms) {
    }

    public void setAudioFadeOut(int ms) {
    }

    public void setShaderFactory(long factory) {
        shaderFactory = factory;
    }

    /** Applies shader filterId at a level over [start, start+duration); returns its handle. */
    public long pushShaderApplyList(int filterId, int level, long start, long duration, float percent) {
        long ptr = MTITrack.newHandle();
        shaders.put(ptr, new int[]{filterId, level});
        return ptr;
    }

    public void removeShaderFromApplyList(long ptr) {
        shaders.remove(ptr);
    }

    public void release() {
        LIVE.remove(handle);
    }
}
