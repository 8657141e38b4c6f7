package unnamed;

import android.app.Activity;

/** Base of the screens that receive a platform app's answer. */
public class SnsBaseActivity extends Activity {
}
