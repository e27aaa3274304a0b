// Stand-in for the audio SDK's player error (com.ximalaya opensdk, not served).
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {

    public XmPlayerException(String message) {
        super(message);
    }
}
