// Stand-in for the audio SDK's process helper (com.ximalaya opensdk, not served).
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

public class BaseUtil {

    /** The stand-in's player runs in the app's own process, so every process of the app is it. */
    public static boolean isPlayerProcess(Context context) {
        return true;
    }
}
