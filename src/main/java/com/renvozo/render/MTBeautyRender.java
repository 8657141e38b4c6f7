/*
 * Declares a filter render subclass whose only addition is an enum of four beauty render modes.
 */
package com.renvozo.render;

import com.renvozo.core.MTFilterGLRender;

/**
 * 美颜渲染
 *
 */
public class MTBeautyRender extends MTFilterGLRender {

    public enum BeautyType {
        Beauty_ScaleBeautyLevel,
        Beauty_ScaleBeauty,
        Beauty_MeiYanNew,
        Beauty_Makeup,
    }

}
