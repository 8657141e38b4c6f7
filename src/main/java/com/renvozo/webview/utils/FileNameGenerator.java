package com.renvozo.webview.utils;

import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AppContext;

/**
 * File names for downloads, cached values and saved images.
 */
public class FileNameGenerator {

    private static String sLastImageSavePath;

    /**
     * A name derived from the key (its MD5 in hex), the same for the same key.
     */
    public static String generate(String key) {
        try {
            // A null key throws NullPointerException; equal keys give equal names.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
            // BigInteger(1, ...) keeps the value positive, and %032x pads with zeros. A digest
            // starting 0x00 still gives 32 hex characters, not 30.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new jpg path in the app's pictures folder; it is remembered as the last image path.
     */
    public static String generateImageSavePath() {
        File dir = AppContext.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // Named by millisecond, so two calls in the same millisecond get the same path. Each call
        // replaces the remembered last path, used or not.
        sLastImageSavePath = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        return sLastImageSavePath;
    }

    public static String getLastImageSavePath() {
        return sLastImageSavePath;
    }
}
