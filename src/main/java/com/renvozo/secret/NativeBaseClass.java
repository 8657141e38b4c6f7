/*
 * Loads the mtcrypt native library when the class is first initialized, through LibraryLoader when
 * MTCryptConfig holds a context, otherwise through System.loadLibrary.
 */
package com.renvozo.secret;

import unnamed.LibraryLoader;

/**
 * 负责mtcrypt加密动态库的加载
 */
public class NativeBaseClass {

    static {
        loadSecretLibrary();
    }

    public static void loadSecretLibrary() {

        if (MTCryptConfig.sContext != null)
            LibraryLoader.loadLibrary(MTCryptConfig.sContext, "mtcrypt");
        else
            System.loadLibrary("mtcrypt");
    }

}
