/*
 * Checks the voiceover picker against a local community server started before each test. Some
 * tests read categories and lists through the repository and confirm they reach Room; one
 * downloads a resource and checks the unpacked audio and lyrics. Others open the picker activity,
 * tap rows to play, pause and resume, and rotate the screen. The last alters the server's data by
 * reflection to test paging and the dropping of an empty category. Two polling helpers keep the
 * main looper running while waiting: await runs its check on a fresh executor, while playing
 * advances the looper clock and asserts at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.renvozo.mtplayer.Mp4Info;
import com.renvozo.wide.community.ui.aside.AsideActivity;
import com.renvozo.wide.community.ui.aside.adapter.AsideAdapter;
import com.renvozo.wide.community.ui.aside.viewmodel.AsideViewModel;
import com.renvozo.wide.community.ui.aside.widget.LrcView;
import com.renvozo.wide.framework.db.entity.aside.AsideCategory;
import com.renvozo.wide.framework.db.entity.aside.AsideInfo;
import com.renvozo.wide.stubserver.CommunityServer;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The voiceover picker's data: categories and lists from the community stand-in, Room, resources. */
@RunWith(RobolectricTestRunner.class)
public class AsideTest {

    @Before
    public void setUp() throws Exception {
        // Started before every test so each one sees the server's seed data.
        CommunityServer.start();
        ApiManager.Companion.getInstance().setAccessToken(""); // signed out: an earlier test's token is unknown to the fresh seed
    }

    /** Runs the main looper until check holds (Room is read off the main thread). */
    private static void await(Callable<Boolean> check) throws Exception {
        // Gives up silently after 10 s; the caller's own assertions then report the failure.
        long end = System.currentTimeMillis() + 10_000;
        // Each round submits the check to a new single-thread executor and blocks on its result.
        while (!Executors.newSingleThreadExecutor().submit(check).get() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<Integer> ids(List<AsideInfo> infos) {
        List<Integer> ids = new ArrayList<>();
        for (AsideInfo info : infos) ids.add(info.getId());
        return ids;
    }

    @Test
    public void categoriesAndAListComeFromTheServerAndAreStoredInRoom() throws Exception {
        AsideRepositoryImpl repository = new AsideRepositoryImpl();
        LiveData<List<AsideCategory>> categories = repository.getAsideCategories();
        LiveData<List<AsideInfo>> infos = repository.getAsideInfos(1);
        AsideRepository db = AsideRepository.Companion.getInstance();
        // Both LiveData values and the Room rows must be present: 2 voiceovers for category 1 page
        // 1, and 3 categories.
        await(() -> infos.getValue() != null && categories.getValue() != null && db.loadAsides(1, 1).size() == 2
                && db.loadCategories().size() == 3);

        assertEquals("Daily", categories.getValue().get(0).getName());
        assertEquals(List.of(11, 14), ids(infos.getValue()));
        // Reading the same ids back from Room shows the fetched page was stored, not just shown.
        assertEquals(List.of(11, 14), Executors.newSingleThreadExecutor().submit(() -> ids(db.loadAsides(1, 1))).get());
        // The third stored category keeps a sort value of 2.
        assertEquals(2, (int) Executors.newSingleThreadExecutor().submit(() -> db.loadCategories().get(2).getSort()).get());

        // an empty later page keeps its category (every value is kept: this test's page 1 may still come after it)
        List<List<AsideInfo>> delivered = new ArrayList<>();
        List<Integer> shownCategories = new ArrayList<>();
        // Observers record every emission instead of the latest value, so an empty page delivered
        // earlier is not lost.
        infos.observeForever(delivered::add);
        categories.observeForever(c -> shownCategories.add(c.size()));
        repository.loadAsideInfos(1, 2); // past Daily's end: an empty page
        // Waits until some delivered list is empty, meaning page 2 came back with nothing.
        await(() -> delivered.stream().anyMatch(List::isEmpty));
        assertTrue(delivered.stream().anyMatch(List::isEmpty));
        // Every categories emission still has 3 entries, so the empty page did not remove Daily.
        assertTrue(shownCategories.stream().allMatch(n -> n == 3));
    }

    @Test
    public void aVoiceoverResourceIsDownloadedAndUnzippedBesideItsArchive() throws Exception {
        AsideRepositoryImpl repository = new AsideRepositoryImpl();
        // The first entry of category 2 is the voiceover downloaded below.
        LiveData<List<AsideInfo>> infos = repository.getAsideInfos(2);
        await(() -> infos.getValue() != null);
        AsideInfo moonlight = infos.getValue().get(0);
        // A one-element array lets the Kotlin callback set a flag the lambda can capture.
        boolean[] done = {false};
        // The callback returns Unit to match a Kotlin function type returning Unit.
        AsideResourceUtil.INSTANCE.download(moonlight, () -> { done[0] = true; return kotlin.Unit.INSTANCE; },
                AsideResourceUtil.INSTANCE.getAsideResourceDir());
        await(() -> done[0]);

        assertTrue(AsideResourceUtil.INSTANCE.isResourceReady(moonlight));
        // The unpacked files are expected in a subdirectory named 12 of the resource directory.
        File dir = new File(AsideResourceUtil.INSTANCE.getAsideResourceDir(), "12");
        assertTrue(new File(dir, "aside.mp3").length() > 0);
        String json = new String(java.nio.file.Files.readAllBytes(new File(dir, "aside.json").toPath()), "UTF-8");
        // Passing the JSON as the message shows its content if the lyric line is missing.
        assertTrue(json, json.contains("Before my bed the moon is bright"));
    }

    /** Runs the main looper and its clock until check holds. */
    private static void playing(Callable<Boolean> check) throws Exception {
        // Up to 500 rounds, each advancing the looper clock 50 ms and sleeping 20 ms: about 25 s
        // of looper time and at least 10 s of wall time.
        for (int i = 0; i < 500 && !check.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Unlike await, the check runs on the calling thread and a timeout fails the test here.
        assertTrue(check.call());
    }

    /** The picker as the feed's camera icon opens it, with room for the downloads. */
    private static ActivityController<AsideActivity> openPicker() {
        Mp4Info.install();
        // The base directory and the data directory each report 100 000 blocks total, free and
        // available.
        ShadowStatFs.registerStats(PathUtil.Companion.getBaseDir(), 100_000, 100_000, 100_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        return Robolectric.buildActivity(AsideActivity.class).setup();
    }

    private static RecyclerView page(AsideActivity picker, int index) {
        ViewPager pager = picker.findViewById(R.id.vp_category_home_community);
        // Returns the root view of the pager adapter's fragment at index; it can be null until
        // that fragment's view exists.
        return (RecyclerView) ((AsideFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    @Test
    public void aVoiceoverTappedInThePickerDownloadsAndPlaysWithItsLyricsThenPausesResumesAndPlaysOnThroughARotation() throws Exception {
        ActivityController<AsideActivity> controller = openPicker();
        AsideActivity picker = controller.get();
        RecyclerView daily = page(picker, 0);
        // Rows appear only once the Daily list has loaded.
        await(() -> daily.getChildCount() > 0);
        // The picker's playback helper is taken from its view model, so it is the same one the
        // rows drive.
        AsidePlayer player = ViewModelProviders.of(picker).get(AsideViewModel.class).getMAsidePlayHelper();
        SoundPlayer sound = SoundPlayer.Companion.getInstance();
        Thread.sleep(350); // past the fast-tap guard
        daily.getChildAt(0).performClick();
        // Playback starts only after the tapped voiceover has been downloaded.
        playing(() -> sound.isPlaying());
        // the player's clock runs on; its position reaches the lyrics every 500 ms (wall time)
        playing(() -> player.getProgressLiveData().getValue() != null && player.getProgressLiveData().getValue() >= 500);
        // Lyrics have been loaded into the lyric view.
        assertTrue(((LrcView) picker.findViewById(R.id.lrc_view_home_community)).hasLrcs());
        // No toast at all means no download or playback error was reported.
        assertTrue(ShadowToast.shownToastCount() == 0);
        // the playing row keeps its name and hides its language
        assertEquals(View.VISIBLE, daily.getChildAt(0).findViewById(R.id.tv_item_name_aside_community).getVisibility());
        assertEquals(View.INVISIBLE, daily.getChildAt(0).findViewById(R.id.tv_item_language_aside_community).getVisibility());

        Thread.sleep(350);
        // A second tap on the playing row pauses it, and the third tap resumes it; each tap waits
        // out the guard first.
        daily.getChildAt(0).performClick();
        playing(() -> !sound.isPlaying());
        Thread.sleep(350);
        daily.getChildAt(0).performClick();
        playing(() -> sound.isPlaying());

        Configuration landscape = new Configuration(picker.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Whether the activity is recreated or handles the change itself, the shared sound player
        // must still be playing right after.
        controller.configurationChange(landscape);
        assertTrue(sound.isPlaying());
    }

    @Test
    public void aCategoryPageKeepsItsWholeListWhenAnEmptyCategoryIsDropped() throws Exception {
        // Daily gets two pages (27 voiceovers), and a category before Poems has none.
        Object server = ReflectionHelpers.getStaticField(CommunityServer.class, "data");
        List<Map<String, Object>> voiceovers = ReflectionHelpers.getField(server, "voiceovers");
        // 25 copies of the first voiceover, with ids 103 to 127, join the 2 seeded ones.
        for (int i = 3; i <= 27; i++) {
            Map<String, Object> wave = new HashMap<>(voiceovers.get(0));
            wave.put("id", 100L + i);
            wave.put("name", "Wave " + i);
            voiceovers.add(wave);
        }
        Map<String, Object> empty = new HashMap<>();
        empty.put("id", 4);
        empty.put("name", "Empty");
        // Inserted at index 1, the empty category becomes the second page.
        ReflectionHelpers.<List<Map<String, Object>>>getField(server, "categories").add(1, empty);

        AsideRepository db = AsideRepository.Companion.getInstance();
        // a first start: nothing cached
        Executors.newSingleThreadExecutor().submit(() -> { db.clearAsides(); db.deleteCategory(1); }).get();
        AsideActivity picker = openPicker().get();
        ViewPager pager = picker.findViewById(R.id.vp_category_home_community);
        AsideFragmentPagerAdapter pages = (AsideFragmentPagerAdapter) pager.getAdapter();
        // 4 pages: the 3 seeded categories plus the empty one.
        playing(() -> pages.getCount() == 4);
        RecyclerView daily = page(picker, 0);
        AsideFragment dailyPage = (AsideFragment) pages.getItem(0);
        // More than 25 rows means the first page has arrived.
        playing(() -> daily.getAdapter().getItemCount() > 25);
        daily.scrollToPosition(daily.getAdapter().getItemCount() - 1); // the list's end asks for page 2
        // 27 rows means page 2 was appended to page 1, not swapped in for it.
        playing(() -> ((AsideAdapter) daily.getAdapter()).getData().size() == 27);

        pager.setCurrentItem(1); // the empty category loads and is dropped
        playing(() -> pages.getCount() == 3);
        // Running the clock another second lets any late update after the drop reach the pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same fragment instance must still sit at index 0, so dropping a page did not rebuild
        // Daily.
        assertSame(dailyPage, pages.getItem(0));
        assertEquals(27, ((AsideAdapter) ((RecyclerView) dailyPage.getView()).getAdapter()).getData().size());
        pager.setCurrentItem(2); // the pages after it moved up: Movies shows its own list
        // Page 2 now holds what was the fourth category, with its single voiceover.
        playing(() -> page(picker, 2) != null && ((AsideAdapter) page(picker, 2).getAdapter()).getData().size() == 1);
        assertEquals("Farewell", ((AsideAdapter) page(picker, 2).getAdapter()).getData().get(0).getName());
        pager.setCurrentItem(0); // and back: Daily's list is still whole
        shadowOf(Looper.getMainLooper()).idle();
        // Returning to Daily shows all 27 rows, so no reload replaced its list.
        assertEquals(27, ((AsideAdapter) page(picker, 0).getAdapter()).getData().size());
    }
}
