package com.renvozo.webview.mtscript;

/**
 * The page's prompt("MTJs:saveShareImage", base64 image): the image to share is saved to the app's
 * pictures, from where the user shares it.
 */
public class MTCommandSharePhotoScript {

    public static void saveShareImage(String base64) {
        // Same save as MTJs:saveToClient; nothing is shared from here.
        MTCommandImageBase64SaveScript.saveToClient(base64);
    }
}
