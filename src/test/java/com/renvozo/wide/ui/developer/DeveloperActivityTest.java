/*
 * Robolectric tests of DeveloperActivity. They check that the host choice is stored and changes
 * ApiConfig's base URL, that the unzip button extracts the bundled filter data, and that a
 * rotation keeps the same page instance. Each test sets ANDROID_ID before building the page, which
 * shows that value.
 */
package com.renvozo.wide.ui.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioGroup;
import com.renvozo.wide.ui.developer.mvvm.DeveloperActivity;
import com.renvozo.wide.ui.developer.mvvm.DeveloperViewModel;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import unnamed.ApiConfig;
import unnamed.PathUtil;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {

    @Test
    public void hostSwitchIsStoredForTheAlphaChannelAndGivesTheBetaHost() {
        // the page shows the Android ID as the channel
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        RadioGroup hosts = activity.findViewById(R.id.check_grp_host_app);
        // nothing stored yet: the pre host
        assertEquals(R.id.ch, hosts.getCheckedRadioButtonId());
        // With nothing stored, ApiConfig also gives the pre host.
        assertEquals("http://preapi.service.example/", ApiConfig.Companion.getBaseUrl());

        hosts.check(R.id.ci);
        // Idling runs the change listener, which stores the choice and updates the base URL.
        shadowOf(Looper.getMainLooper()).idle();
        // The hint that the configuration changed becomes visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_config_changed_hint_host_app).getVisibility());
        assertEquals("https://betaapi.service.example/", ApiConfig.Companion.getBaseUrl());
        // the next start of the page shows the stored choice
        RadioGroup again = Robolectric.buildActivity(DeveloperActivity.class).setup().get().findViewById(R.id.check_grp_host_app);
        assertEquals(R.id.ci, again.getCheckedRadioButtonId());
    }

    @Test
    public void unzipFiltersExtractsTheShippedFilterData() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeveloperActivity activity = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        activity.findViewById(R.id.r4).performClick();
        LiveData<String> status = ViewModelProviders.of(activity).get(DeveloperViewModel.class).getErrorLiveData();
        // Polls up to 500 × 20 ms = 10 s for a status that begins with the completion text.
        for (int i = 0; i < 500 && (status.getValue() == null || !status.getValue().startsWith("解压完成")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("解压完成 main=true", status.getValue());
        // The extracted tree contains this filter's config file under the filter subdirectory.
        assertTrue(new File(PathUtil.Companion.getFilesSubDir("filter"), "Filters/ColorFilter/2005/filterConfig.plist").isFile());
    }

    @Test
    public void aRotationKeepsThePageThatItsPlayerDrawsOn() {
        // the view model holds the first page's player view and lifecycle, so the page must outlive a rotation
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ActivityController<DeveloperActivity> controller = Robolectric.buildActivity(DeveloperActivity.class).setup();
        DeveloperActivity page = controller.get();
        Configuration landscape = new Configuration(page.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // Robolectric recreates an activity on a configuration change unless the activity handles
        // it itself, so the same instance shows the page was not rebuilt.
        assertSame(page, controller.get());
        // The kept page stays resumed after the change.
        assertEquals(Lifecycle.State.RESUMED, page.getLifecycle().getCurrentState());
    }
}
