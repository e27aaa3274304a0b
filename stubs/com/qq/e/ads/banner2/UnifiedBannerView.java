// Stand-in for the ad SDK's banner view (com.qq.e.ads.banner2.UnifiedBannerView): an empty view whose
// every load answers onNoAD on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener mListener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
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

    /** Nothing is held, so nothing to free. */
    public void destroy() {
    }
}
