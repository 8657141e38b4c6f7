package com.renvozo.secret;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stands in for libmtcrypt's request signer: sig is the MD5 of the path, the values, the app id
 * and the time, so the same input at the same second signs the same.
 */
public class SigEntity {
    public String sig;
    public String sigVersion = "1.3";
    public String sigTime;

    public static SigEntity generatorSig(String path, String[] values, String appId) {
        SigEntity entity = new SigEntity();
        entity.sigTime = String.valueOf(System.currentTimeMillis() / 1000);
        StringBuilder sb = new StringBuilder(path);
        for (String value : values) {
            sb.append(value);
        }
        sb.append(appId).append(entity.sigTime);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            entity.sig = String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return entity;
    }

    public static SigEntity generatorSig(String path, String[] values, String appId, Context context) {
        return generatorSig(path, values, appId);
    }
}
