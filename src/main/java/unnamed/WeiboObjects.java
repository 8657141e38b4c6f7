/*
 * Static factories that fill the Weibo SDK's text, image, web page and video objects from plain
 * values. createMediaWithDuration builds on createMedia, and none of the factories keeps state
 * between calls.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

/** Builds the parts of a Weibo message (the SDK's api objects). */
public class WeiboObjects {
    public static TextObject createText(String text) {
        TextObject object = new TextObject();
        object.text = text;
        return object;
    }

    public static ImageObject createImageFromPath(String path) {
        ImageObject object = new ImageObject();
        object.setImagePath(path);
        return object;
    }

    public static ImageObject createImage(Bitmap bitmap) {
        ImageObject object = new ImageObject();
        object.setImageData(bitmap);
        return object;
    }

    public static WebpageObject createMedia(String title, String description, String url, Bitmap thumb) {
        WebpageObject object = new WebpageObject();
        // A random UUID gives each card its own identify value.
        object.identify = UUID.randomUUID().toString();
        object.title = title;
        object.description = description;
        object.actionUrl = url;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The thumbnail is encoded as JPEG at quality 85 into a byte array; a null thumb throws a
        // NullPointerException here.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        object.thumbData = out.toByteArray();
        return object;
    }

    /** A web page card; duration is not part of Weibo's card. */
    public static WebpageObject createMediaWithDuration(String title, String url, int duration, Bitmap thumb, String defaultText, String description) {
        // The duration argument is not put on the card; only defaultText is added to what
        // createMedia built.
        WebpageObject object = createMedia(title, description, url, thumb);
        object.defaultText = defaultText;
        return object;
    }

    public static VideoSourceObject createVideoSource(String videoPath) {
        VideoSourceObject object = new VideoSourceObject();
        // Uri.fromFile turns the path into a file-scheme Uri; a null videoPath throws from the
        // File constructor.
        object.videoPath = Uri.fromFile(new File(videoPath));
        return object;
    }
}
