// Stand-in for the ad SDK's com.qq.e.comm.util.StringUtil, as the app's AbstractRequest calls it.
package com.qq.e.comm.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
