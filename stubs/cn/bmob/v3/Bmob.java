// Replacement for the Bmob cloud SDK's entry point: keeps the application context and hands the
// application id to BmobNative (the cloud itself is the local folder that BmobQuery reads).
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.helper.BmobNative;

public class Bmob {

    private static Context sContext;

    public static void initialize(Context context, String appId) {
        sContext = context.getApplicationContext();
        BmobNative.init(sContext, appId);
    }

    public static Context getApplicationContext() {
        return sContext;
    }
}
