package unnamed;

import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.GZIPOutputStream;

/**
 * Wraps an upload batch into a packet. The steps are gzip, AES encryption with a key generated per
 * builder, a signature over the time, the ciphertext and the secret, and a header carrying the
 * RSA-encrypted AES key. All SDK values are read once in the constructor, so one builder serves a
 * whole upload run with the same AES key. buildPacket runs the steps in order and returns null if
 * any step fails, which uploadAll treats as a stop.
 */
class RequestBuilder {
    private final String appKey;
    private final String rsaPublicKey;
    private final short  typeCode;
    private final byte[] aesKey;
    private final String signSecret;
    private final byte   flag;

    RequestBuilder(SdkContext context) {
        // A fresh key per builder, written into headers only after RSA encryption.
        this.aesKey = HexUtil.toBytes(AesCipher.generateKey());
        this.appKey = context.getAppKey();
        this.rsaPublicKey = context.getRsaKey();
        this.typeCode = context.getEtVersion();
        this.signSecret = context.getAppPassword();
        this.flag = context.getPlatformId();
    }

    /*
    数据包: 8字节帧头 + header + gzip和AES加密后的数据
     */
    byte[] buildPacket(byte[] orgData) {
        byte[] data;
        // Compresses first, then encrypts; the signature below covers the encrypted bytes.
        if ((data = gzip(orgData)) == null) {
            Logger2.error("DataSecurity",
                    "Failed call processGzip, data isnull.");
            return null;
        }
        if ((data = encryptAes(data)) == null) {
            Logger2.error("DataSecurity",
                    "Failed call encryptWithAes, data isnull.");
            return null;
        }
        // One timestamp feeds both the signature and the header so that the two match.
        long currentTime = System.currentTimeMillis();
        byte[] bodySign = buildBodySign(data, currentTime, signSecret);
        if (bodySign == null) {
            Logger2.error("DataSecurity",
                    "Failed call buildRequestData, bodySign isnull.");
            return null;
        }
        byte[] header = buildHeader(flag, typeCode, appKey, rsaPublicKey,
                aesKey, currentTime, bodySign);
        if (header == null) {
            Logger2.error("DataSecurity",
                    "Failed call buildRequestData, header isnull.");
            return null;
        }
        // The header length counts the frame head's own 8 bytes. For example, a 296-byte header
        // gives 304, and with 1000 data bytes the total is 1304.
        int headerSize = 8 + (short) header.length;
        int size = headerSize + data.length;
        byte[] frameHeader = buildFrameHead(size, (short) headerSize);
        byte[] packet = new byte[size];
        ByteBuffer buffer = ByteBuffer.wrap(packet);
        buffer.put(frameHeader);
        buffer.put(header);
        buffer.put(data);
        return packet;
    }

    /**
     * 构建8字节帧头: 1b 固定值(1) + 1b 固定值(3) + 4b 总长度 + 2b 头长度(含帧头)
     */
    private static byte[] buildFrameHead(int total, short headerSize) {
        byte[] header = new byte[8];
        ByteBuffer buffer = ByteBuffer.wrap(header);
        buffer.put((byte) 0x1);
        buffer.put((byte) 0x3);
        buffer.putInt(total);    //整个数据包的长度，包括:帧头+头信息+数据
        buffer.putShort(headerSize);
        return header;
    }

    /**
     * @param data 进行gzip + aes加密的字节数组
     *             签名数据: 8字节时间戳 + 加密后的字节 + secret的字节
     */
    private byte[] buildBodySign(byte[] data, long currentTime, String secret) {
        // The buffer is sized exactly for the 8 timestamp bytes, the data and the secret, so
        // array() returns just those bytes.
        byte[] secretBytes = secret.getBytes();
        ByteBuffer signBuffer = ByteBuffer.allocate(8 + data.length + secretBytes.length);
        signBuffer.putLong(currentTime);
        signBuffer.put(data);
        signBuffer.put(secretBytes);
        return Digest.digest(signBuffer.array());
    }

    private byte[] gzip(byte[] data) {
        ByteArrayOutputStream byteOut = null;
        GZIPOutputStream gOut = null;
        try {
            byteOut = new ByteArrayOutputStream();
            gOut = new GZIPOutputStream(byteOut);
            gOut.write(data);
            // finish writes the gzip trailer before the bytes are taken; without it the output
            // would be cut short.
            gOut.finish();
            return byteOut.toByteArray();
        } catch (Exception e) {
            Logger2.error("DataSecurity", "Failed processGzip:" + e.getMessage());
            return null;
        } finally {
            if (gOut != null) {
                try {
                    gOut.close();
                } catch (Exception ig) {
                    //ignore
                }
            }
            if (byteOut != null) {
                try {
                    byteOut.close();
                } catch (Exception ig) {
                    //ignore
                }
            }
        }
    }

    /**
     * @param data gzip过的字节数组
     * @return 通过aes加密的字节数组, 失败返回null
     */
    @Nullable
    private byte[] encryptAes(byte[] data) {
        return AesCipher.encrypt(aesKey, data);
    }

    /**
     * 构建header: 2b typeCode + 1b flag + 1b 固定值(44) + 4b 0 + 8b AppKey + 8b 时间戳 + 签名 + RSA加密后的AES密钥
     */
    @Nullable
    private static byte[] buildHeader(final byte flag,
                                      final short typeCode,
                                      final String appKey,
                                      final String rsaPublicKey,
                                      final byte[] aesKey,
                                      final long currentTime,
                                      final byte[] bodySign) {
        byte[] aesKeyEncrypt;
        try {
            //密钥用RSA加密
            aesKeyEncrypt = RsaCipher.encrypt(rsaPublicKey, aesKey);
        } catch (Exception e) {
            Logger2.error("DataSecurity",
                    "Failed call generateHeader, RsaCipher.encryptByPublicKey:" + e.getMessage());
            return null;
        }
        // 40 fixed bytes: 8 for typeCode, flag, 0x2C and the zero int, 8 for the app key and 8 for
        // the time, leaving 16 for bodySign. The encrypted key follows them.
        int headerSize = 40;
        byte[] headerContent = new byte[headerSize + aesKeyEncrypt.length];
        ByteBuffer buffer = ByteBuffer.wrap(headerContent);
        buffer.putShort(typeCode);
        buffer.put(flag);
        buffer.put((byte) 0x2C);
        buffer.putInt(0);
        byte[] appKeyBytes = HexUtil.toBytes(appKey);
        // The app key must decode to exactly 8 bytes, or no header is built.
        if (appKeyBytes.length != 8) {
            Logger2.error("DataSecurity",
                    "Failed call generateHeader, appKey hex byte len:" + appKeyBytes.length);
            return null;
        }
        buffer.put(appKeyBytes);
        buffer.putLong(currentTime);
        buffer.put(bodySign);
        buffer.put(aesKeyEncrypt);
        return headerContent;
    }
}
