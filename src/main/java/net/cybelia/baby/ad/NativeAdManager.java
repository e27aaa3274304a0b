/*
 * Shows one native express ad from the ad SDK in a FrameLayout and records display and click
 * events. loadAD picks the container, creates the NativeExpressAD loader once with this object as
 * listener and asks it for one ad. onADLoaded destroys the previous ad view, shows the container,
 * puts the first returned view in it and renders it. onADClosed empties and hides the container,
 * and destroy releases the current ad view. Events carry the app channel from getChannel as their
 * value.
 */
package net.cybelia.baby.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.util.LogUtils;
import net.cybelia.baby.util.NormalUtils;

public class NativeAdManager implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "NativeAdManager";
    private Activity mActivity;
    private FrameLayout mAdsContainer;
    /**
     * Created on the first loadAD that has an activity, then reused by later loads.
     */
    private NativeExpressAD mNativeExpressAD;
    /**
     * The view currently placed in the container; destroyed when the next one arrives or when
     * destroy is called.
     */
    private NativeExpressADView mNativeExpressADView;

    public NativeAdManager(Activity activity) {
        this.mActivity = activity;
    }

    public void loadAD() {
        loadAD(null);
    }

    public void loadAD(FrameLayout adsContainer) {
        if (adsContainer != null) {
            this.mAdsContainer = adsContainer;
        } else if (this.mActivity != null) {
            this.mAdsContainer = (FrameLayout) this.mActivity.findViewById(R.id.adsContainer);
        }
        // Without an activity no loader is created, and this loadAD call requests nothing.
        if (this.mNativeExpressAD == null && this.mActivity != null) {
            this.mNativeExpressAD = new NativeExpressAD(this.mActivity, new ADSize(-1, -2), "YOUR_NATIVE_POS_ID", this);
        }
        if (this.mNativeExpressAD != null) {
            // Requests a single ad; onADLoaded uses only the first element of the list.
            this.mNativeExpressAD.loadAD(1);
        }
    }

    public void destroy() {
        if (this.mNativeExpressADView != null) {
            this.mNativeExpressADView.destroy();
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        LogUtils.i(TAG, "onADLoaded:" + list.size());
        if (this.mNativeExpressADView != null) {
            this.mNativeExpressADView.destroy();
        }
        // Without a container the received views are not placed anywhere.
        if (this.mAdsContainer != null) {
            if (this.mAdsContainer.getVisibility() != View.VISIBLE) {
                this.mAdsContainer.setVisibility(View.VISIBLE);
            }
            if (this.mAdsContainer.getChildCount() > 0) {
                this.mAdsContainer.removeAllViews();
            }
            // An empty list still leaves the container visible and cleared.
            if (list != null && list.size() > 0) {
                this.mNativeExpressADView = list.get(0);
                this.mAdsContainer.addView(this.mNativeExpressADView);
                // render is called after addView, so the view is already attached when it renders.
                this.mNativeExpressADView.render();
                if (this.mActivity != null && Constants.RECORD_UMENG_EVENT) {
                    MobclickAgent.onEvent(this.mActivity, "native_ad_display", getChannel());
                }
            }
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADClicked");
        if (this.mActivity != null && Constants.RECORD_UMENG_EVENT) {
            MobclickAgent.onEvent(this.mActivity, "native_ad_click", getChannel());
        }
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADClosed");
        // The container is hidden only if it had children; an empty container keeps its
        // visibility.
        if (this.mAdsContainer != null && this.mAdsContainer.getChildCount() > 0) {
            this.mAdsContainer.removeAllViews();
            this.mAdsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onADLeftApplication");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onRenderSuccess");
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        LogUtils.i(TAG, "onRenderFail");
    }

    @Override
    public void onNoAD(AdError adError) {
        LogUtils.i(TAG, "onNoAD，eCode=" + adError.getErrorCode());
    }

    /**
     * Falls back to "unknown" when NormalUtils gives null or an empty string, so events always
     * carry a non-empty value.
     */
    private String getChannel() {
        String channel = NormalUtils.getChannel(this.mActivity);
        return TextUtils.isEmpty(channel) ? "unknown" : channel;
    }
}
