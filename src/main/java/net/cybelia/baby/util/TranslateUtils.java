package net.cybelia.baby.util;

import android.content.Context;
import android.text.TextUtils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.util.Locale;

/**
 * The content is written in Simplified Chinese; users in Taiwan and Hong Kong read it in
 * Traditional Chinese.
 */
public class TranslateUtils {

    public static String translate(Context context, String text) {
        // Null or empty text comes back unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Only zh-TW and zh-HK are converted; zh-MO and zh with no country stay Simplified.
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        if ("zh".equals(locale.getLanguage()) && ("TW".equals(country) || "HK".equals(country))) {
            return ZhConverterUtil.toTraditional(text);
        }
        return text;
    }
}
