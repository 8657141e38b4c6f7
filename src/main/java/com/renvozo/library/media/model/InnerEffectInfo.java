/*
 * Settings for the built-in beauty, soft-focus and dark-corner effects. The enable flags and the
 * area flag are boxed Booleans, so each can be true, false or null. The files, levels and
 * strengths are plain strings and primitives. Getters and setters do no checks. The object is
 * written to a Parcel with writeValue and read back with readValue in one fixed order, and that
 * order carries null through unchanged.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Built-in effects; a null flag means "not set".
 */
public class InnerEffectInfo implements Parcelable {
    /**
     * Boxed, so it starts as null rather than false. The same holds for the other three Boolean
     * fields.
     */
    private Boolean areaAsian;
    private Boolean enableBeauty;
    /**
     * A primitive, so it starts at 0 even when enableBeauty is still null.
     */
    private int beautyLevel;
    private Boolean enableSoftFocus;
    private String softFocusMaskFile;
    /**
     * A primitive boolean, so unlike the enable flags it cannot be unset and defaults to false.
     * darkCornerFileDecrypt works the same way.
     */
    private boolean softFocusFileDecrypt;
    private float softFocusBlur;
    private Boolean enableDarkCorner;
    private String darkCornerFile;
    private boolean darkCornerFileDecrypt;
    private float darkCornerAlpha;

    public Boolean getAreaAsian() {
        return areaAsian;
    }

    public void setAreaAsian(Boolean areaAsian) {
        this.areaAsian = areaAsian;
    }

    public Boolean getEnableBeauty() {
        return enableBeauty;
    }

    public void setEnableBeauty(Boolean enableBeauty) {
        this.enableBeauty = enableBeauty;
    }

    public int getBeautyLevel() {
        return beautyLevel;
    }

    public void setBeautyLevel(int beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public Boolean getEnableSoftFocus() {
        return enableSoftFocus;
    }

    public void setEnableSoftFocus(Boolean enableSoftFocus) {
        this.enableSoftFocus = enableSoftFocus;
    }

    public String getSoftFocusMaskFile() {
        return softFocusMaskFile;
    }

    public void setSoftFocusMaskFile(String softFocusMaskFile) {
        this.softFocusMaskFile = softFocusMaskFile;
    }

    public boolean isSoftFocusFileDecrypt() {
        return softFocusFileDecrypt;
    }

    public void setSoftFocusFileDecrypt(boolean softFocusFileDecrypt) {
        this.softFocusFileDecrypt = softFocusFileDecrypt;
    }

    public float getSoftFocusBlur() {
        return softFocusBlur;
    }

    public void setSoftFocusBlur(float softFocusBlur) {
        this.softFocusBlur = softFocusBlur;
    }

    public Boolean getEnableDarkCorner() {
        return enableDarkCorner;
    }

    public void setEnableDarkCorner(Boolean enableDarkCorner) {
        this.enableDarkCorner = enableDarkCorner;
    }

    public String getDarkCornerFile() {
        return darkCornerFile;
    }

    public void setDarkCornerFile(String darkCornerFile) {
        this.darkCornerFile = darkCornerFile;
    }

    public boolean isDarkCornerFileDecrypt() {
        return darkCornerFileDecrypt;
    }

    public void setDarkCornerFileDecrypt(boolean darkCornerFileDecrypt) {
        this.darkCornerFileDecrypt = darkCornerFileDecrypt;
    }

    public float getDarkCornerAlpha() {
        return darkCornerAlpha;
    }

    public void setDarkCornerAlpha(float darkCornerAlpha) {
        this.darkCornerAlpha = darkCornerAlpha;
    }

    public InnerEffectInfo() {
    }

    /**
     * Reads all eleven values in the order writeToParcel writes them. A Boolean written as null
     * comes back as null through the cast, so an unset flag stays unset. The int, float and
     * primitive boolean fields always write a non-null value, so their casts always unbox.
     */
    protected InnerEffectInfo(Parcel in) {
        areaAsian = (Boolean) in.readValue(null);
        enableBeauty = (Boolean) in.readValue(null);
        // Read back as an Integer and unboxed into the int field.
        beautyLevel = (Integer) in.readValue(null);
        enableSoftFocus = (Boolean) in.readValue(null);
        softFocusMaskFile = (String) in.readValue(null);
        softFocusFileDecrypt = (Boolean) in.readValue(null);
        softFocusBlur = (Float) in.readValue(null);
        enableDarkCorner = (Boolean) in.readValue(null);
        darkCornerFile = (String) in.readValue(null);
        darkCornerFileDecrypt = (Boolean) in.readValue(null);
        darkCornerAlpha = (Float) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue handles null by writing a null tag, so a null Boolean or file name needs no
        // special case.
        dest.writeValue(areaAsian);
        dest.writeValue(enableBeauty);
        dest.writeValue(beautyLevel);
        dest.writeValue(enableSoftFocus);
        dest.writeValue(softFocusMaskFile);
        dest.writeValue(softFocusFileDecrypt);
        dest.writeValue(softFocusBlur);
        dest.writeValue(enableDarkCorner);
        dest.writeValue(darkCornerFile);
        dest.writeValue(darkCornerFileDecrypt);
        dest.writeValue(darkCornerAlpha);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are held.
        return 0;
    }

    /**
     * Parcelable requires this static field to rebuild instances through the protected
     * constructor.
     */
    public static final Creator<InnerEffectInfo> CREATOR = new Creator<InnerEffectInfo>() {
        @Override
        public InnerEffectInfo createFromParcel(Parcel in) {
            return new InnerEffectInfo(in);
        }

        @Override
        public InnerEffectInfo[] newArray(int size) {
            return new InnerEffectInfo[size];
        }
    };
}
