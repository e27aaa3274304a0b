package com.qq.e.comm.util;

// Stand-in for the ad SDK's com.qq.e.comm.util.StringUtil, as the first commit's AbstractRequest calls it.
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
