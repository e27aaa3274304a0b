/*
 * Holds the settings of one network request: its URL, method, optional body, priority, timeouts,
 * auto-close flag, headers and query parameters. Headers and queries are collected in private maps
 * through the add methods and exposed only as read-only views. getUrlWithParas joins the stored
 * query parameters onto the base URL when the request is built into a full address.
 */
package com.qq.e.comm.net.rr;

import android.net.Uri;

import com.qq.e.comm.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractRequest implements Request {
    private int priority;
    private String url;
    private Method method;
    private byte[] postData;
    /**
     * Defaults to true; the timeouts and priority default to 0 until their setters are called.
     */
    private boolean autoClose = true;
    private int socketTimeOut;
    private int connectionTimeOut;
    /**
     * Only addHeader and addQuery write to these maps; the read-only views below wrap the same
     * maps, so they show later additions.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    private Map<String, String> querys = new HashMap<String, String>();
    private Map<String, String> unmodifiableHeaders = Collections.unmodifiableMap(headers);
    private Map<String, String> unmodifiableQuerys = Collections.unmodifiableMap(querys);

    public AbstractRequest(String url, Method method, byte[] postData) {
        this.url = url;
        this.method = method;
        // The body is copied, so later changes to the caller's array do not reach this request; a
        // null body stays null.
        this.postData = postData == null ? null : postData.clone();
    }

    public void addHeader(String key, String value) {
        // A header with an empty key or value is dropped without notice, while addQuery below
        // accepts any key or value.
        if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value)) {
            return;
        }
        headers.put(key, value);
    }

    public void addQuery(String key, String value) {
        querys.put(key, value);
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public Map<String, String> getHeaders() {
        return unmodifiableHeaders;
    }

    public Method getMethod() {
        return method;
    }

    public byte[] getPostData() throws Exception {
        return postData;
    }

    public int getPriority() {
        return priority;
    }

    public Map<String, String> getQuerys() {
        return unmodifiableQuerys;
    }

    public int getSocketTimeOut() {
        return socketTimeOut;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlWithParas() {
        // With no query parameters the URL is returned exactly as given, without going through Uri
        // parsing.
        if (getQuerys().isEmpty()) {
            return getUrl();
        }
        Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
        // Each entry is encoded and appended after any query already in the URL; HashMap order
        // decides the parameter order, not insertion order.
        for (Map.Entry<String, String> entry : getQuerys().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    public boolean isAutoClose() {
        return autoClose;
    }

    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSocketTimeOut(int socketTimeOut) {
        this.socketTimeOut = socketTimeOut;
    }
}
