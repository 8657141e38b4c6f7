/*
 * Gathers generated R ids for layouts, views, colours, strings, a style, a drawable and styleable
 * attributes into nested holder classes, so callers read plain ints without importing R. Strings
 * are resolved through the application stored by AppContext. Each holder's constants are copied
 * from R when that holder class is first used. The two getters work only once AppContext.onCreate
 * has run.
 */
package unnamed;

import com.renvozo.wide.R;

/**
 * The app's resource ids under the names the code uses (the generated R).
 */
public final class AppResources {

    /**
     * Returns the application from AppContext's lateinit field, which throws if read before
     * AppContext.onCreate stores it.
     */
    public static android.content.Context getContext() {
        return AppContext.getApplication();
    }

    /**
     * Resolves against the application context rather than an activity; an id with no string
     * resource throws Resources.NotFoundException.
     */
    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Plain R.layout values for inflating with LayoutInflater or setContentView, held apart from
     * those in Layout.
     */
    public static final class Layout2 {
        public static final int activity_webview_community = R.layout.activity_webview_community;
        public static final int layout_app_webview_community = R.layout.layout_app_webview_community;
        public static final int layout_top_action_bar_community = R.layout.layout_top_action_bar_community;
    }

    /**
     * Ids to pass to findViewById; each resolves only inside a view tree whose layout declares it,
     * otherwise the lookup returns null.
     */
    public static final class Id {
        public static final int framework_webview_topbar = R.id.framework_webview_topbar;
        public static final int framework_webview_layout = R.id.framework_webview_layout;
        public static final int framework_webview = R.id.framework_webview;
        public static final int framework_webview_pb = R.id.framework_webview_pb;
        public static final int webview_tag_top_action_community = R.id.webview_tag_top_action_community;
        public static final int framework_top_action_bar_left_tv = R.id.framework_top_action_bar_left_tv;
        public static final int framework_top_action_bar_tittle_tv = R.id.framework_top_action_bar_tittle_tv;
        public static final int framework_top_action_bar_right_tv = R.id.framework_top_action_bar_right_tv;
        public static final int framework_title_img = R.id.framework_title_img;
        public static final int framework_top_bar_bottom_line_view = R.id.framework_top_bar_bottom_line_view;
        public static final int community_feedback_msg_time_tv = R.id.community_feedback_msg_time_tv;
        public static final int community_feedback_client_msg_tv = R.id.community_feedback_client_msg_tv;
        public static final int community_feedback_server_msg_tv = R.id.community_feedback_server_msg_tv;
        public static final int community_feedback_resend_iv = R.id.community_feedback_resend_iv;
        public static final int community_feedback_resend_progress_iv = R.id.community_feedback_resend_progress_iv;
    }

    /**
     * These are colour resource ids, not colour values: resolve them with Resources.getColor or
     * ContextCompat.getColor before applying them to a view.
     */
    public static final class ColorRes {
        public static final int black = R.color.black;
        public static final int color_a1825d_framework = R.color.color_a1825d_framework;
        public static final int color_9a0e0e0e_framework = R.color.color_9a0e0e0e_framework;
        public static final int color_white_framework = R.color.color_white_framework;
        public static final int color_white_60_alpha_framework = R.color.color_white_60_alpha_framework;
    }

    /**
     * String resource ids; pass them to getString above to get the text.
     */
    public static final class StringRes2 {
        public static final int network_state_unstable_framenwork = R.string.network_state_unstable_framenwork;
        public static final int alert_send_msg_error_feedback_community = R.string.alert_send_msg_error_feedback_community;
    }

    /**
     * More layout ids, to inflate in the same way as those in Layout2.
     */
    public static final class Layout {
        public static final int layout_client_msg_feedback_community = R.layout.layout_client_msg_feedback_community;
        public static final int layout_client_failed_msg_feedback_community = R.layout.layout_client_failed_msg_feedback_community;
        public static final int layout_server_msg_feedback_community = R.layout.layout_server_msg_feedback_community;
    }

    /**
     * A single string id, read through getString like those in StringRes2.
     */
    public static final class StringRes {
        public static final int network_connect_lost_framenwork = R.string.network_connect_lost_framenwork;
    }

    /**
     * A style resource id, for use where a style or theme resource is expected.
     */
    public static final class Style {
        public static final int DonStyle = R.style.DonStyle;
    }

    /**
     * A drawable resource id, loaded with Resources.getDrawable or ContextCompat.getDrawable or
     * set as a background.
     */
    public static final class DrawableRes {
        public static final int ic_aside_item_bg_home_community = R.drawable.ic_aside_item_bg_home_community;
    }

    /**
     * Attribute arrays and indices for obtainStyledAttributes: pass the int[] as the attrs
     * argument, then read each value from the returned TypedArray with its matching index
     * constant. For example, read getBoolean(TopActionBar_leftEnable, default) from the TypedArray
     * obtained with TopActionBar.
     */
    public static final class Styleable {
        /**
         * The FixedRadioImageView_ constants below are positions in this array, so they are valid
         * only on a TypedArray obtained with it.
         */
        public static final int[] FixedRadioImageView = R.styleable.FixedRadioImageView;
        public static final int FixedRadioImageView_widthWeight = R.styleable.FixedRadioImageView_widthWeight;
        public static final int FixedRadioImageView_heightWeight = R.styleable.FixedRadioImageView_heightWeight;
        public static final int FixedRadioImageView_orientation = R.styleable.FixedRadioImageView_orientation;
        public static final int[] TopActionBar = R.styleable.TopActionBar;
        public static final int TopActionBar_leftText = R.styleable.TopActionBar_leftText;
        public static final int TopActionBar_rightText = R.styleable.TopActionBar_rightText;
        public static final int TopActionBar_barTittle = R.styleable.TopActionBar_barTittle;
        public static final int TopActionBar_barTitleColor = R.styleable.TopActionBar_barTitleColor;
        public static final int TopActionBar_barBackgroud = R.styleable.TopActionBar_barBackgroud;
        public static final int TopActionBar_lineBackgroud = R.styleable.TopActionBar_lineBackgroud;
        public static final int TopActionBar_leftBackground = R.styleable.TopActionBar_leftBackground;
        public static final int TopActionBar_rightBackground = R.styleable.TopActionBar_rightBackground;
        public static final int TopActionBar_leftEnable = R.styleable.TopActionBar_leftEnable;
        public static final int TopActionBar_rightEnable = R.styleable.TopActionBar_rightEnable;
        public static final int TopActionBar_bottomLine = R.styleable.TopActionBar_bottomLine;
    }
}
