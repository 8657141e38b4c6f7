/*
 * Holds a source string, an index and an encrypt flag for one filter input, with no checks on any
 * of them.
 */
package com.renvozo.library.media.model;

/**
 * One input image of a shader filter, at an index.
 */
public class FilterInputSourceInfo {
    private String source;
    /**
     * Defaults to 0 and is not range-checked.
     */
    private int index;
    private boolean encrypt;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
}
