// Stand-in for the ad SDK's native ad loader (com.qq.e.ads.nativ.NativeExpressAD): every load answers
// onNoAD on the main thread.
package com.qq.e.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {

    private final NativeExpressADListener mListener;

    public NativeExpressAD(Activity activity, ADSize adSize, String posId, NativeExpressADListener listener) {
        mListener = listener;
    }

    /**
     * The count is ignored; the SDK asks for up to that many ads.
     */
    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onNoAD(new AdError(AdError.NO_AD));
            }
        });
    }

    public interface NativeExpressADListener {

        void onADLoaded(List<NativeExpressADView> list);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onRenderFail(NativeExpressADView view);

        void onNoAD(AdError adError);
    }
}
