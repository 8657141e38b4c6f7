package com.renvozo.wide.community.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import com.google.gson.Gson;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import unnamed.R;

/** A user's works open at the chosen video, and its share button offers the share platforms. */
@RunWith(RobolectricTestRunner.class)
public class UserVideoActivityTest {

    private static RecommendEntity video(String id) {
        return new Gson().fromJson("{id:'" + id + "',title:'Video " + id + "',cover_url:'',video_url:'http://v/" + id
                + ".mp4',created_at:'',user:{uid:9,nickname:'n'},voiceover:{id:1,name:'aside'}}", RecommendEntity.class);
    }

    @Test
    public void opensAtTheChosenVideoAndSharesIt() {
        Mp4Info.install();
        ArrayList<RecommendEntity> works = new ArrayList<>();
        works.add(video("1"));
        works.add(video("2"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserVideoActivity.class)
                .putParcelableArrayListExtra("intent_user_video_list", works)
                .putExtra("intent_user_info_list", "9").putExtra("intent_user_video_index", 1);
        UserVideoActivity activity = Robolectric.buildActivity(UserVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", activity.getCurrentEntity().getId());
        RecyclerView pager = activity.findViewById(R.id.rv_feed_community);
        pager.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_share_feed_community).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView platforms = dialog.findViewById(R.id.rv_share_item_list_common);
        assertEquals(7, platforms.getAdapter().getItemCount());
    }
}
