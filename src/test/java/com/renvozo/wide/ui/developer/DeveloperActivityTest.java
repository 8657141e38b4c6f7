package com.renvozo.wide.ui.developer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioGroup;
import com.renvozo.wide.ui.developer.mvvm.DeveloperActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.ApiConfig;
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
        assertEquals("http://preapi.service.example/", ApiConfig.Companion.getBaseUrl());

        hosts.check(R.id.ci);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_config_changed_hint_host_app).getVisibility());
        assertEquals("https://betaapi.service.example/", ApiConfig.Companion.getBaseUrl());
        // the next start of the page shows the stored choice
        RadioGroup again = Robolectric.buildActivity(DeveloperActivity.class).setup().get().findViewById(R.id.check_grp_host_app);
        assertEquals(R.id.ci, again.getCheckedRadioButtonId());
    }
}
