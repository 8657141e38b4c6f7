/*
 * Gathers the edit settings applied to a whole timeline: original and background music volume,
 * playback speed, global shader, watermark, background music, MV, video masks, inner effects, a
 * separate-video-speed switch, subtitles and audio fade durations. A transient flag tells whether
 * the timeline has to be built again. It starts true, the speed, watermark and MV setters set it
 * back to true, and only a call to setIsNeedReCreateTimeLine(false) clears it. Part of the state
 * does not cross a Parcel: subtitles, the recreate flag and the fade durations are never written.
 */
package com.renvozo.library.media.model.edit;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.renvozo.library.media.model.BgMusicInfo;
import com.renvozo.library.media.model.GlobalShaderInfo;
import com.renvozo.library.media.model.InnerEffectInfo;
import com.renvozo.library.media.model.SubtitleInfo;
import com.renvozo.library.media.model.VideoMaskInfo;
import com.renvozo.library.media.model.WaterMarkInfo;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.media.mtmvcore.MTSubtitle;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.PlayerLog2;

public class TimeLineEditInfo implements Parcelable {
    /**
     * Volumes and speed start at 1.0, and a Parcel copy takes the sent values instead.
     */
    private float mVolume = 1.0f;
    private float mBgMusicVolume = 1.0f;
    private float mSpeed = 1.0f;
    private boolean mEnableGlobalShader;
    private GlobalShaderInfo mGlobalShaderInfo;
    private WaterMarkInfo mWatermark;
    private BgMusicInfo mBgMusicInfo;
    private BaseMVInfo mBaseMVInfo;
    private List<VideoMaskInfo> mVideoMaskInfoList;
    private InnerEffectInfo mInnerEffectInfo;
    private boolean mEnableSeparateVideoSpeed = false;
    /**
     * A copy-on-write list, so readers can iterate while pairs are added or removed without a
     * ConcurrentModificationException. Each entry pairs a SubtitleInfo with an MTSubtitle. A copy
     * rebuilt from a Parcel starts with this list empty.
     */
    private transient List<Pair<SubtitleInfo, MTSubtitle>> mSubtitleMap = new CopyOnWriteArrayList<>();//字幕
    /**
     * True on every new instance, including one rebuilt from a Parcel, because field initializers
     * run before either constructor body.
     */
    private transient boolean mIsNeedReCreateTimeLine = true;
    private static final String TAG = "TimeLineEditInfo";
    private int mAudioFadeInDuration;
    private int mAudioFadeOutDuration;

    public TimeLineEditInfo() {
        this.mInnerEffectInfo = new InnerEffectInfo();
        // A LinkedList here, while an instance from a Parcel holds the ArrayList returned by
        // createTypedArrayList.
        this.mVideoMaskInfoList = new LinkedList<>();
    }

    protected TimeLineEditInfo(Parcel in) {
        // Reads mirror writeToParcel one for one. The nested parcelables are loaded with their own
        // class loaders so that their CREATORs can be found.
        mVolume = in.readFloat();
        mBgMusicVolume = in.readFloat();
        mSpeed = in.readFloat();
        mEnableGlobalShader = in.readByte() != 0;
        mGlobalShaderInfo = in.readParcelable(GlobalShaderInfo.class.getClassLoader());
        mWatermark = in.readParcelable(WaterMarkInfo.class.getClassLoader());
        mBgMusicInfo = in.readParcelable(BgMusicInfo.class.getClassLoader());
        mBaseMVInfo = in.readParcelable(BaseMVInfo.class.getClassLoader());
        mVideoMaskInfoList = in.createTypedArrayList(VideoMaskInfo.CREATOR);
        mEnableSeparateVideoSpeed = in.readByte() != 0;
        mInnerEffectInfo = in.readParcelable(InnerEffectInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mVolume);
        dest.writeFloat(mBgMusicVolume);
        dest.writeFloat(mSpeed);
        dest.writeByte((byte) (mEnableGlobalShader ? 1 : 0));
        dest.writeParcelable(mGlobalShaderInfo, flags);
        dest.writeParcelable(mWatermark, flags);
        dest.writeParcelable(mBgMusicInfo, flags);
        dest.writeParcelable(mBaseMVInfo, flags);
        // Writes the mask list with writeTypedList, which the createTypedArrayList call in the
        // Parcel constructor reads back element by element.
        dest.writeTypedList(mVideoMaskInfoList);
        dest.writeByte((byte) (mEnableSeparateVideoSpeed ? 1 : 0));
        dest.writeParcelable(mInnerEffectInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeLineEditInfo> CREATOR = new Creator<TimeLineEditInfo>() {
        @Override
        public TimeLineEditInfo createFromParcel(Parcel in) {
            return new TimeLineEditInfo(in);
        }

        @Override
        public TimeLineEditInfo[] newArray(int size) {
            return new TimeLineEditInfo[size];
        }
    };

    public float getVolume() {
        return mVolume;
    }

    /**
     * 设置音量
     *
     * @param volume
     */
    public void setVolume(float volume) {
        mVolume = volume;
    }

    public float getBgMusicVolume() {
        return mBgMusicVolume;
    }

    /**
     * 设置背景音乐音量
     *
     * @param bgMusicVolume
     */
    public void setBgMusicVolume(float bgMusicVolume) {
        mBgMusicVolume = bgMusicVolume;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * 设置速度
     *
     * @param speed
     */
    public void setSpeed(float speed) {
        // Marks the timeline for rebuilding, e.g. changing speed from 1.0 to 2.0 sets the flag
        // true even if it had been cleared.
        setIsNeedReCreateTimeLine(true);
        mSpeed = speed;
    }

    public boolean isEnableGlobalShader() {
        return mEnableGlobalShader;
    }

    /**
     * 设置是否开启全局shader
     *
     * @param enableGlobalShader
     */
    public void setEnableGlobalShader(boolean enableGlobalShader) {
        mEnableGlobalShader = enableGlobalShader;
    }

    public GlobalShaderInfo getGlobalShaderInfo() {
        return mGlobalShaderInfo;
    }

    /**
     * 设置shader 参数
     *
     * @param globalShaderInfo
     */
    public void setGlobalShaderInfo(GlobalShaderInfo globalShaderInfo) {
        // Does not touch the recreate flag, unlike setSpeed, setWaterMark and setMVInfo. The same
        // holds for the volume and background music setters.
        mGlobalShaderInfo = globalShaderInfo;
    }

    public WaterMarkInfo getWaterMark() {
        return mWatermark;
    }

    /**
     * 设置水印参数
     *
     * @param newWaterMark
     */
    public void setWaterMark(WaterMarkInfo newWaterMark) {
        setIsNeedReCreateTimeLine(true);
        mWatermark = newWaterMark;
    }

    public BgMusicInfo getBgMusicInfo() {
        return mBgMusicInfo;
    }

    /**
     * 设置背景音乐参数
     *
     * @param newBgMusicInfo
     */
    public void setBgMusicInfo(BgMusicInfo newBgMusicInfo) {
        mBgMusicInfo = newBgMusicInfo;
    }

    /**
     * 获取mv参数
     */
    public BaseMVInfo getMVInfo() {
        return mBaseMVInfo;
    }

    public void setMVInfo(BaseMVInfo newBaseMVInfo) {
        PlayerLog2.info(TAG, "setMVInfo");
        setIsNeedReCreateTimeLine(true);
        mBaseMVInfo = newBaseMVInfo;
    }

    public boolean isNeedReCreateTimeLine() {
        return mIsNeedReCreateTimeLine;
    }

    public void setIsNeedReCreateTimeLine(boolean isNeedReCreateTimeLine) {
        // Logs every change of the flag, both setting and clearing.
        PlayerLog2.info(TAG, "setIsNeedReCreateTimeLine:" + isNeedReCreateTimeLine);
        mIsNeedReCreateTimeLine = isNeedReCreateTimeLine;
    }

    /**
     * 获取字幕列表
     *
     */
    public List<Pair<SubtitleInfo, MTSubtitle>> getSubtitleList() {
        // Returns the live list, so callers add and remove subtitle pairs on it directly.
        return mSubtitleMap;
    }

    /**
     * 增加遮罩信息
     *
     */
    public void addVideoMaskInfo(VideoMaskInfo maskInfo) {
        // Appends to the live list without a null or duplicate check, and the change does not set
        // the recreate flag.
        mVideoMaskInfoList.add(maskInfo);

    }

    /**
     * 获取遮罩列表
     */
    public List<VideoMaskInfo> getVideoMaskInfoList() {
        return mVideoMaskInfoList;
    }

    public boolean isEnableSeparateVideoSpeed() {
        return mEnableSeparateVideoSpeed;
    }

    /**
     * 是否分离视频速度
     *
     * @param enableSeparateVideoSpeed
     */
    public void setEnableSeparateVideoSpeed(boolean enableSeparateVideoSpeed) {
        mEnableSeparateVideoSpeed = enableSeparateVideoSpeed;
    }

    public InnerEffectInfo getInnerEffectInfo() {
        return mInnerEffectInfo;
    }

    public int getAudioFadeOut() {
        // Fade durations are not written to a Parcel, so a rebuilt copy reports 0 for both until
        // they are set again.
        return mAudioFadeOutDuration;
    }

    /**
     * 设置音频淡出
     *
     * @param fadeOut
     */
    public void setAudioFadeOut(int fadeOut) {
        this.mAudioFadeOutDuration = fadeOut;
    }

    /**
     * 设置音频淡入
     *
     * @param fadeIn
     */
    public void setAudioFadeIn(int fadeIn) {
        this.mAudioFadeInDuration = fadeIn;
    }

    public int getAudioFadeIn() {
        return mAudioFadeInDuration;
    }
}
