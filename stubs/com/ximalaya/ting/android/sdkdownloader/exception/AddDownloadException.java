// Stand-in for the audio SDK downloader's error (com.ximalaya sdkdownloader, not served).
package com.ximalaya.ting.android.sdkdownloader.exception;

public class AddDownloadException extends Exception {

    public AddDownloadException(String message) {
        super(message);
    }
}
