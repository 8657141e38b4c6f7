// Stand-in for libmtcrypt's encoder (ToolMtEncode) behind MtSecret (a Robolectric shadow).
package com.renvozo.secret;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Robolectric shadow standing in for libmtcrypt's ToolMtEncode: true encodes, false decodes, the
 * two exact inverses (Base64 of the UTF-8 bytes).
 */
@Implements(MtSecret.class)
public class ShadowMtSecret {
    @Implementation
    protected static String ToolMtEncode(String value, boolean encode) {
        if (encode) {
            return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
        }
        return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
