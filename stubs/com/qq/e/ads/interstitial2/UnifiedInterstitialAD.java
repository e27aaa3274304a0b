// Stand-in for the ad SDK's interstitial ad (com.qq.e.ads.interstitial2.UnifiedInterstitialAD): every load
// answers onNoAD on the main thread, so there is never anything to show.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final UnifiedInterstitialADListener mListener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onNoAD(new AdError(AdError.NO_AD));
            }
        });
    }

    /** No ad is ever received, so there is nothing to show. */
    public void show() {
    }

    /** Nothing is held, so nothing to free. */
    public void destroy() {
    }
}
