/*
 * Converts a SubtitleInfo model into a new core subtitle object, and copies later model changes
 * onto an existing one. Both paths pass the start position and duration through the
 * SpeedTimeConverter's getSpeedTime and getSpeedDuration before use. Null input is logged and
 * gives null or no change.
 */
package unnamed;

import android.graphics.Color;

import com.renvozo.library.media.model.SubtitleInfo;
import com.renvozo.media.mtmvcore.MTSubtitle;

public class SubtitleInfoHelper {

    public static MTSubtitle createMTSubtitle(SpeedTimeConverter speedTimeConverter, SubtitleInfo subtitleInfo) {
        if (subtitleInfo == null) {
            PlayerLog2.info("SubtitleInfoHelper", "parameter SubtitleInfo cannot be null when createMTSubtitle");
            return null;
        } else {
            // A null or empty text file path gives null with a warning. Creation uses only the
            // text file, plist file and converted times; the style fields are set by
            // applySubtitleInfo.
            if (subtitleInfo.getTextFile() != null && !subtitleInfo.getTextFile().equals("")) {
                long startTime = speedTimeConverter.getSpeedTime(subtitleInfo.getStartPos());
                // The converter receives both the start position and the duration, not the
                // duration alone.
                long duration = speedTimeConverter.getSpeedDuration(subtitleInfo.getStartPos(), subtitleInfo.getDuration());
                return new MTSubtitle(subtitleInfo.getTextFile(), subtitleInfo.getPlistFile(), startTime, duration);
            } else {
                PlayerLog2.warn("SubtitleInfoHelper", "SubtitleInfo TextFile path is empty!,create MTSubtitle failed!");
                return null;
            }
        }
    }

    public static void applySubtitleInfo(SpeedTimeConverter speedTimeConverter, SubtitleInfo subtitleInfo, MTSubtitle mtSubtitle) {
        // speedTimeConverter is not checked here and must be non-null.
        if (subtitleInfo == null || mtSubtitle == null) {
            PlayerLog2.info("SubtitleInfoHelper", "parameter cannot be null when applySubtitleInfoToMTSubtitle");
            return;
        }
        long startTime = speedTimeConverter.getSpeedTime(subtitleInfo.getStartPos());
        long duration = speedTimeConverter.getSpeedDuration(subtitleInfo.getStartPos(), subtitleInfo.getDuration());
        mtSubtitle.updateText(subtitleInfo.getTextFile());
        mtSubtitle.setStartPos(startTime);
        mtSubtitle.setDuration(duration);
        mtSubtitle.setVisible(subtitleInfo.getVisible());
        mtSubtitle.setTextUseColor(subtitleInfo.getTextUseColor());
        mtSubtitle.setTextAlphaPremultiplied(subtitleInfo.getTextAlphaPremultiplied());
        mtSubtitle.setScale(subtitleInfo.getScaleX(), subtitleInfo.getScaleY());
        mtSubtitle.setAlpha(subtitleInfo.getAlpha());
        // A value of -1 in the model means unset: that property is skipped and keeps whatever the
        // subtitle already had. Size and center need both values set, so a center of (-1, 200) is
        // not applied.
        if (subtitleInfo.getFlipFlag() != -1) {
            mtSubtitle.setFlip(subtitleInfo.getFlipFlag());
        }
        if (subtitleInfo.getTextColor() != -1) {
            int color = subtitleInfo.getTextColor();
            // Only the red, green and blue channels of the packed color are passed on; alpha goes
            // separately through setAlpha.
            mtSubtitle.setTextColor(Color.red(color), Color.green(color), Color.blue(color));
        }
        if (subtitleInfo.getTextWidth() != -1 && subtitleInfo.getTextHeight() != -1) {
            mtSubtitle.setTextWidthAndHeight(subtitleInfo.getTextWidth(), subtitleInfo.getTextHeight());
        }
        if (subtitleInfo.getCenterX() != -1 && subtitleInfo.getCenterY() != -1) {
            mtSubtitle.setCenter(subtitleInfo.getCenterX(), subtitleInfo.getCenterY());
        }
        if (subtitleInfo.getRotateAngle() != -1) {
            mtSubtitle.setRotateAngle(subtitleInfo.getRotateAngle());
        }
    }

}
