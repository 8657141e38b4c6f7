/*
 * Builds a binary gid request and parses its reply. The body is JSON holding the stored gid, the
 * stored identifiers and the current ones, encrypted with a fresh AES key. The header carries the
 * protocol version, the 8-byte app key, a timestamp, a digest of timestamp plus body, and the AES
 * key encrypted with the RSA public key. parseResponse reuses this instance's AES key and public
 * key, so it must run on the instance that built the request, and it writes its result into the
 * current GidInfo.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.json.JSONObject;

class GidRequest {

    private final byte[] aesKey;

    private final String publicKey;
    private final String appKey;

    private final GidInfo storedInfo;
    private final GidInfo currentInfo;

    private final short protocolVersion;
    private final short overrideStatus;

    GidRequest(SdkContext config, GidInfo current, GidInfo stored) {
        currentInfo = current;
        storedInfo = stored;
        // A new key is made per request and kept in a field because parseResponse decrypts the
        // reply body with it.
        aesKey = HexUtil.decode(AesCipher.generateKey());

        appKey = config.getAppKey();
        publicKey = config.getRsaKey();

        protocolVersion = config.getEtVersion();
        // Fixed at 0 here, so the override branch in parseResponse does not run for objects built
        // by this constructor.
        overrideStatus = 0;
    }

    // 构造Gid params的json数据
    @Nullable
    private String buildJsonBody() {
        final GidInfo stored = this.storedInfo;
        final GidInfo current = this.currentInfo;

        String gid = stored.getGid();

        // 组装old_info
        JSONObject oldInfo;
        // A stored record without a gid contributes no old identifiers, so only current_info
        // describes the device.
        if (TextUtils.isEmpty(gid)) {
            oldInfo = new JSONObject();
        } else {
            oldInfo = JsonHelper.parse(new JSONObject())
                    .put("imei", stored.imei)
                    .put("iccid", stored.iccId)
                    .put("android_id", stored.androidId)
                    .put("mac_addr", stored.mac)
                    .put("advertising_id", stored.adsId)
                    .build();
        }

        // 组装current_info
        JSONObject currentInfo = JsonHelper.parse(new JSONObject())
                .put("imei", current.imei)
                .put("iccid", current.iccId)
                .put("android_id", current.androidId)
                .put("mac_addr", current.mac)
                .put("advertising_id", current.adsId)
                .build();

        JSONObject result = JsonHelper.parse(new JSONObject())
                .put("gid", gid)
                .put("old_info", oldInfo)
                .put("current_info", currentInfo)
                .build();

        return result.toString();
    }

    // json body加密
    @Nullable
    private byte[] encryptBody(String jsonData) {
        byte[] bodyData;
        try {
            bodyData = jsonData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger2.debug("GidNetWrapper", "Failed call encryptWithAes, UnsupportedEncodingException.");
            return null;
        }
        return AesCipher.encrypt(aesKey, bodyData);
    }

    // 对加密后的body进行签名
    @Nullable
    private byte[] signBody(byte[] data, long timestamp) {
        // Layout is the 8-byte big-endian timestamp followed by the encrypted body; the same
        // timestamp value is also written into the header.
        ByteBuffer bufferBuf = ByteBuffer.allocate(8 + data.length);
        bufferBuf.putLong(timestamp);
        bufferBuf.put(data);
        return Digest.hash(bufferBuf.array());
    }

    // 生成header
    @Nullable
    private static byte[] buildHeader(short version, String appKey, String publicKey, byte[] aesKey, long timestamp, byte[] signature) {
        byte[] rasKey;
        try {
            rasKey = RsaCipher.encrypt(publicKey, aesKey);
        } catch (Exception e) {
            Logger2.debug("GidNetWrapper", "Failed call generateHeader, RsaCipher.encryptByPublicKey:" + e.getMessage());
            return null;
        }

        // Layout is 2 bytes version, 8 bytes app key, 8 bytes timestamp, 16 bytes signature, then
        // the RSA output; the signature must be 16 bytes, since a longer array makes put throw
        // BufferOverflowException.
        byte[] buffer = new byte[2 + 8 + 8 + 16 + rasKey.length];
        ByteBuffer bufferBuf = ByteBuffer.wrap(buffer);
        bufferBuf.putShort(version);

        byte[] bytes = HexUtil.decode(appKey);
        // The app key must decode to exactly the 8 bytes reserved above; otherwise no header is
        // built and buildRequestData returns null.
        if (bytes.length != 8) {
            Logger2.debug("GidNetWrapper", "Failed call generateHeader, appKey hex byte len:" + bytes.length);
            return null;
        }
        bufferBuf.put(bytes);
        bufferBuf.putLong(timestamp);
        bufferBuf.put(signature);

        bufferBuf.put(rasKey);

        return buffer;
    }

    // 生成protocol prefix
    private static byte[] buildPrefix(int bodyLen, short headerLen) {
        // Seven bytes: a 0x1 marker, a 4-byte total length and a 2-byte header length, all
        // big-endian as ByteBuffer writes by default.
        byte[] bytes = new byte[1 + 4 + 2];

        ByteBuffer bufferBuf = ByteBuffer.wrap(bytes);
        bufferBuf.put((byte) 0x1);
        bufferBuf.putInt(bodyLen);
        bufferBuf.putShort(headerLen);

        return bytes;
    }

    @Nullable
    byte[] buildRequestData() {
        // json格式body
        String jsonData = buildJsonBody();
        if (TextUtils.isEmpty(jsonData)) {
            Logger2.debug("GidNetWrapper", "Failed call buildRequestData, jsonData isnull.");
            return null;
        }

        // json body加密
        byte[] bodyData = encryptBody(jsonData);
        if (bodyData == null) {
            Logger2.debug("GidNetWrapper", "Failed call buildRequestData, bodyData isnull.");
            return null;
        }
        // header签名数据
        long timestamp = System.currentTimeMillis();
        byte[] bodySign = signBody(bodyData, timestamp);
        if (bodySign == null) {
            Logger2.debug("GidNetWrapper", "Failed call buildRequestData, bodySign isnull.");
            return null;
        }
        // 生成header
        byte[] headerData = buildHeader(protocolVersion, appKey, publicKey, aesKey, timestamp, bodySign);
        if (headerData == null) {
            Logger2.debug("GidNetWrapper", "Failed call buildRequestData, header isnull.");
            return null;
        }
        // protocol prefix
        short headerLen = (short) headerData.length;
        // The total counts the whole message including the 7 prefix bytes; a 162-byte header and a
        // 48-byte body give 162 + 48 + 7 = 217, equal to requestLen below.
        byte[] prefixData = buildPrefix(bodyData.length + headerLen + 1 + 2 + 4, headerLen);

        int requestLen = 1 + 4 + 2 + headerData.length + bodyData.length;
        byte[] requestData = new byte[requestLen];
        ByteBuffer buffer = ByteBuffer.wrap(requestData);
        buffer.put(prefixData);
        buffer.put(headerData);
        buffer.put(bodyData);

        return requestData;
    }

    @Nullable
    GidInfo parseResponse(byte[] data) {
        GidInfo info = currentInfo;

        ByteBuffer buffer = ByteBuffer.wrap(data);
        // Reply layout: 4-byte total length, 2-byte header length, then a header whose first 2
        // bytes are the status and whose rest is the body signature, then the body. With total 300
        // and headerLen 130, the signature is 128 bytes and the body 300 - 130 - 6 = 164 bytes.
        int totalLen = buffer.getInt();
        short headerLen = buffer.getShort();
        short status = buffer.getShort();

        // Only statuses 1 and 2 carry a signed, encrypted body with a gid; any other status clears
        // the gid and keeps just the status.
        if (status == 0x1 || status == 0x2) {
            byte[] bodySignData = new byte[headerLen - 2];
            buffer.get(bodySignData);

            byte[] bodyData = new byte[(totalLen - headerLen) - (4 + 2)];
            buffer.get(bodyData);

            // The signature is checked over the encrypted bytes, before decryption, using the same
            // public key that encrypted the AES key.
            if (!RsaCipher.verify(bodyData, bodySignData, publicKey)) {
                Logger2.debug("GidNetWrapper", "ParseResponseData check body sign error.");
                return null;
            }

            byte[] decryptData = AesCipher.decrypt(aesKey, bodyData);
            if (decryptData == null) {
                Logger2.debug("GidNetWrapper", "ParseResponseData decrypt body error.");
                return null;
            }
            // Decoded with the platform default charset, while the request body was encoded as
            // UTF-8.
            String jsonData = new String(decryptData);

            JsonHelper.JsonWrapper objectBuilder = JsonHelper.parse(jsonData);
            String gid = objectBuilder.getString("gid", null);
            if (TextUtils.isEmpty(gid)) {
                Logger2.debug("GidNetWrapper", "ParseResponseData get gid from json error.");
                return null;
            }

            info.update(gid, status);
        } else {
            info.update(null, status);
        }

        boolean fixStatus = overrideStatus != 0 && (status == 0x1 || status == 0x2);
        if (fixStatus) {
            short newStatus = overrideStatus;
            info.update(info.getGid(), newStatus);

            Logger2.debug("GidNetWrapper", "ParseResponseData override gid status; real:%s, test:%s.", status, newStatus);
        }

        return info;
    }

    /**
     * A single differing identifier among the five is enough to report the device as changed.
     */
    static boolean isDeviceChanged(GidInfo current, GidInfo stored) {
        return !TextUtil.equals(current.imei, stored.imei) || !TextUtil.equals(current.iccId, stored.iccId)
                || !TextUtil.equals(current.mac, stored.mac) || !TextUtil.equals(current.androidId, stored.androidId)
                || !TextUtil.equals(current.adsId, stored.adsId);
    }

}
