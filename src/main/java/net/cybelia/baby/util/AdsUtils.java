package net.cybelia.baby.util;

import android.net.Uri;
import android.webkit.WebView;

public class AdsUtils {

    /** 问卷星的域名 */
    private static final String[] WJX_HOSTS = {"wjx.cn", "wjx.top"};

    /** 隐藏问卷星页面上广告元素的脚本 */
    private static final String HIDE_WJX_ADS_JS = "(function(){"
            + "var ads=document.querySelectorAll('.ad,.ads,[id^=ad_],[id^=ad-],[class^=ad_],[class^=ad-],[class*=\" ad_\"],[class*=\" ad-\"]');"
            + "for(var i=0;i<ads.length;i++){ads[i].style.display='none';}"
            + "})();";

    /**
     * 页面是问卷星时注入脚本隐藏其广告
     */
    public static void hideWjxAds(WebView view, String url) {
        if (view != null && isWjx(url)) {
            // The script returns nothing of use, so no result callback is passed.
            view.evaluateJavascript(HIDE_WJX_ADS_JS, null);
        }
    }

    private static boolean isWjx(String url) {
        // A null url, or one without a host, never counts as a questionnaire page.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            for (String wjx : WJX_HOSTS) {
                // Matches the bare domain or any subdomain; the leading dot keeps a host such as
                // "xwjx.cn" from matching "wjx.cn".
                if (host.equals(wjx) || host.endsWith("." + wjx)) {
                    return true;
                }
            }
        }
        return false;
    }

}
