/*
 * Loads an interstitial ad through the ad SDK and shows it as soon as it arrives. loadAD destroys
 * any earlier ad, creates a new one with this object as listener and starts the load; the SDK then
 * calls onADReceive, which shows the stored ad. Every other callback only logs.
 */
package net.cybelia.baby.ad;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import net.cybelia.baby.util.LogUtils;

public class InterstitialAdManager implements UnifiedInterstitialADListener {
    private static final String TAG = "InterstitialAdManager";
    private Activity mActivity;
    /**
     * The most recently created ad; onADReceive shows whichever ad is stored here.
     */
    private UnifiedInterstitialAD mUnifiedInterstitialAD;

    public InterstitialAdManager(Activity activity) {
        this.mActivity = activity;
    }

    public void loadAD() {
        // Each call makes a new ad object and destroys the previous one first.
        destroy();
        this.mUnifiedInterstitialAD = new UnifiedInterstitialAD(this.mActivity, "YOUR_INTERSTITIAL_POS_ID", this);
        this.mUnifiedInterstitialAD.loadAD();
    }

    /**
     * Does nothing when no ad has been created yet, which is the case on the first loadAD call.
     */
    public void destroy() {
        if (this.mUnifiedInterstitialAD != null) {
            this.mUnifiedInterstitialAD.destroy();
        }
    }

    @Override
    public void onADReceive() {
        LogUtils.i(TAG, "onADReceive");
        // Showing on receipt means the owner never calls show itself.
        if (this.mUnifiedInterstitialAD != null) {
            this.mUnifiedInterstitialAD.show();
        }
    }

    @Override
    public void onVideoCached() {
        LogUtils.i(TAG, "onVideoCached");
    }

    @Override
    public void onNoAD(AdError adError) {
        // A failed load leaves nothing on screen; only the error code is logged.
        LogUtils.i(TAG, "onNoAD，eCode=" + adError.getErrorCode());
    }

    @Override
    public void onADOpened() {
        LogUtils.i(TAG, "onADOpened");
    }

    @Override
    public void onADExposure() {
        LogUtils.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked() {
        LogUtils.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        LogUtils.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onADClosed() {
        LogUtils.i(TAG, "onADClosed");
    }

    @Override
    public void onRenderSuccess() {
        LogUtils.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onRenderFail() {
        LogUtils.i(TAG, "onRenderFail");
    }
}
