// Stand-in for the ad SDK's com.qq.e.comm.util.AdError: the error each load of the stand-in answers.
package com.qq.e.comm.util;

public class AdError {

    /** The stand-in has no ads to give, so every load answers this code. */
    public static final int NO_AD = 5004;

    private final int mErrorCode;

    public AdError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
