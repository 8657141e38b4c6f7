/*
 * Groups int resource ids by kind in nested classes, each field holding the value of the
 * same-named field in R. Renaming a field here does not rename the resource it points at.
 */
package unnamed;

/**
 * Resource ids grouped by kind, as the community screens name them; each is the generated R id.
 */
public final class R2 {

    /**
     * Holds color ids, each read from the field of R.color with the same name.
     */
    public static final class ColorRes {
        public static final int color_white_40_alpha_framework = R.color.color_white_40_alpha_framework;
        public static final int color_white_50_alpha_framework = R.color.color_white_50_alpha_framework;
        public static final int color_white_80_alpha_framework = R.color.color_white_80_alpha_framework;
    }

    /**
     * Holds drawable ids, each read from the same-named field of R.drawable.
     */
    public static final class DrawableRes2 {
        public static final int ic_default_head_feed_community = R.drawable.ic_default_head_feed_community;
        public static final int ic_praise_comment_community = R.drawable.ic_praise_comment_community;
        public static final int ic_praise_normal_comment_community = R.drawable.ic_praise_normal_comment_community;
    }

    /**
     * Holds view ids read from R.id; the field names match, so a use of R.id can switch to R2.Id
     * without other changes.
     */
    public static final class Id {
        public static final int tv_tips_msg_community = R.id.tv_tips_msg_community;
        public static final int tv_confirm_comment_community = R.id.tv_confirm_comment_community;
        public static final int tv_cancel_comment_community = R.id.tv_cancel_comment_community;
        public static final int btn_select_first_userinfo_community = R.id.btn_select_first_userinfo_community;
        public static final int btn_select_second_userinfo_community = R.id.btn_select_second_userinfo_community;
        public static final int btn_select_cancel_userinfo_community = R.id.btn_select_cancel_userinfo_community;
    }

    /**
     * Holds layout ids read from R.layout under the same names.
     */
    public static final class Layout2 {
        public static final int item_comment_community = R.layout.item_comment_community;
        public static final int layout_no_more_data_community = R.layout.layout_no_more_data_community;
        public static final int dialog_complain_or_delete_comment_community = R.layout.dialog_complain_or_delete_comment_community;
        public static final int layout_gender_dialog_userinfo_community = R.layout.layout_gender_dialog_userinfo_community;
    }

    /**
     * Holds dimension ids from R.dimen; they are ids, so the sizes themselves must still be looked
     * up from resources.
     */
    public static final class DimenRes {
        public static final int dimens_14dp_framework = R.dimen.dimens_14dp_framework;
        public static final int dimens_15dp_framework = R.dimen.dimens_15dp_framework;
        public static final int dimens_72dp_framework = R.dimen.dimens_72dp_framework;
    }

    /**
     * Holds string ids from R.string. Names such as network_connect_lost_framenwork are copied
     * letter for letter and must keep matching the fields in R to compile.
     */
    public static final class StringRes2 {
        public static final int lrc_view_without_aside_aside_community = R.string.lrc_view_without_aside_aside_community;
        public static final int delete_video_success_user_video_community = R.string.delete_video_success_user_video_community;
        public static final int loading_framework = R.string.loading_framework;
        public static final int network_connect_lost_framenwork = R.string.network_connect_lost_framenwork;
        public static final int no_comment_hint_comment_community = R.string.no_comment_hint_comment_community;
        public static final int no_more_data2_framenwork = R.string.no_more_data2_framenwork;
        public static final int type_invalid_comment_community = R.string.type_invalid_comment_community;
    }

    /**
     * Holds the LrcView attribute data taken from R.styleable: one array field and one int field
     * per attribute.
     */
    public static final class Styleable {
        /**
         * This field holds the same array object as R.styleable.LrcView, not a copy, so any change
         * to its elements is seen through both.
         */
        public static final int[] LrcView = R.styleable.LrcView;
        /**
         * Each LrcView_ field is a plain int copied from R.styleable, nine in all, from text size
         * through mode.
         */
        public static final int LrcView_lrcTextSize = R.styleable.LrcView_lrcTextSize;
        public static final int LrcView_lrcSplitSize = R.styleable.LrcView_lrcSplitSize;
        public static final int LrcView_lrcAnimationDuration = R.styleable.LrcView_lrcAnimationDuration;
        public static final int LrcView_lrcNormalTextColor = R.styleable.LrcView_lrcNormalTextColor;
        public static final int LrcView_lrcHighLightColor = R.styleable.LrcView_lrcHighLightColor;
        public static final int LrcView_lrcNoAsideTextColor = R.styleable.LrcView_lrcNoAsideTextColor;
        public static final int LrcView_lrcLabelMessage = R.styleable.LrcView_lrcLabelMessage;
        public static final int LrcView_lrcPadding = R.styleable.LrcView_lrcPadding;
        public static final int LrcView_lrcMode = R.styleable.LrcView_lrcMode;
    }
}
