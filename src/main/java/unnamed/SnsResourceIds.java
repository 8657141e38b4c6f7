/*
 * Fixed integer identifiers sorted into four nested classes by kind: strings, views, layouts and
 * styles. StringIds repeats the matching entries of ShareResourceIds.ShareStringIds with identical
 * values, so a change in one leaves the other out of step.
 */
package unnamed;

public final class SnsResourceIds
{
    public SnsResourceIds()
    {
    }

    /**
     * A subset of the share strings, with share_error_loadPic kept beside the other share errors.
     */
    public static final class StringIds
    {
        public static final int app_name = 2131624046;

        public static final int login_success = 2131624135;
        public static final int login_fail = 2131624132;
        public static final int login_cancel = 2131624131;
        public static final int logout_success = 2131624138;
        public static final int login_again = 2131624130;
        public static final int login_first = 2131624134;

        public static final int share_cancel = 2131624212;
        public static final int share_success = 2131624234;
        public static final int share_fail = 2131624230;
        public static final int share_error_params = 2131624227;
        public static final int share_error_connect = 2131624224;
        public static final int share_sending = 2131624233;
        public static final int share_processing = 2131624232;
        public static final int share_error_properties = 2131624228;
        public static final int share_error_appid_nofound = 2131624223;
        public static final int share_error_connect_server_timeout = 2131624225;
        public static final int share_error_unknow = 2131624229;
        public static final int share_error_loadPic = 2131624226;

        public static final int sns_loadWebPage = 2131624302;
        public static final int sns_waitamoment = 2131624306;
        public static final int sns_loginFailed_checkNetwork = 2131624303;
        public static final int sns_loginFailed_tryAgain = 2131624304;
        public static final int sns_authorize_need = 2131624301;
        public static final int sns_repeat_same_msg_tips = 2131624305;

        public StringIds()
        {
        }

    }

    /**
     * sns_webview here and StyleIds.sns_webview have different values, so the enclosing class
     * decides which one a reference means.
     */
    public static final class ViewIds
    {
        public static final int progeress = 2131231154;
        public static final int txt_progress = 2131231402;

        public static final int sns_webview = 2131231223;

        public ViewIds()
        {
        }

    }

    public static final class LayoutIds
    {
        public static final int lib_sns_progress_dialog = 2131361934;
        public static final int webview_content = 2131361964;
        public LayoutIds()
        {
        }
    }

    /**
     * The values run consecutively but not in declaration order; sns_progressdialog is the lowest.
     */
    public static final class StyleIds
    {
        public static final int sns_theme = 2131689856;
        public static final int sns_translucent = 2131689857;
        public static final int sns_progressdialog = 2131689855;
        public static final int sns_webview = 2131689858;
        public StyleIds()
        {
        }
    }
}
