package unnamed;

/**
 * Hex text to bytes and back.
 */
final class HexUtil {
    static byte[] toBytes(String hex) {
        // With an odd length, the last digit is ignored.
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // A non-hex pair throws NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    static byte[] decode(String hex) {
        return toBytes(hex);
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Masking keeps negative bytes to two digits: -1 gives "ff".
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
