/*
 * Groups integer codes used with the native filter code: filter kind identifiers, uniform value
 * type codes and an enum of output aspect ratios.
 */
package com.renvozo.core;

public class MTFilterType {

    public static int Filter_None = 0;
    public static int Filter_Old = 1000;
    public static int Filter_Mapy = 1001;
    public static int Filter_AB = 1002;
    public static int Filter_AB_Mask = 1003;
    public static int Filter_Gaussian = 1004;
    public static int Filter_MeiYan = 1005;
    public static int Filter_BlurAlong = 1006;
    public static int Filter_DarkCorner = 1007;
    public static int Filter_MeiYan_Normal = 1008;

    /**
     * The uniform type codes are not contiguous: scalars are 1 and 2, vectors 32 to 34, matrices
     * 42 to 44, and arrays 11 and 22.
     */
    public static int uvt_FLOAT = 1;
    public static int uvt_INT = 2;
    public static int uvt_VECT2 = 32;
    public static int uvt_VECT3 = 33;
    public static int uvt_VECT4 = 34;
    public static int uvt_MAT2 = 42;
    public static int uvt_MAT3 = 43;
    public static int uvt_MAT4 = 44;
    public static int uvt_INT_ARRAY = 22;
    public static int uvt_FLOAT_ARRAY = 11;


    public enum MTFilterScaleType {
        Filter_Scale_NO,
        Filter_Scale_4_3,
        Filter_Scale_16_9,
        Filter_Scale_1_1
    }

}
