/*
 * Filter render subclass whose only addition is an enum of two blur modes.
 */
package com.renvozo.render;

import com.renvozo.core.MTFilterGLRender;

/**
 * 虚化
 *
 */
public class MTBlurAlongRender extends MTFilterGLRender {

    public enum BlurAlongType {
        Blur_Normal,
        Blur_Line
    }

}
