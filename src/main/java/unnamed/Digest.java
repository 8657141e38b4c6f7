package unnamed;

import java.security.MessageDigest;

/**
 * MD5 (16 bytes) of request bodies; null on failure.
 */
final class Digest {
    static byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only forwards to hash, so callers get null when hashing fails.
     */
    static byte[] digest(byte[] data) {
        return hash(data);
    }
}
