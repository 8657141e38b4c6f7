/*
 * Works out the language tag for the account pages. The tag comes from the chosen AccountLanuage
 * when one is set, and from the system Locale otherwise. Any Chinese locale is folded into either
 * the simplified or the traditional script tag. Every other language is returned as its bare
 * language code.
 */
package com.renvozo.library.account.util;

import android.text.TextUtils;

import java.util.Locale;

public class AccountLanauageUtil {
    //region 语言枚举和变量
    /**
     * 语言枚举
     */
    public enum AccountLanuage {
        ENG("en", ""), //英语
        ZHCN("zh", "CN"), //中文
        ZHHK("zh", "HK"), //香港
        ZHTW("zh", "TW"), //台湾
        JA("ja", ""), //日语
        KO("ko", ""), //韩语
        ID("id", ""), //印尼语
        TH("th", ""), //泰语
        ES("es", ""), //西班牙语
        PT("pt", ""), //葡萄牙语
        FR("fr", ""), //法语
        VI("vi", ""), //越南语
        IT("it", ""), //意大利语
        DE("de", ""); //德语


        /**
         * 语言Code
         */
        public String lanCode;
        public String countryCode;

        AccountLanuage(String lan, String country) {
            this.lanCode = lan;
            this.countryCode = country;
        }
    }

    /**
     * 指定的语言，为空时使用系统语言
     */
    private static AccountLanuage accountLanguage;
    /**
     * 简体/繁体中文的语言标签
     */
    public static String hansLanguageTag = "zh-Hans"; //简体中文
    public static String hantLanguageTag = "zh-Hant"; //繁体中文

    //endregion

    //region 获取语言标签

    /**
     * 获取语言标签
     *
     * @return 返回语言的字符串
     */
    public static String getLanguageTag() {
        String language = "";
        if (accountLanguage != null) {
            String lan = accountLanguage.lanCode;
            if (TextUtils.isEmpty(lan)) {
                return language;
            }
            language = lan;
            if ("zh".equals(lan)) {
                String country = accountLanguage.countryCode;
                language = hansLanguageTag;
                // An empty country counts as simplified, so "zh" with no region gives "zh-Hans";
                // any other non-CN region, such as HK or TW, gives traditional.
                if (!TextUtils.isEmpty(country) && !country.equalsIgnoreCase("CN")) {
                    language = hantLanguageTag;
                }
            }
        } else {
            String lan = Locale.getDefault().getLanguage();
            if (TextUtils.isEmpty(lan)) {
                return language;
            }
            language = lan;
            if ("zh".equals(lan)) {
                String country = Locale.getDefault().getCountry();
                language = hansLanguageTag;
                // The system locale path also accepts the three-letter "CHN" as simplified; the
                // chosen-language path above checks only "CN".
                if (!TextUtils.isEmpty(country) && !country.equalsIgnoreCase("CN") && !country.equalsIgnoreCase("CHN")) {
                    language = hantLanguageTag;
                }
            }
        }
        return language;
    }

    //endregion
}
