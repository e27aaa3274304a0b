// Replacement for the Bmob cloud SDK's request helper: the user agent that BmobNative keys its
// wire encryption on.
package cn.bmob.v3.helper;

import android.content.Context;

public class RequestHelper {

    public static String getUserAgent(Context context) {
        return BmobManager.getInstance(context).getUserAgent();
    }
}
