/*
 * Robolectric tests of the user page against a local CommunityServer. One test loads a profile and
 * saves edits that the server keeps. Another deletes a work, which drops it from the grid and from
 * the server. The third saves the page's share card as a picture after a rotation. signIn waits
 * for the account SDK's executor to go idle before storing the token. Unlike the feedback test's
 * version, waitFor does not assert on a timeout, so each check falls to the assertion that
 * follows. Calling it with () -> true just idles the main looper once.
 */
package com.renvozo.wide.community.ui.userpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.app.Application;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.wide.community.ui.feed.viewmodel.RecommendViewmodel;
import com.renvozo.wide.community.ui.feed.widget.ShareItemEnum;
import com.renvozo.wide.community.ui.userinfo.UserInfoActivity;
import com.renvozo.wide.community.ui.userpage.mvvm.UserPageRepository;
import com.renvozo.wide.community.ui.userpage.mvvm.UserPageViewModel;
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity;
import com.renvozo.wide.framework.db.entity.userpage.UserInfo;
import com.renvozo.wide.stubserver.CommunityServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import unnamed.AccountTokenStore;
import unnamed.ExecutorUtil;
import unnamed.ApiManager;
import unnamed.FeedViewModel;
import unnamed.R;
import unnamed.SavePathHelper;
import unnamed.ShareItemEntity;
import unnamed.VideoIdHolder;

@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void signIn(long uid) throws Exception {
        CommunityServer.start();
        // The start runs the account SDK's init on its executor: let it end before signing in
        ThreadPoolExecutor sdk = (ThreadPoolExecutor) ExecutorUtil.getExecutor();
        // Waits until no task is running and none is queued, so SDK init cannot overwrite the
        // token stored below.
        waitFor(() -> sdk.getActiveCount() == 0 && sdk.getQueue().isEmpty());
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(CommunityServer.tokenFor(uid));
        bean.setId_ex(String.valueOf(uid));
        AccountTokenStore.keepAccessToken(bean, AccountSdk.getClientId());
        ApiManager.Companion.getInstance().setAccessToken(bean.getAccess_token());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs whatever the final check left posted. A timed-out wait just returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void profileLoadsFromTheServerAndTheEditorSavesNicknameAndGender() throws Exception {
        signIn(1001);
        UserPageRepository page = new UserPageRepository();
        List<UserInfo> shown = new ArrayList<>();
        // observeForever has no lifecycle to stop it; null values are skipped, so shown holds only
        // loaded profiles.
        page.queryUserInfo("1001").observeForever(u -> { if (u != null) shown.add(u); });
        // The fetched profile reaches shown through the LiveData that queryUserInfo returned.
        page.fetchUserInfo("1001");
        waitFor(() -> !shown.isEmpty());
        assertEquals("Ada", last(shown).getNickname());
        // Gender is stored as "f" or "m" and shown through the female/male strings.
        assertEquals("f", last(shown).getGender());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfoActivity.Companion.start(host, last(shown));
        UserInfoActivity editor = Robolectric.buildActivity(UserInfoActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> true);
        EditText nickname = editor.findViewById(R.id.et_user_nickname_userinfo_community);
        TextView gender = editor.findViewById(R.id.tv_user_gender_userinfo_community);
        assertEquals("Ada", nickname.getText().toString());
        assertEquals(app.getString(R.string.female_userinfo_community), gender.getText().toString());
        nickname.setText("Ann");
        waitFor(() -> true);
        editor.findViewById(R.id.view_user_gender_bg_community).performClick();
        // The gender dialog's first button selects male, as the next assertion shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_first_userinfo_community).performClick();
        waitFor(() -> true);
        assertEquals(app.getString(R.string.male_userinfo_community), gender.getText().toString());
        editor.findViewById(R.id.btn_update_userinfo_community).performClick();
        // Saving pushes the edited profile into the same LiveData observed above.
        waitFor(() -> last(shown).getNickname().equals("Ann"));
        assertEquals("m", last(shown).getGender());

        // The server keeps both: a fresh load brings them back.
        shown.clear();
        page.fetchUserInfo("1001");
        waitFor(() -> !shown.isEmpty());
        assertEquals("Ann", last(shown).getNickname());
        assertEquals("m", last(shown).getGender());
    }

    @Test
    public void deletingAWorkDropsItFromTheGridAndFromTheServer() throws Exception {
        signIn(1001);
        UserPageViewModel viewModel = new UserPageViewModel(null, app, new UserPageRepository());
        List<List<RecommendEntity>> grid = new ArrayList<>();
        // Each emission is copied, so later changes to the data list cannot alter the snapshots
        // already recorded.
        viewModel.observeUserWorks().observeForever(w -> { if (w != null) grid.add(new ArrayList<>(w.getData())); });
        viewModel.requestUserInfo("1001");
        waitFor(() -> !grid.isEmpty());
        String id = grid.get(0).get(0).getId();

        // What the owner's delete in UserVideoActivity does.
        new RecommendViewmodel(app, new FeedViewModel()).deleteRecommendById(id);
        EventBus.getDefault().post(new VideoIdHolder(id));
        // Waits for a second grid emission, the one caused by the deletion.
        waitFor(() -> grid.size() == 2);
        // The grid after deletion is exactly one item shorter than the first one.
        assertEquals(grid.get(0).size() - 1, grid.get(1).size());
        assertFalse(ids(grid.get(1)).contains(id));

        UserPageRepository fresh = new UserPageRepository();
        List<String> onServer = new ArrayList<>();
        fresh.getWorksLiveData().observeForever(w -> { if (w != null) onServer.addAll(ids(w.getData())); });
        String deleted = app.getString(R.string.delete_video_success_user_video_community);
        // Waits for the deletion-success toast before refreshing, so the server has processed the
        // delete first.
        waitFor(() -> deleted.equals(toastText()));
        fresh.refreshWorks("1001");
        waitFor(() -> !onServer.isEmpty());
        assertFalse(onServer.contains(id));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes images as a device does
    public void ownPageSharesItsCardAndPictureSavesItAfterARotation() throws Exception {
        signIn(1001);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserPageActivity.Companion.start(host, null);
        ActivityController<UserPageActivity> controller = Robolectric.buildActivity(UserPageActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange returns the controller, and get then gives the page after the
        // rotation.
        UserPageActivity page = controller.configurationChange(landscape).get();
        UserPageViewModel viewModel = ViewModelProviders.of(page).get(UserPageViewModel.class);
        // The share button needs both the profile and the works loaded.
        waitFor(() -> viewModel.observeUserInfo("1001").getValue() != null && viewModel.observeUserWorks().getValue() != null);
        page.findViewById(R.id.iv_userpage_share_community).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_item_list_common) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        BaseQuickAdapter items = (BaseQuickAdapter) ((RecyclerView) dialog.findViewById(R.id.rv_share_item_list_common)).getAdapter();
        for (int i = 0; i < items.getItemCount(); i++) {
            if (((ShareItemEntity) items.getData().get(i)).getShareType() == ShareItemEnum.Picture) {
                // Only the Picture entry is clicked; the other share items are skipped.
                items.getOnItemClickListener().onItemClick(items, null, i);
            }
        }
        // the user allows the storage permission that Picture asks for
        long asking = System.currentTimeMillis();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The results {0, 0} are PERMISSION_GRANTED for both requested permissions.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        waitFor(() -> app.getString(R.string.save_success_framenwork).equals(toastText()));
        File[] saved = new File(SavePathHelper.INSTANCE.getSavePath()).listFiles((dir, name) ->
                name.startsWith("WIDE_") && Long.parseLong(name.substring(5, name.length() - 4)) >= asking);
        assertEquals(1, saved.length);
        byte[] card = Files.readAllBytes(saved[0].toPath());
        // The saved bytes must decode into a bitmap with a positive width.
        assertTrue(BitmapFactory.decodeByteArray(card, 0, card.length).getWidth() > 0);
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text of the custom toast view; returns null while no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_toast_framework)).getText().toString();
    }

    private static List<String> ids(List<RecommendEntity> list) {
        List<String> ids = new ArrayList<>();
        for (RecommendEntity e : list) ids.add(e.getId());
        return ids;
    }
}
