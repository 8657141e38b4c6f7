package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LiveData;
import android.os.Looper;
import com.renvozo.wide.framework.db.entity.aside.AsideCategory;
import com.renvozo.wide.framework.db.entity.aside.AsideInfo;
import com.renvozo.wide.stubserver.CommunityServer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voiceover picker's data: categories and lists from the community stand-in, Room, resources. */
@RunWith(RobolectricTestRunner.class)
public class AsideTest {

    @Before
    public void setUp() throws Exception {
        CommunityServer.start();
    }

    /** Runs the main looper until check holds (Room is read off the main thread). */
    private static void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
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
        await(() -> infos.getValue() != null && db.loadAsides(1, 1).size() == 2 && db.loadCategories().size() == 3);

        assertEquals("Daily", categories.getValue().get(0).getName());
        assertEquals(List.of(11, 14), ids(infos.getValue()));
        assertEquals(List.of(11, 14), Executors.newSingleThreadExecutor().submit(() -> ids(db.loadAsides(1, 1))).get());
        assertEquals(2, (int) Executors.newSingleThreadExecutor().submit(() -> db.loadCategories().get(2).getSort()).get());
    }

    @Test
    public void aVoiceoverResourceIsDownloadedAndUnzippedBesideItsArchive() throws Exception {
        AsideRepositoryImpl repository = new AsideRepositoryImpl();
        LiveData<List<AsideInfo>> infos = repository.getAsideInfos(2);
        await(() -> infos.getValue() != null);
        AsideInfo moonlight = infos.getValue().get(0);
        boolean[] done = {false};
        AsideResourceUtil.INSTANCE.download(moonlight, () -> { done[0] = true; return kotlin.Unit.INSTANCE; },
                AsideResourceUtil.INSTANCE.getAsideResourceDir());
        await(() -> done[0]);

        assertTrue(AsideResourceUtil.INSTANCE.isResourceReady(moonlight));
        File dir = new File(AsideResourceUtil.INSTANCE.getAsideResourceDir(), "12");
        assertTrue(new File(dir, "aside.mp3").length() > 0);
        String json = new String(java.nio.file.Files.readAllBytes(new File(dir, "aside.json").toPath()), "UTF-8");
        assertTrue(json, json.contains("Before my bed the moon is bright"));
    }
}
