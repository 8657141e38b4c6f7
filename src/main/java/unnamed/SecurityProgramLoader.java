/*
 * Walks the xml resource one event at a time. For each program start tag it asks CameraUtils
 * whether that package is installed and keeps the name and package of those that are. The list
 * follows document order. It is empty when nothing matches and null when reading the resource
 * throws.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.renvozo.library.camera.MTCamera;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the security apps that can block the camera from an xml resource
 * ({@code <program name="..." package="..."/>}) and keeps those installed on the device.
 */
class SecurityProgramLoader {
    private final Context context;

    SecurityProgramLoader(Context context) {
        this.context = context;
    }

    List<MTCamera.SecurityProgram> load(int xmlResId) {
        List<MTCamera.SecurityProgram> programs = new ArrayList<>();
        // try-with-resources closes the parser on every path, including the early null return.
        try (XmlResourceParser parser = context.getResources().getXml(xmlResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "program".equals(parser.getName())) {
                    String packageName = parser.getAttributeValue(null, "package");
                    if (CameraUtils.isPackageInstalled(context, packageName)) {
                        programs.add(new MTCamera.SecurityProgram(parser.getAttributeValue(null, "name"), packageName));
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return programs;
    }
}
