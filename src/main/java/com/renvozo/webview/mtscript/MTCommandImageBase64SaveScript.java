package com.renvozo.webview.mtscript;

import android.util.Base64;

import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The page's prompt("MTJs:saveToClient", base64 image): saves the image to the app's pictures.
 */
public class MTCommandImageBase64SaveScript {

    private static final String TAG = "MTCommandImageBase64SaveScript";

    /** base64: the image, plain or as a data: URL. */
    public static void saveToClient(String base64) {
        if (base64 == null) {
            return;
        }
        String path = FileNameGenerator.generateImageSavePath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // indexOf(',') is -1 for plain base64, so all of it is decoded. For
            // "data:image/png;base64,AAAA" only "AAAA" is decoded.
            out.write(Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT));
        } catch (IOException | IllegalArgumentException e) {
            Utils.e(TAG, "cannot save image: " + e);
            return;
        }
        // Reached only after a successful write.
        Utils.scanFile(path);
    }
}
