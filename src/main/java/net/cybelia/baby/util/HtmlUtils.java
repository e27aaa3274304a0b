/*
 * Static helpers that build or rewrite HTML strings through regular-expression replacement. Some
 * swap or add image sources, and one reduces markup to plain text; none keeps state, so they can
 * be called in any order.
 */
package net.cybelia.baby.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

    public static String getImageHtml(String imagePath){
        return "<img src='" + imagePath + "' style='width:100%;height:auto' />";
    }

    /**
     * Matching is case-sensitive, so upper-case "<IMG" tags get no onError handler.
     */
    public static String addErrorImage(String html, String error_image){
        return html.replaceAll("<img", "<img onError=\"this.src='" + error_image + "'\"");
    }

    public static String replaceAllImage(String html, String placeholder_image){
        // The lazy group stops at the first closing double quote, so in src="a.png" alt="x" only
        // a.png is replaced; single-quoted values, like those getImageHtml writes, are not
        // matched.
        return html.replaceAll("src=\"(.+?)\"", "src=\"" + placeholder_image + "\"");
    }

    public static String filterHtml(String str) {
        String result = "";
        try {
            Pattern pattern;
            Matcher matcher;
            // Script and style blocks are removed with their content before generic tags are
            // stripped; stripping tags first would leave the inner code behind as text.
            String patternStr = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?/[\\s]*?script[\\s]*?>";
            pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(str);
            str = matcher.replaceAll(""); // 过滤script标签

            patternStr = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?/[\\s]*?style[\\s]*?>";
            pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(str);
            str = matcher.replaceAll(""); // 过滤style标签

            patternStr = "<[^>]+>";
            pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(str);
            str = matcher.replaceAll(""); // 过滤html标签

            // After complete tags are gone, this removes a trailing unclosed tag, so "a<b" becomes
            // "a".
            patternStr = "<[^>]+";
            pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(str);
            str = matcher.replaceAll(""); // 过滤不完整的html标签

            result = str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null input makes matcher throw, which is caught and printed, so the result stays the
        // initial empty string.
        return result;
    }

}
