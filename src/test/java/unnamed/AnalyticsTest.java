package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.database.Cursor;

import com.renvozo.standin.AnalyticsServer;
import com.renvozo.wide.stubserver.CommunityServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The app's start initialises analytics (FrameworkApplication → Analytics2.init). Conscrypt off:
 * as first security provider it breaks the JDK's TLS, which the analytics stand-in speaks.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the SDK thread has run what was posted before. */
    private static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        TaskScheduler.get().post(latch::countDown);
        // A latch that is not counted down within 10 s fails the test instead of hanging it.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 100 rounds of a drain and a 100 ms sleep, over 10 s in all, then asserts the
        // condition.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            drain();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The SDK uploads and fetches the gid only in its full core, which it picks for a debug-signed
     * app: starts the app again as its debug build (debug key, INTERNET granted at install).
     */
    private static void startDebugBuild() throws Exception {
        AnalyticsServer.start();
        Application app = (Application) app();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(AnalyticsServer.certificate())};
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // The old core must be dropped before initServices, or the SDK keeps the core it built at
        // the first start.
        resetSdk();
        ((FrameworkApplication) app).initServices();
    }

    private static List<String[]> rows(String where, String... args) {
        List<String[]> out = new ArrayList<>();
        // Ordering by _id returns rows in the order they were stored, and the cursor is closed
        // when the method returns.
        try (Cursor c = EventStore.query(app(), new String[]{"event_id", "event_type", "params"}, where, args, "_id")) {
            while (c.moveToNext()) out.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
        }
        return out;
    }

    /**
     * Each test starts its own Application, but the SDK's statics allow one core per process: drop
     * the core before this class's first Application and after each test.
     */
    @BeforeClass
    public static void resetSdk() throws Exception {
        // Each pair names a class in the unnamed package and one of its statics. Long fields are
        // set to 0 and the rest to null, since a primitive field cannot take null.
        for (String[] f : new String[][]{{"Analytics", "holder"}, {"SdkContext", "instance"}, {"EventDbHelper", "instance"},
                {"GidUpdater", "sCachedGidInfo"}, {"GidUpdater", "lastUpdateTime"}}) {
            Field field = Class.forName("unnamed." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == long.class ? 0L : null);
        }
    }

    @After
    public void dropCore() throws Exception {
        // Runs after every test so that the next test's Application builds its own core.
        resetSdk();
    }

    @Test
    public void eventLoggedThroughFacadeIsStoredWithItsParams() throws Exception {
        Analytics2.logEvent("ContentView", "位置", "3");
        // An event whose only value is empty is still stored, with null params, as the last assert
        // checks.
        Analytics2.logEvent("Empty", "key", "");
        drain();
        List<String[]> stored = rows("event_id=?", "ContentView");
        assertEquals(1, stored.size());
        // The type column of an event logged through the facade must read 1.
        assertEquals("1", stored.get(0)[1]);
        // The non-ASCII key and its value survive the round trip through the params JSON.
        assertEquals("3", new JSONObject(stored.get(0)[2]).getString("位置"));
        assertEquals(null, rows("event_id=?", "Empty").get(0)[2]);
    }

    @Test
    public void activityLifecycleStartsAndEndsASessionThatResumesWithinSessionTime() throws Exception {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        drain();
        // Exactly one row of type -101 is expected after the first setup, and the page_start row
        // names the activity class.
        List<String[]> start = rows("event_type=-101");
        assertEquals(1, start.size());
        assertEquals("android.app.Activity", new JSONObject(rows("event_id=?", "page_start").get(0)[2]).getString("page_id"));
        first.pause().stop();
        drain();
        List<String[]> end = rows("event_type=-102");
        assertEquals(1, end.size());
        // The end row carries the same event id as the start row.
        assertEquals(start.get(0)[0], end.get(0)[0]);
        assertEquals(1, rows("event_id=?", "page_end").size());
        // Starting the activity again leaves a single start row and removes the end row, so the
        // earlier session resumes and no new one opens.
        first.start();
        drain();
        assertEquals(1, rows("event_type=-101").size());
        assertEquals(0, rows("event_type=-102").size());
    }

    @Test
    public void gidIsKeptInThePrivateStoreAcrossRestarts() throws Exception {
        drain();
        SdkContext sdk = SdkContext.getInstance();
        GidInfo info = new GidInfo(sdk);
        info.update("gid-42", 1);
        // The encoded gid info is written through the SDK's cloud store, and a SharedStore built
        // and initialised afresh must read the same gid back.
        sdk.getCloudStore().putString(PrefKeys.GID_INFO, info.encode());
        SharedStore restarted = new SharedStore(sdk);
        restarted.initialize();
        assertEquals("gid-42", new GidInfo(restarted.getString(PrefKeys.GID_INFO)).getGid());
    }

    @Test
    public void storedEventIsUploadedWhenTheAppStartsAgainAndPageEventsWhenTheSessionEnds() throws Exception {
        // The event is logged before the debug start, so the new core has to upload what the
        // earlier core stored.
        Analytics2.logEvent("ContentView", "位置", "3");
        drain();
        startDebugBuild();
        await(() -> AnalyticsServer.batches().stream().anyMatch(b -> new String(b, UTF_8).contains("ContentView")));
        // Pausing and stopping a fresh activity ends its page, and the resulting page_end must
        // then reach the server.
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        await(() -> AnalyticsServer.batches().stream().anyMatch(b -> new String(b, UTF_8).contains("page_end")));
    }

    @Test
    public void gidFromTheServerGoesOnTheApiRequests() throws Exception {
        CommunityServer.start();
        // The API client's gid is first set to a different known value, so the final check shows
        // that it was replaced.
        ApiManager.Companion.getInstance().setGid("before");
        startDebugBuild();
        // Waits until the SDK has a device id from the server, then drains so that work queued
        // with it finishes before the feed request.
        await(() -> Analytics.getDeviceId() != null);
        drain();
        CommunityApiHelper.Companion.getInstance().getMFeedApi().getRecommendFeed("").blockingFirst();
        assertEquals(Analytics.getDeviceId(), CommunityServer.lastParams().get("gid"));
    }
}
