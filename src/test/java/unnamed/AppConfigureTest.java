/*
 * Checks that the channel id read from config XML decides the API host type, swapping channels
 * within one test by calling the private readChannelId through reflection and switching back to
 * alpha afterwards, because AppConfigure is a shared instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.util.Xml;
import java.io.StringReader;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class AppConfigureTest {

    /**
     * Wraps the XML string in a fresh pull parser and passes it to readChannelId, which is private
     * and so reached by reflection.
     */
    private static void readChannel(AppConfigure configure, String xml) throws Exception {
        Method read = AppConfigure.class.getDeclaredMethod("readChannelId", XmlPullParser.class);
        read.setAccessible(true);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        read.invoke(configure, parser);
    }

    @Test
    public void channelComesFromConfigAndDecidesTheApiHost() throws Exception {
        AppConfigure configure = AppConfigure.Companion.getInstance();
        // no channel/appconfig.xml asset: alpha, where an unset host means 1 and a stored one counts
        assertEquals("alpha", configure.getChannelId());
        assertEquals(1, configure.getApiHostType());
        AppConfigure.Companion.setApiHostSetting(2);
        assertEquals(2, configure.getApiHostType());
        try {
            readChannel(configure, "<config><item name=\"channel_id\">google</item></config>");
            assertEquals("google", configure.getChannelId());
            // The same stored setting 2 that alpha honoured gives 0 under google.
            AppConfigure.Companion.setApiHostSetting(2);
            assertEquals(0, configure.getApiHostType());
        } finally {
            // Runs even when an assert fails, so later tests see alpha again.
            readChannel(configure, "<config><item name=\"channel_id\">alpha</item></config>");
        }
    }
}
