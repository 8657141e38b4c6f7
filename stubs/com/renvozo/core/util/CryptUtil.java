// Stand-in for the native core's file decryption (CryptUtil).
package com.renvozo.core.util;

import android.content.res.AssetManager;

import com.renvozo.secret.MtSecret;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the native core's file decryption (CryptUtil): an encrypted file is decoded with
 * the app's crypt stand-in (MtSecret), the inverse of how such a file is made here.
 */
public class CryptUtil {
    public static String deCryptFile2String(String path, boolean flag) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return decode(in);
        }
    }

    public static String deCryptFile2StringFromAssets(String path, boolean flag, AssetManager assets) throws IOException {
        try (InputStream in = assets.open(path)) {
            return decode(in);
        }
    }

    private static String decode(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return MtSecret.ToolMtEncode(out.toString(StandardCharsets.UTF_8.name()).trim(), false);
    }
}
