// Stand-in for the audio SDK downloader's progress callback (com.ximalaya sdkdownloader, not served).
package com.ximalaya.ting.android.sdkdownloader.downloadutil;

public interface IDoSomethingProgress<T> {

    void begin();

    void success();

    void fail(T exception);
}
