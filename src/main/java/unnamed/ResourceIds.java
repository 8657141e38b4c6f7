/*
 * Static integer tables: one integer constant, plus arrays of integers paired with index constants
 * that give each entry's position in its array. Callers read an entry by combining the two; for
 * example, MTCameraSecurityProgram[MTCameraSecurityProgram_type] is element 4. Array lengths and
 * index constants must change together, or a lookup reads the wrong slot or goes out of bounds.
 */
package unnamed;

public final class ResourceIds {

    public static final class IntegerIds {
        public static final int mtcamera_security_programs = 2131820547;
    }

    public static final class StyleableIds {
        /**
         * Six entries, indexed by the FontFamily_* constants 0 to 5 in declared order.
         */
        public static final int[] FontFamily = new int[]{
                2130903259, 2130903260, 2130903261, 2130903262,
                2130903263, 2130903264};
        /**
         * Indexed by the FontFamilyFont_* constants, which do not follow name order: fontWeight is
         * 1 and fontStyle is 2.
         */
        public static final int[] FontFamilyFont = new int[]{
                16844082, 16844083, 16844095, 2130903257,
                2130903265, 2130903266};
        /**
         * Blank final, assigned exactly once in the static block at the end of this class.
         */
        public static final int[] MTCameraLayout;
        public static final int[] MTCameraSecurityProgram = new int[]{
                2130903124, 2130903381, 2130903407, 2130903416,
                2130903642, 2130903659};
        /**
         * Read entries through these constants, not by the order in which they are declared.
         */
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * Thirteen indexes, 0 to 12, one for each slot filled in the static block.
         */
        public static final int MTCameraLayout_coverAnimDuration = 0;
        public static final int MTCameraLayout_coverBackgroundColor = 1;
        public static final int MTCameraLayout_coverColor = 2;
        public static final int MTCameraLayout_coverIcon = 3;
        public static final int MTCameraLayout_coverIconHeight = 4;
        public static final int MTCameraLayout_coverIconWidth = 5;
        public static final int MTCameraLayout_previewCoverAnimDuration = 6;
        public static final int MTCameraLayout_previewCoverAnimInterpolator = 7;
        public static final int MTCameraLayout_previewCoverColor = 8;
        public static final int MTCameraLayout_previewCoverIcon = 9;
        public static final int MTCameraLayout_previewCoverIconHeight = 10;
        public static final int MTCameraLayout_previewCoverIconWidth = 11;
        public static final int MTCameraLayout_surfaceCoverColor = 12;
        /**
         * Six indexes into MTCameraSecurityProgram, one per array entry.
         */
        public static final int MTCameraSecurityProgram_brand = 0;
        public static final int MTCameraSecurityProgram_manufacturer = 1;
        public static final int MTCameraSecurityProgram_name = 2;
        public static final int MTCameraSecurityProgram_packageName = 3;
        public static final int MTCameraSecurityProgram_type = 4;
        public static final int MTCameraSecurityProgram_value = 5;

        static {
            // Builds the array slot by slot. Its length of 13 matches the index range from
            // MTCameraLayout_coverAnimDuration (0) to MTCameraLayout_surfaceCoverColor (12).
            final int[] layoutAttrs = new int[13];
            layoutAttrs[0] = 2130903169;
            layoutAttrs[1] = 2130903170;
            layoutAttrs[2] = 2130903171;
            layoutAttrs[3] = 2130903172;
            layoutAttrs[4] = 2130903173;
            layoutAttrs[5] = 2130903174;
            layoutAttrs[6] = 2130903430;
            layoutAttrs[7] = 2130903431;
            layoutAttrs[8] = 2130903432;
            layoutAttrs[9] = 2130903433;
            layoutAttrs[10] = 2130903434;
            layoutAttrs[11] = 2130903435;
            layoutAttrs[12] = 2130903558;
            // This assignment satisfies the blank final and must remain the only one.
            MTCameraLayout = layoutAttrs;
        }
    }
}
