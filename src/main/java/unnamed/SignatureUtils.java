/*
 * MD5 of the text's UTF-8 bytes as lowercase hex; any failure comes back as IllegalStateException.
 */
package unnamed;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Signs a text with its MD5 digest, in hex.
 */
public class SignatureUtils {
    public static String sign(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032x pads leading zeros, so the
            // result is always 32 digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
