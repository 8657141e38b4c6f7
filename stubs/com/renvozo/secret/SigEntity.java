// Stand-in for the native request signer SigEntity (libmtcrypt).
package com.renvozo.secret;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stands in for the native request signer com.renvozo.secret.SigEntity (libmtcrypt). The sig is
 * the MD5 hex of the path, the values in the order given and the secret, so the same request
 * always gets the same sig; sigTime is the signing time in milliseconds.
 */
public class SigEntity {
    public String sig;
    public String sigVersion = "1.3";
    public String sigTime;

    public static SigEntity generatorSig(String path, String[] values, String secret) {
        StringBuilder text = new StringBuilder(path);
        for (String value : values) {
            text.append(value);
        }
        text.append(secret);
        SigEntity entity = new SigEntity();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            entity.sig = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        entity.sigTime = String.valueOf(System.currentTimeMillis());
        return entity;
    }

    public static SigEntity generatorSig(String path, String[] values, String secret, Context context) {
        return generatorSig(path, values, secret);
    }
}
