/*
 * Fixed integer identifiers for user-facing strings used in login, logout and sharing, including a
 * long run of numbered sina_error entries and a few weibosdk_demo entries. The values are
 * compile-time constants, so Java copies them into every class that reads them, and changing one
 * here needs those classes recompiled. Each name also found in SnsResourceIds.StringIds carries
 * the same value there, so a change to one leaves the other out of step.
 */
package unnamed;

public final class ShareResourceIds 
{
    public ShareResourceIds() 
    {
    }
         
     /**
      * Values come in groups: login messages, share outcomes and errors, web page and login hints,
      * Sina errors, then weibosdk_demo messages.
      */
     public static final class ShareStringIds 
     {
         public static final int app_name = 2131624046;
     
         /**
          * Values here are not in declaration order, so no id can be worked out from its
          * neighbour.
          */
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
     
         /**
          * share_error_loadPic sits among these sns hints here but with the share errors in
          * SnsResourceIds, with the same value in both.
          */
         public static final int sns_loadWebPage = 2131624302;
         public static final int sns_waitamoment = 2131624306;
         public static final int share_error_loadPic = 2131624226;
         public static final int sns_loginFailed_checkNetwork = 2131624303;
         public static final int sns_loginFailed_tryAgain = 2131624304;
         public static final int sns_authorize_need = 2131624301;
         public static final int sns_repeat_same_msg_tips = 2131624305;
         
         /**
          * The sina_error values rise in the text order of the names, not their numeric suffix:
          * sina_error_10 is one above sina_error_1, and sina_error_2 follows sina_error_19.
          */
         public static final int share_uninstalled_sina = 2131624238;
         public static final int sina_error_1 = 2131624240;
         public static final int sina_error_2 = 2131624251;
         public static final int sina_error_3 = 2131624262;
         public static final int sina_error_4 = 2131624273;
         public static final int sina_error_5 = 2131624284;
         public static final int sina_error_6 = 2131624294;
         public static final int sina_error_7 = 2131624298;
         public static final int sina_error_8 = 2131624299;
         public static final int sina_error_9 = 2131624300;
         public static final int sina_error_10 = 2131624241;
         public static final int sina_error_11 = 2131624242;
         public static final int sina_error_12 = 2131624243;
         public static final int sina_error_13 = 2131624244;
         public static final int sina_error_14 = 2131624245;
         public static final int sina_error_15 = 2131624246;
         public static final int sina_error_16 = 2131624247;
         public static final int sina_error_17 = 2131624248;
         public static final int sina_error_18 = 2131624249;
         public static final int sina_error_19 = 2131624250;
         public static final int sina_error_20 = 2131624252;
         public static final int sina_error_21 = 2131624253;
         public static final int sina_error_22 = 2131624254;
         public static final int sina_error_23 = 2131624255;
         public static final int sina_error_24 = 2131624256;
         public static final int sina_error_25 = 2131624257;
         public static final int sina_error_26 = 2131624258;
         public static final int sina_error_27 = 2131624259;
         public static final int sina_error_28 = 2131624260;
         public static final int sina_error_29 = 2131624261;
         public static final int sina_error_30 = 2131624263;
         public static final int sina_error_31 = 2131624264;
         public static final int sina_error_32 = 2131624265;
         public static final int sina_error_33 = 2131624266;
         public static final int sina_error_34 = 2131624267;
         public static final int sina_error_35 = 2131624268;
         public static final int sina_error_36 = 2131624269;
         public static final int sina_error_37 = 2131624270;
         public static final int sina_error_38 = 2131624271;
         public static final int sina_error_39 = 2131624272;
         public static final int sina_error_40 = 2131624274;
         public static final int sina_error_41 = 2131624275;
         public static final int sina_error_42 = 2131624276;
         public static final int sina_error_43 = 2131624277;
         public static final int sina_error_44 = 2131624278;
         public static final int sina_error_45 = 2131624279;
         public static final int sina_error_46 = 2131624280;
         public static final int sina_error_47 = 2131624281;
         public static final int sina_error_48 = 2131624282;
         public static final int sina_error_49 = 2131624283;
         public static final int sina_error_50 = 2131624285;
         public static final int sina_error_51 = 2131624286;
         public static final int sina_error_52 = 2131624287;
         public static final int sina_error_53 = 2131624288;
         public static final int sina_error_54 = 2131624289;
         public static final int sina_error_55 = 2131624290;
         public static final int sina_error_56 = 2131624291;
         public static final int sina_error_58 = 2131624292;
         public static final int sina_error_59 = 2131624293;
         public static final int sina_error_60 = 2131624295;
         public static final int sina_error_61 = 2131624296;
         public static final int sina_error_62 = 2131624297;



          /**
           * These five entries have no counterpart in SnsResourceIds.
           */
          public static final int weibosdk_demo_logout_success = 2131624401;
          public static final int weibosdk_demo_logout_failed = 2131624400;
          public static final int weibosdk_demo_toast_auth_failed = 2131624403;
          public static final int weibosdk_demo_toast_auth_canceled = 2131624402;
          public static final int weibosdk_demo_toast_auth_success = 2131624404;

          public ShareStringIds()
         {
         }

      }


  
}
