/*
 * Tests of the app's Room database and its DAOs. The first test uses the process-wide singleton.
 * It clears every table before and after itself and runs all writes and reads on one background
 * thread, then checks the recommends `LiveData` on the main looper. The other tests each build a
 * fresh in-memory database that allows main-thread queries, so their DAO calls run inline. Helpers
 * build aside infos and feedback rows that differ only in the fields a test cares about.
 */
package com.renvozo.wide.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.persistence.room.Room;
import android.os.Looper;
import com.renvozo.wide.framework.db.entity.aside.AsideCategory;
import com.renvozo.wide.framework.db.entity.aside.AsideInfo;
import com.renvozo.wide.framework.db.entity.feed.RecommendEntity;
import com.renvozo.wide.framework.db.entity.feed.Voiceover;
import com.renvozo.wide.framework.db.entity.feedback.FeedbackMsg;
import com.renvozo.wide.framework.db.entity.message.WiderMessage;
import com.renvozo.wide.framework.db.entity.userpage.Location;
import com.renvozo.wide.framework.db.entity.userpage.UserInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AsideDao;
import unnamed.FeedbackMsgDao;

@RunWith(RobolectricTestRunner.class)
public class WideDatabaseTest {

    /**
     * Shared by all tests. It carries a location so the round-trip covers that nested value.
     */
    private final UserInfo user = new UserInfo(1001, "Ada", null, "f", null, new Location("Zhejiang", "Hangzhou"));

    private static AsideInfo info(int id, int category) {
        // Each aside's name is "aside " plus its id, which lets paging checks identify rows.
        return new AsideInfo(id, category, "aside " + id, "http://x/" + id + ".zip", "c", "i", "md5", 4, "Ada", "en", 0, null);
    }

    private static FeedbackMsg feedback(long msgId, String content, long createdAt, boolean sent) {
        // A null first field leaves the row id to `insertMsg`, which returns it.
        return new FeedbackMsg(null, msgId, 1, content, createdAt, sent, false, false, true);
    }

    private static WideDatabase memoryDb() {
        // A new in-memory instance on every call, so these tests never see each other's rows.
        return Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), WideDatabase.class)
                .allowMainThreadQueries().build();
    }

    @Test
    public void opensThenStoresAndReadsARowInEachTable() throws Exception {
        WideDatabase db = WideDatabase.Companion.getInstance();
        RecommendEntity video = new RecommendEntity("v1", "title", 720, 1280, "c", "v", 8, 1, 0, 2, "100", user,
                new Voiceover(11, "Rain", 1, 2));
        WiderMessage message = new WiderMessage(5, 1, null, "hi", null, user, 0, 1, 100);
        // One thread keeps writes ordered and off the main thread. `get()` waits for each task,
        // and an assertion failing inside it surfaces as an `ExecutionException` that fails the
        // test.
        ExecutorService io = Executors.newSingleThreadExecutor();
        io.submit(db::clearAllTables).get(); // the database is the process's: no rows of earlier tests
        io.submit(() -> {
            db.getAsideInfoDao().insertCategories(Collections.singletonList(new AsideCategory(1, "Daily", 0)));
            db.getAsideInfoDao().insertInfos(Collections.singletonList(info(11, 1)));
            db.getAsideCategoryDao().insertRecommends(Collections.singletonList(video));
            db.getDownloadDao().insertUserInfo(user);
            db.getResourceDao().insertMessages(Collections.singletonList(message));
            db.getMetaDao().insertMsg(feedback(9, "hello", 100, true));
        }).get();
        io.submit(() -> {
            assertEquals(Collections.singletonList(new AsideCategory(1, "Daily", 0)), db.getAsideInfoDao().getCategories());
            assertEquals("aside 11", db.getAsideInfoDao().queryInfos(1, 1).get(0).getName());
            assertEquals(user, db.getDownloadDao().getUserInfo(1001));
            assertEquals(Collections.singletonList(message), db.getResourceDao().getMessages());
            assertEquals("hello", db.getMetaDao().getAllMsgs().get(0).getContent());
        }).get();
        List<List<RecommendEntity>> seen = new ArrayList<>();
        // `observeForever` delivers on the main thread. The loop idles the main looper for up to
        // 10 seconds until the first list arrives.
        db.getAsideCategoryDao().getRecommends().observeForever(seen::add);
        long end = System.currentTimeMillis() + 10_000;
        while (seen.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(seen.get(0).contains(video));
        io.submit(db::clearAllTables).get(); // nor for later ones
    }

    @Test
    public void asidesPageBy25WithinTheirCategoryAndCategoriesSortBySort() {
        AsideDao dao = memoryDb().getAsideInfoDao();
        // Category 2 has sort 1 and category 1 has sort 2, so category 2 must be listed first.
        dao.insertCategories(Arrays.asList(new AsideCategory(1, "b", 2), new AsideCategory(2, "a", 1)));
        List<AsideInfo> infos = new ArrayList<>();
        // Thirty infos go into category 1 and one into category 2. Pages of 25 make page 1 hold 25
        // rows, and page 2 start at id 26 and hold the remaining 5.
        for (int i = 1; i <= 30; i++) {
            infos.add(info(i, 1));
        }
        infos.add(info(99, 2));
        dao.insertInfos(infos);
        assertEquals(2, dao.getCategories().get(0).getId());
        assertEquals(25, dao.queryInfos(1, 1).size());
        assertEquals(26, dao.queryInfos(1, 2).get(0).getId());
        assertEquals(5, dao.queryInfos(1, 2).size());
        // Removing category 1 also removes its infos, while category 2's info stays.
        dao.deleteCategory(1);
        assertEquals(0, dao.queryInfos(1, 1).size());
        assertEquals(99, dao.queryInfos(2, 1).get(0).getId());
    }

    @Test
    public void feedbackUpdatesDeletesAndListsOnlySentMessages() {
        FeedbackMsgDao dao = memoryDb().getMetaDao();
        FeedbackMsg sent = feedback(1, "first", 10, true);
        sent.setId(dao.insertMsg(sent));
        // This row is unsent, so `getAllMsgs` still returns only the edited sent row.
        dao.insertMsg(feedback(2, "failed", 20, false));
        sent.setContent("edited");
        dao.updateMsg(sent);
        assertEquals("edited", dao.getAllMsgs().get(0).getContent());
        assertEquals(1, dao.getAllMsgs().size());
        assertEquals(2L, dao.getMsgsByType(5).get(0).getMsgId());
        // After the sent row is deleted, one row is left in the list for type 5.
        dao.deleteMsg(sent);
        assertEquals(1, dao.getMsgsByType(5).size());
    }

    @Test
    public void messagesComeNewestFirstAndUsersReplaceByUid() {
        WideDatabase db = memoryDb();
        // Message 2 has the larger final value, 2 against 1, and must come back first.
        db.getResourceDao().insertMessages(Arrays.asList(new WiderMessage(1, 1, null, "old", null, user, 1, 0, 1),
                new WiderMessage(2, 1, null, "new", null, user, 0, 0, 2)));
        assertEquals(2L, db.getResourceDao().getMessages().get(0).getId());
        db.getResourceDao().clearMessages();
        assertEquals(0, db.getResourceDao().getMessages().size());
        db.getDownloadDao().insertUserInfo(user);
        // Same uid 1001, so this row replaces the first one instead of adding a second.
        db.getDownloadDao().insertUserInfo(new UserInfo(1001, "Ada L.", null, "f", null, null));
        assertEquals("Ada L.", db.getDownloadDao().getUserInfo(1001).getNickname());
    }
}
