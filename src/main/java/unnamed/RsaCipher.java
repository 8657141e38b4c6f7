/*
 * Builds an RSA public key from a Base64 X.509 string on every call, then either encrypts with
 * PKCS#1 v1.5 padding or checks a SHA1withRSA signature. encrypt throws on failure, while verify
 * logs the failure and returns false.
 */
package unnamed;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the app's public key (Base64 X.509): encrypts keys, verifies the server's signatures.
 */
final class RsaCipher {
    private static PublicKey publicKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
    }

    static byte[] encrypt(String key, byte[] data) throws Exception {
        // The input must fit the key, at most the key size in bytes minus 11 (245 bytes for a
        // 2048-bit key), or doFinal throws.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey(key));
        return cipher.doFinal(data);
    }

    static boolean verify(byte[] data, byte[] sign, String key) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey(key));
            signature.update(data);
            return signature.verify(sign);
        } catch (Exception e) {
            Logger2.error("RsaCipher", e.toString());
            return false;
        }
    }
}
