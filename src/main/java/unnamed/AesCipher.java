/*
 * Encrypts and decrypts byte arrays with AES in ECB mode and PKCS5 padding, both through run, and
 * makes random 16-byte keys returned as hex text.
 */
package unnamed;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (128-bit key, PKCS5 padding); failures give null.
 */
final class AesCipher {
    static String generateKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return HexUtil.toHex(key);
    }

    static byte[] encrypt(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    static byte[] decrypt(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Only the first 16 bytes of the key are used. A shorter key throws inside the try and
            // so gives null, as bad padding on decrypt does.
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Logger2.error("AesCipher", e.toString());
            return null;
        }
    }
}
