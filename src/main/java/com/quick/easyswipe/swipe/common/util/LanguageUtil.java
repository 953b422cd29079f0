package com.quick.easyswipe.swipe.common.util;

import java.util.Locale;

public class LanguageUtil {

    /**
     * The default locale as language_COUNTRY, e.g. "en_US".
     */
    public static String getDefaultLanguageDetailStr() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
