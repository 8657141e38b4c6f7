/*
 * Pairs a filter id and a shader type with a list of input images, through plain getters and
 * setters. Unlike its Parcelable siblings, it has no parcel support.
 */
package com.renvozo.library.media.model;

/**
 * A shader filter to register with the engine and its input images.
 */
public class FilterInfo {
    private int filterId;
    private int shaderType;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * through. The field stays null until it is set.
     */
    private java.util.List<FilterInputSourceInfo> filterInputSource;

    public int getFilterId() {
        return filterId;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public int getShaderType() {
        return shaderType;
    }

    public void setShaderType(int shaderType) {
        this.shaderType = shaderType;
    }

    public java.util.List<FilterInputSourceInfo> getFilterInputSource() {
        return filterInputSource;
    }

    public void setFilterInputSource(java.util.List<FilterInputSourceInfo> filterInputSource) {
        this.filterInputSource = filterInputSource;
    }
}
