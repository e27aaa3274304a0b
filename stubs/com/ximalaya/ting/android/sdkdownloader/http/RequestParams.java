// Stand-in for the audio SDK downloader's request description (com.ximalaya sdkdownloader, not served).
package com.ximalaya.ting.android.sdkdownloader.http;

public class RequestParams {
    private final String mUri;

    public RequestParams(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
