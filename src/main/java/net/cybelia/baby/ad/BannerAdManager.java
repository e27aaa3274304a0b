/*
 * Shows one banner ad from the ad SDK inside a FrameLayout and reacts to the SDK's callbacks.
 * loadAD picks the container, destroys any earlier banner, builds a new one with this object as
 * its listener, sizes it from the screen width and starts the load. The SDK then calls back here:
 * onADReceive makes the container visible, onADClosed empties and hides it, and onNoAD,
 * onADExposure, onADClicked and onADLeftApplication only log.
 */
package net.cybelia.baby.ad;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import net.cybelia.baby.R;
import net.cybelia.baby.util.LogUtils;

public class BannerAdManager implements UnifiedBannerADListener {
    private static final String TAG = "BannerAdManager";
    private Activity mActivity;
    private FrameLayout mAdsContainer;
    /**
     * The current banner, replaced on each loadAD call.
     */
    private UnifiedBannerView mUnifiedBannerView;

    public BannerAdManager(Activity activity) {
        this.mActivity = activity;
    }

    public void loadAD() {
        loadAD(null);
    }

    /**
     * A non-null argument replaces the stored container; with null the container is looked up
     * again from the activity, and if the activity is also null the previous container stays.
     */
    public void loadAD(FrameLayout adsContainer) {
        if (adsContainer != null) {
            this.mAdsContainer = adsContainer;
        } else if (this.mActivity != null) {
            this.mAdsContainer = (FrameLayout) this.mActivity.findViewById(R.id.adsContainer);
        }
        // The previous banner is destroyed before a new one takes its place.
        if (this.mUnifiedBannerView != null) {
            this.mUnifiedBannerView.destroy();
        }
        this.mUnifiedBannerView = new UnifiedBannerView(this.mActivity, "YOUR_BANNER_POS_ID", this);
        // Without a container the new banner is created but neither attached nor loaded.
        if (this.mAdsContainer != null) {
            // Clearing first leaves the banner as the container's only child.
            this.mAdsContainer.removeAllViews();
            this.mAdsContainer.addView(this.mUnifiedBannerView, getUnifiedBannerLayoutParams());
            this.mUnifiedBannerView.loadAD();
        }
    }

    // Full screen width, height at a 6.4:1 banner ratio
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point point = new Point();
        this.mActivity.getWindowManager().getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        // For a 1080-pixel-wide screen, 1080 / 6.4 = 168.75, which rounds to a height of 169.
        return new FrameLayout.LayoutParams(screenWidth, Math.round(screenWidth / 6.4f));
    }

    /**
     * Releases the current banner view; the container's children and visibility are left
     * unchanged.
     */
    public void destroy() {
        if (this.mUnifiedBannerView != null) {
            this.mUnifiedBannerView.destroy();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i(TAG, "onNoAD，eCode=" + adError.getErrorCode());
    }

    @Override
    public void onADReceive() {
        LogUtils.i(TAG, "onADReceive");
        // The container is shown only once an ad has arrived.
        if (this.mAdsContainer != null && this.mAdsContainer.getVisibility() != View.VISIBLE) {
            this.mAdsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onADExposure() {
        LogUtils.i(TAG, "onADExposure");
    }

    @Override
    public void onADClosed() {
        LogUtils.i(TAG, "onADClosed");
        if (this.mAdsContainer != null) {
            this.mAdsContainer.removeAllViews();
            // A closed banner takes no layout space.
            this.mAdsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADClicked() {
        LogUtils.i(TAG, "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        LogUtils.i(TAG, "onADLeftApplication");
    }
}
