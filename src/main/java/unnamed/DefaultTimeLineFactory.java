/*
 * Builds the editor's timeline holder by attaching a fresh MTMVTimeLine to an MVTimeLineHolder.
 * Each VideoMetadata entry of the editor's MVInfo is then added through the inherited
 * addVideoMetadata, along with the save info and the separate-speed flag. Other metadata types are
 * skipped. An editor whose info is not an MVInfo gets back the holder with its empty timeline.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.mv.AbsMVMetadata;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.mv.MVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;
import com.renvozo.media.mtmvcore.MTMVTimeLine;

import java.util.List;

public class DefaultTimeLineFactory extends TimeLineFactory {
    private static final String TAG = "DefaultTimeLineFactory";

    @Override
    public BaseTimeLineEditor createTimeLine(@NonNull Context context, @NonNull MVEditor baseEditor) {

        MVTimeLineHolder mvTimeLineHolder = new MVTimeLineHolder(baseEditor);

        BaseMVInfo baseMVInfo = baseEditor.getMVInfo();
        MTMVTimeLine timeLine = new MTMVTimeLine();
        mvTimeLineHolder.setTimeLine(timeLine);

        // The separate-speed flag is read before the type check, but only addVideoMetadata uses
        // it. With an empty metadata list the loop does nothing and the holder still carries the
        // new timeline.
        boolean isMultiSpeed = baseEditor.isEnableSeparateVideoSpeed();
        if (!(baseMVInfo instanceof MVInfo)) {
            PlayerLog2.warn(TAG, "baseMVInfo instanceof MVInfo false return.");
            return mvTimeLineHolder;
        }

        MVInfo mvInfo = (MVInfo) baseMVInfo;
        MVSaveInfo baseSaveInfo = baseEditor.getSaveInfo();

        List<AbsMVMetadata> metadata = mvInfo.getMetadata();
        for (final AbsMVMetadata meta : metadata) {

            if (meta instanceof VideoMetadata) {

                VideoMetadata videoMetadata = (VideoMetadata) meta;
                addVideoMetadata(context, baseEditor, baseSaveInfo, mvTimeLineHolder, videoMetadata, isMultiSpeed);
            }

        }
        return mvTimeLineHolder;

    }

}
