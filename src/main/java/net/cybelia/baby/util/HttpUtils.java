/*
 * Turns a URL, an optional parameter map and a method name into an OkHttpUtils call, then reads
 * either the body text or the status code from the response. A null or "GET" method sends the
 * parameters as a query string appended to the URL; any other method name sends them as a POST
 * parameter array. Parameter values are percent-encoded as UTF-8, and null values become empty
 * strings.
 */
package net.cybelia.baby.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class HttpUtils {

    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    public static final String DEF_CHARSET = "UTF-8";

    public static String getString(String url) throws IOException {
        return getString(url, null, null);
    }

    public static String getString(String url, Map<String, String> params, String method) throws IOException {
        // body().string() reads the entire response body into one String.
        return getResponse(url, params, method).body().string();
    }

    public static int getCode(String url) throws IOException {
        return getCode(url, null, null);
    }

    public static int getCode(String url, Map<String, String> params, String method) throws IOException {
        // try-with-resources closes the response once the code is read, because its body is never
        // consumed here.
        try (Response response = getResponse(url, params, method)) {
            return response.code();
        }
    }

    public static Response getResponse(String url) throws IOException {
        return getResponse(url, null, null);
    }

    public static Response getResponse(String url, Map<String, String> params, String method) throws IOException {
        // The comparison is case-sensitive, so a lower-case "get" takes the POST branch.
        if (method != null && !method.equals(METHOD_GET)) {
            return OkHttpUtils.post(url, params != null ? paramsToArray(params) : null);
        } else {
            // With params {a=1} the URL becomes url?a=1& because paramsToString leaves a trailing
            // ampersand; a null map leaves the URL unchanged.
            return OkHttpUtils.getAsyn(params != null ? (url + "?" + paramsToString(params)) : url);
        }
    }

    public static OkHttpUtils.Param[] paramsToArray(Map<String, String> params) {
        List<OkHttpUtils.Param> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            list.add(new OkHttpUtils.Param(entry.getKey(), entry.getValue()));
        }
        return list.toArray(new OkHttpUtils.Param[list.size()]);
    }

    /**
     * Keys are appended raw while values are encoded, and every pair ends with "&": {q=a b} yields
     * "q=a+b&", and an empty map yields "".
     */
    public static String paramsToString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey())
                    .append("=")
                    .append(encodeToUTF8(entry.getValue()))
                    .append("&");
        }
        return sb.toString();
    }

    public static String encodeToUTF8(String input) {
        return encode(input, DEF_CHARSET);
    }

    /**
     * On an unsupported charset the exception is printed and the raw input is returned unchanged;
     * null becomes the empty string.
     */
    public static String encode(String input, String charset) {
        if (input != null) {
            try {
                input = URLEncoder.encode(input, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            input = "";
        }
        return input;
    }

}
