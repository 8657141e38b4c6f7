/*
 * Builds video groups and tracks for a timeline editor; subclasses create the editor itself.
 * addVideoMetadata fills in missing clip size or duration from the media file, then has
 * createVideoTrack build a track. That track is undone from the file's rotation, cropped to the
 * clip rect, fitted into the output size and centered. The track goes into a new group with the
 * group volume and speed, and the group is added to the timeline editor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;
import com.renvozo.media.mtmvcore.MTMVGroup;
import com.renvozo.media.mtmvcore.MTMVTrack;

public abstract class TimeLineFactory {
    public abstract BaseTimeLineEditor createTimeLine(@NonNull Context context, @NonNull MVEditor editor);

    /**
     * Returns {0, 0} when any argument is 0; otherwise the result keeps the track's aspect ratio
     * and never exceeds the output size.
     */
    public int[] resizeTrackSize(int outWidth, int outHeight, int trackWidth, int trackHeight) {
        int[] trackSize = new int[2];
        if (outWidth == 0 || outHeight == 0 || trackWidth == 0 || trackHeight == 0) {
            PlayerLog2.warn("AbsTimeLineFactory", "illegal arguments in resizeTrackWidthAndHeight");
            return trackSize;
        }
        // Fit the track into the output area, keeping the track's aspect ratio
        if ((double) outWidth / outHeight > (double) trackWidth / trackHeight) {
            // The output is wider than the track, so height is kept: output 1920x1080 with track
            // 1080x1920 gives width 1080 * (1080 / 1920) = 607, so the result is {607, 1080}.
            outWidth = (int) (trackWidth * ((double) outHeight / trackHeight));
        } else {
            // Output 1080x1920 with track 1920x1080 keeps width 1080, and height becomes 1920 *
            // (1080 / 1920) = 1080 * 0.5625 = 607.5, which the int cast truncates to 607.
            outHeight = (int) (trackHeight * ((double) outWidth / trackWidth));
        }
        trackSize[0] = outWidth;
        trackSize[1] = outHeight;
        return trackSize;
    }

    /**
     * The track is placed from position 0 with the clip's duration, and reads the source from its
     * source start time.
     */
    protected MTMVTrack createVideoTrack(VideoMetadata metadata, int outWidth, int outHeight) {
        MTMVTrack track = MTMVTrack.CreateVideoTrack(metadata.getPath(), 0L, metadata.getDuration(), metadata.getSourceStartTime());
        PlayerLog2.info("AbsTimeLineFactory", "video path=" + metadata.getPath());
        PlayerLog2.info("AbsTimeLineFactory", "video duration=" + metadata.getDuration());
        int trackWidth = metadata.getWidth();
        int trackHeight = metadata.getHeight();
        int videoRotateAngle = metadata.getRotateAngle();
        if (videoRotateAngle != 0) {
            // The content is turned back by the file's rotation; for example, 90 becomes 270 and
            // 180 stays 180.
            track.setContentRotateAngle((360 - videoRotateAngle) % 360);
            PlayerLog2.info("AbsTimeLineFactory", "createVideoTrack--video rotateAngle=" + videoRotateAngle);
            // For 90 or 270 the width and height swap, so the crop and fit below use the upright
            // size.
            if (videoRotateAngle % 180 != 0) {
                PlayerLog2.info("AbsTimeLineFactory", "createVideoTrack--swap videoWidth and videoHeight due to rotate");
                int swap = trackHeight;
                trackHeight = trackWidth;
                trackWidth = swap;
            }
        }
        if (metadata.getClipRect() != null) {
            Rect clipRect = metadata.getClipRect();
            // The clip rect is normalized against the upright size, so the rotation swap above
            // must come first.
            NormalizedRect rect = new NormalizedRect(clipRect, trackWidth, trackHeight);
            track.setUV(rect.getLeft(), rect.getRight(), rect.getBottom(), rect.getTop());
            PlayerLog2.info("AbsTimeLineFactory", "video clip rect=" + clipRect.toShortString());
            // After cropping, the track size becomes the clip rect's size, in the same pixel units
            // as the metadata width and height.
            trackWidth = clipRect.width();
            trackHeight = clipRect.height();
        }
        // A zero width or height skips fitting and is passed on as it is.
        if (!(trackWidth == 0 || trackHeight == 0)) {
            PlayerLog2.info("AbsTimeLineFactory", "before track resize trackWidth=" + trackWidth + " trackHeight=" + trackHeight);
            int[] size = resizeTrackSize(outWidth, outHeight, trackWidth, trackHeight);
            trackWidth = size[0];
            trackHeight = size[1];
            PlayerLog2.info("AbsTimeLineFactory", "after track resize trackWidth=" + trackWidth + " trackHeight=" + trackHeight);
        }
        track.setWidthAndHeight(trackWidth, trackHeight);
        // The track is always centered in the output, whatever its fitted size.
        track.setCenter(outWidth / 2.0f, outHeight / 2.0f);
        return track;
    }

    /**
     * Fills in missing clip data, then builds one group holding one track and appends it to the
     * timeline editor.
     */
    protected void addVideoMetadata(Context context, MVEditor editor, MVSaveInfo saveInfo, BaseTimeLineEditor timeLineEditor, VideoMetadata videoMetadata, boolean editAV) {
        PlayerLog2.info("AbsTimeLineFactory", "addVideoMetadata");
        long videoDuration = videoMetadata.getDuration();
        // A duration of -1 or a zero width or height triggers a read from the media file. Width
        // and height are always overwritten from it, and the duration is overwritten only when it
        // was -1.
        if (videoDuration == -1 || videoMetadata.getWidth() == 0 || videoMetadata.getHeight() == 0) {
            MediaInfoReader.MediaInfo videoInfo = MediaInfoReader.read(context, videoMetadata.getPath());
            if (videoInfo != null) {
                videoMetadata.setWidth(videoInfo.getWidth());
                videoMetadata.setHeight(videoInfo.getHeight());
                if (videoDuration == -1) {
                    // The reader's float duration is scaled by 1000; if the reader returns null, a
                    // -1 duration is left as it is.
                    videoDuration = (long) (videoInfo.getDuration() * 1000.0f);
                    videoMetadata.setDuration(videoDuration);
                }
            }
        }
        // The group length is the duration after the lookup above, so the lookup must run first.
        MTMVGroup videoGroup = MTMVGroup.CreateVideoGroup(videoDuration);
        MTMVTrack videoTrack = createVideoTrack(videoMetadata, saveInfo.getOutputWidth(), saveInfo.getOutputHeight());
        videoTrack.setVolume(videoMetadata.getmVideoOrigVolume());
        videoGroup.setVolume(videoMetadata.getVideoVolume());
        videoGroup.addTrack(videoTrack);
        // editAV selects the clip's own speed; otherwise the editor-wide speed applies.
        if (editAV) {
            videoGroup.setSpeed(videoMetadata.getSpeed());
        } else {
            videoGroup.setSpeed(editor.getSpeed());
        }
        // The track is released only after it has been configured and added to the group, and the
        // group is then handed to the timeline editor.
        videoTrack.release();
        timeLineEditor.addMVGroup(videoGroup);
    }
}
