package com.renvozo.webview.mtscript;

/**
 * Where the local H5 modules are unpacked.
 */
public class WebH5Config {

    private String webH5DirPath;

    public String getWebH5DirPath() {
        // May be null, since nothing in this class assigns the path.
        return webH5DirPath;
    }
}
