/*
 * Opens the link-handling screen with view intents and checks where each link leads. A webview
 * link starts the web page screen with its decoded url and its title. Any other link of the app's
 * scheme brings back the last screen or starts the app, and a link of another scheme starts
 * nothing. In every case the link screen finishes, and open also asserts that the package manager
 * resolves the link to this screen.
 */
package com.renvozo.wide.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.renvozo.wide.AppApplication;
import com.renvozo.wide.community.ui.webview.WebViewActivity;
import com.renvozo.wide.community.ui.welcome.WelcomeActivity;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchemeActivityTest {

    /**
     * Limits the intent to the app's package and asserts that it resolves to SchemeActivity, so
     * the manifest's filter is checked along with the screen's handling.
     */
    private SchemeActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SchemeActivity.class.getName(), intent.resolveActivity(
                RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        return Robolectric.buildActivity(SchemeActivity.class, intent).setup().get();
    }

    /**
     * Pops the next activity the application recorded as started, or null if none was.
     */
    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void webviewLinkOpensTheWebPageWithItsTitle() {
        // The url parameter arrives percent-encoded: %3A, %2F, %3F and %3D decode to ':', '/', '?'
        // and '='.
        SchemeActivity activity = open("wide://webview?url=https%3A%2F%2Fh5.example%2Fa%3Fb%3D1&title=Hello");
        Intent web = next();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/a?b=1", web.getStringExtra("ARG_URL"));
        assertEquals("Hello", web.getStringExtra("ARG_TITLE"));
        assertTrue(activity.isFinishing());

        // the url is decoded once: an escaped '%' in its own query stays escaped
        open("wide://webview?url=https%3A%2F%2Fh5.example%2Fa%3Fq%3D100%2525&title=Hello");
        // Worked example: %2525 decodes once to %25, so the page gets q=100%25, not q=100%.
        assertEquals("https://h5.example/a?q=100%25", next().getStringExtra("ARG_URL"));
    }

    @Test
    public void otherLinkBringsTheLastScreenBackAndFinishes() {
        // Fakes one running task whose base is StartupActivity and records a last screen name,
        // which the link is expected to bring forward.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), StartupActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        AppApplication.Companion.setLastActivityName(WelcomeActivity.class.getName());
        SchemeActivity activity = open("wide://feed");
        Intent front = next();
        assertEquals(WelcomeActivity.class.getName(), front.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP makes the existing screen come forward rather than a new copy
        // being stacked.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherLinkWithNoLastScreenStartsTheAppAndAnotherSchemeJustFinishes() {
        // With no last screen name recorded, a link of the app's scheme starts StartupActivity.
        AppApplication.Companion.setLastActivityName(null);
        SchemeActivity activity = open("wide://feed");
        assertEquals(StartupActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/"));
        // The http link is built directly, without open's resolve assertion.
        SchemeActivity plain = Robolectric.buildActivity(SchemeActivity.class, other).setup().get();
        // A foreign scheme starts nothing, yet the screen still finishes.
        assertNull(next());
        assertTrue(plain.isFinishing());
    }
}
