// Stand-in for the audio SDK downloader's running request (com.ximalaya sdkdownloader, not served).
package com.ximalaya.ting.android.sdkdownloader.http.request;

import com.ximalaya.ting.android.sdkdownloader.http.RequestParams;

public class UriRequest {
    private final RequestParams mParams;

    public UriRequest(RequestParams params) {
        mParams = params;
    }

    @Override
    public String toString() {
        return String.valueOf(mParams);
    }
}
