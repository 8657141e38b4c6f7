// Stand-in for the mtcrypt library's MtSecret.
package com.renvozo.secret;

/**
 * Stands in for the mtcrypt library's MtSecret. Its native method gets its body from
 * ShadowMtSecret under Robolectric.
 */
public class MtSecret extends NativeBaseClass {
    public static native String ToolMtEncode(String value, boolean encode);
}
