/*
 * Java wrapper over a native filter-settings object addressed by nativeInstance. The no-argument
 * constructor creates that object through nCreate, while the other wraps an existing handle and
 * fills the Java fields from it. Each getter re-reads its value from native code and refreshes the
 * matching field, so the fields are only caches. Each setter writes to native code and updates the
 * field as well. Uniform and texture changes go straight to native code with no cached copy.
 * finalize releases whatever handle the instance holds through nFinalizer, including one passed to
 * the constructor.
 */
package com.renvozo.parse;

import android.support.annotation.Keep;

@Keep
public class FilterData {
    /**
     * Every getter overwrites its field before returning it, so these fields never answer a read
     * on their own.
     */
    private float filterAlpha;
    private float darkAlpha;
    private float blurAlongAlpha;
    private String darkStyle;
    private float skinAlpha;
    private float whiteAlpha;
    private boolean needFaceData;
    private boolean needBodyMask;

    /**
     * Public and mutable: every native call, including the release in finalize, uses whatever
     * value it holds at that moment.
     */
    public long nativeInstance;

    public FilterData() {
        // The Java fields keep their defaults (0, false, null) until a getter first reads them
        // from the new native object.
        nativeInstance = nCreate();
    }

    /**
     * darkStyle is not read here and stays null until getDarkStyle is called.
     */
    public FilterData(long nativeInstance) {
        this.nativeInstance = nativeInstance;
        filterAlpha = nGetFilterAlpha(nativeInstance);
        darkAlpha = nGetDarkAlpha(nativeInstance);
        skinAlpha = nGetSkinAlpha(nativeInstance);
        whiteAlpha = nGetWhiteAlpha(nativeInstance);
        blurAlongAlpha = nGetBlurAlongAlpha(nativeInstance);
        needFaceData = isNeedFaceData(nativeInstance);
        needBodyMask = isNeedBodyMask(nativeInstance);
    }

    public float getFilterAlpha() {
        filterAlpha = nGetFilterAlpha(nativeInstance);
        return filterAlpha;
    }

    /**
     * Writes native first, then the cache; a native call that throws leaves the old cached value.
     */
    public void setFilterAlpha(float alpha){
        nSetFilterAlpha(nativeInstance,alpha);
        filterAlpha = alpha;
    }

    public float getDarkAlpha() {
        darkAlpha = nGetDarkAlpha(nativeInstance);
        return darkAlpha;
    }

    public void setDarkAlpha(float alpha){
        nSetDarkAlpha(nativeInstance,alpha);
        darkAlpha = alpha;
    }

    public float getBlurAlongAlpha() {
        blurAlongAlpha = nGetBlurAlongAlpha(nativeInstance);
        return blurAlongAlpha;
    }

    public void setBlurAlongAlpha(float blurAlongAlpha){
        nSetBlurAlongAlpha(nativeInstance,blurAlongAlpha);
        this.blurAlongAlpha = blurAlongAlpha;
    }

    public float getSkinAlpha() {
        skinAlpha = nGetSkinAlpha(nativeInstance);
        return skinAlpha;
    }

    public void setSkinAlpha(float alpha){
        // Here the cache is set before the native call, unlike the filter, dark and blur setters;
        // the end state is the same when the native call returns normally.
        this.skinAlpha = alpha;
        nSetSkinAlpha(nativeInstance,alpha);
    }

    public float getWhiteAlpha() {
        whiteAlpha = nGetWhiteAlpha(nativeInstance);
        return whiteAlpha;
    }

    public void setWhiteAlpha(float alpha){
        this.whiteAlpha = alpha;
        nSetWhiteAlpha(nativeInstance,alpha);
    }

    /**
     * No Java field tracks these values, so nothing here can read them back.
     */
    public void changeUniformValue(int index,String name,float value){
        nChangeUniformValue(nativeInstance,index,name,value);
    }

    public void changeTextureValue(String textureName,String inputTextureValue){
        nChangeInputTextureValue(nativeInstance,textureName,inputTextureValue);
    }

    public String getDarkStyle() {
        darkStyle = nGetDarkStyle(nativeInstance);
        return darkStyle;
    }

    public void setDarkStyle(String darkStyle) {
        this.darkStyle = darkStyle;
        // A null style is sent to native code as an empty string while the field keeps null. A
        // later getDarkStyle returns whatever native code reports for it.
        if(darkStyle == null){
            nSetDarkStyle(nativeInstance,"");
        }else{
            nSetDarkStyle(nativeInstance,darkStyle);
        }
    }

    public boolean isNeedFaceData() {
        needFaceData = isNeedFaceData(nativeInstance);
        return needFaceData;
    }

    public boolean isNeedBodyMask(){
        needBodyMask = isNeedBodyMask(nativeInstance);
        return needBodyMask;
    }

    @Override
    protected void finalize() throws Throwable {
        // The try/finally makes sure super.finalize runs even if the native release throws.
        try {
            nFinalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    private native long nCreate();
    private native void nFinalizer(long nativeInstance);
    private native float nGetFilterAlpha(long nativeInstance);
    private native void nSetFilterAlpha(long nativeInstance,float alpha);
    private native float nGetDarkAlpha(long nativeInstance);
    private native void nSetDarkAlpha(long nativeInstance,float alpha);
    private native float nGetBlurAlongAlpha(long nativeInstance);
    private native void nSetBlurAlongAlpha(long nativeInstance,float blurAlongAlpha);
    private native void nChangeUniformValue(long nativeInstance, int index, String name, float value);
    private native void nChangeInputTextureValue(long nativeInstance,String textureName,String inputTextureValue);
    private native String nGetDarkStyle(long nativeInstance);
    private native void nSetDarkStyle(long nativeInstance,String darkStyle);
    private native float nGetSkinAlpha(long nativeInstance);
    private native void nSetSkinAlpha(long nativeInstance,float skinAlpha);
    private native float nGetWhiteAlpha(long nativeInstance);
    private native void nSetWhiteAlpha(long nativeInstance,float whiteAlpha);
    /**
     * These natives share their names with the public no-argument methods and differ only by the
     * long handle parameter.
     */
    private native boolean isNeedFaceData(long nativeInstance);
    private native boolean isNeedBodyMask(long nativeInstance);
}
