// Stand-in for the ad SDK's com.qq.e.comm.managers.status.SDKStatus: names the stand-in as the built-in SDK.
package com.qq.e.comm.managers.status;

public class SDKStatus {

    public static String getIntegrationSDKVersion() {
        // A fixed text, where the SDK gives its version number.
        return "stand-in";
    }
}
