// Stand-in for the Umeng analytics service (com.umeng.analytics.MobclickAgent): events are only logged,
// nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + ": " + label);
    }
}
