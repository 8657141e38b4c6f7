/*
 * Holds six float adjustment values with plain getters and setters. It moves across a Parcel by
 * writing each value with writeValue and reading it back with readValue in the same fixed order.
 */
package com.renvozo.library.media.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whole-video colour adjustment values.
 */
public class GlobalShaderInfo implements Parcelable {
    /**
     * All six values start at 0f, and no setter limits their range.
     */
    private float bright;
    private float contrast;
    private float saturate;
    private float temperStrength;
    private float darkStrength;
    private float sharpenStrength;

    public float getBright() {
        return bright;
    }

    public void setBright(float bright) {
        this.bright = bright;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getSaturate() {
        return saturate;
    }

    public void setSaturate(float saturate) {
        this.saturate = saturate;
    }

    public float getTemperStrength() {
        return temperStrength;
    }

    public void setTemperStrength(float temperStrength) {
        this.temperStrength = temperStrength;
    }

    public float getDarkStrength() {
        return darkStrength;
    }

    public void setDarkStrength(float darkStrength) {
        this.darkStrength = darkStrength;
    }

    public float getSharpenStrength() {
        return sharpenStrength;
    }

    public void setSharpenStrength(float sharpenStrength) {
        this.sharpenStrength = sharpenStrength;
    }

    public GlobalShaderInfo() {
    }

    /**
     * The read order must match writeToParcel one to one. Swapping two lines in either method
     * would quietly exchange those two values, because all of them are Float.
     */
    protected GlobalShaderInfo(Parcel in) {
        bright = (Float) in.readValue(null);
        contrast = (Float) in.readValue(null);
        saturate = (Float) in.readValue(null);
        temperStrength = (Float) in.readValue(null);
        darkStrength = (Float) in.readValue(null);
        sharpenStrength = (Float) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each float is boxed and written with a type tag. It is never null, so the Float casts on
        // the read side always unbox.
        dest.writeValue(bright);
        dest.writeValue(contrast);
        dest.writeValue(saturate);
        dest.writeValue(temperStrength);
        dest.writeValue(darkStrength);
        dest.writeValue(sharpenStrength);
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
    public static final Creator<GlobalShaderInfo> CREATOR = new Creator<GlobalShaderInfo>() {
        @Override
        public GlobalShaderInfo createFromParcel(Parcel in) {
            return new GlobalShaderInfo(in);
        }

        @Override
        public GlobalShaderInfo[] newArray(int size) {
            return new GlobalShaderInfo[size];
        }
    };
}
