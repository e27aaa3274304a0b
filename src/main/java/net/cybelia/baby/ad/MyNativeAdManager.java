/*
 * Shows one app-promotion ad, chosen at random, in a FrameLayout. loadAD fixes the container and
 * starts a LoadDataTask. Its doInBackground step gathers entries from the native_ads XML resource
 * and, while SHOW_3RD_PART_APPS is true, from AppsAdsUtils, then returns one at random, or null
 * when none were found. onPostExecute inflates the native_ads_app layout, fills icon, title and
 * description, wires a click that opens the entry's URL in BrowserActivity, records analytics
 * events and swaps the view into the container. The task reads mActivity, mAdsContainer and
 * mLayoutInflater from the outer object.
 */
package net.cybelia.baby.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.BrowserActivity;
import net.cybelia.baby.ad.data.AbstractAdData;
import net.cybelia.baby.ad.data.AppAdData;
import net.cybelia.baby.ad.data.MyAppAdData;
import net.cybelia.baby.ad.util.AppsAdsUtils;
import net.cybelia.baby.ad.util.MyAppsAdsUtils;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.util.AbstractAsyncTask;
import net.cybelia.baby.util.GlideDisplayUtils;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;

public class MyNativeAdManager {
    /**
     * When true, the entries from AppsAdsUtils join the pool beside the ones from native_ads.
     */
    private static final boolean SHOW_3RD_PART_APPS = true;
    private Activity mActivity;
    private FrameLayout mAdsContainer;
    /**
     * Built once from the activity in the constructor and used to inflate each ad view.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * A new instance is created for every loadAD call; each instance loads and shows one entry.
     */
    private class LoadDataTask extends AbstractAsyncTask<Void, AbstractAdData> {
        private Context mContext;

        private LoadDataTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Taken here so that doInBackground can use it for the resource and AppsAdsUtils
            // reads, and onPostExecute for the network check, image display and events.
            this.mContext = MyNativeAdManager.this.mActivity.getBaseContext();
        }

        // Collects own and third-party app ads and picks one at random
        @Override
        protected AbstractAdData doInBackground(Void... params) {
            ArrayList<AbstractAdData> nativeAds = new ArrayList<>();
            ArrayList<MyAppAdData> adsList = MyAppsAdsUtils.getMyAppsAds(this.mContext, R.xml.native_ads);
            if (adsList != null) {
                for (MyAppAdData myAppAdData : adsList) {
                    // Null entries are skipped, so a null result only ever means the pool was
                    // empty.
                    if (myAppAdData != null) {
                        nativeAds.add(myAppAdData);
                    }
                }
            }
            if (SHOW_3RD_PART_APPS) {
                ArrayList<AppAdData> appAdsList = AppsAdsUtils.getInstance(this.mContext).getAppsAds();
                if (appAdsList != null) {
                    for (AppAdData appAdData : appAdsList) {
                        if (appAdData != null) {
                            // Each third-party entry gets translate(mContext) before it joins the
                            // pool; own entries do not.
                            appAdData.translate(this.mContext);
                            nativeAds.add(appAdData);
                        }
                    }
                }
            }
            if (nativeAds.size() > 0) {
                int count = nativeAds.size();
                // nextInt(count) returns 0 to count - 1, for example 0 to 4 when there are five
                // entries.
                int index = new Random().nextInt(count);
                if (index < count && index >= 0) {
                    return nativeAds.get(index);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(AbstractAdData nativeAd) {
            super.onPostExecute(nativeAd);
            // With no container, no entry or no network connection nothing is shown, and the
            // container keeps its current content and visibility.
            boolean isConnected = NetworkUtils.isConnected(this.mContext);
            if (MyNativeAdManager.this.mAdsContainer != null && nativeAd != null && isConnected) {
                // The container is given as parent only for layout parameters; the view is
                // attached later by addView.
                View adView = MyNativeAdManager.this.mLayoutInflater.inflate(R.layout.native_ads_app, MyNativeAdManager.this.mAdsContainer, false);
                ImageView adIcon = (ImageView) adView.findViewById(R.id.imageAdIcon);
                TextView adTitle = (TextView) adView.findViewById(R.id.textAdTitle);
                TextView adMessage = (TextView) adView.findViewById(R.id.textAdMessage);
                final String adName = nativeAd.getName();
                String adDetail = nativeAd.getDesc();
                final String adUrl = nativeAd.getUrl();
                // Own entries carry a drawable resource id and third-party entries an image URL;
                // an entry of any other subclass leaves the icon as inflated.
                if (nativeAd instanceof MyAppAdData) {
                    adIcon.setImageResource(((MyAppAdData) nativeAd).getIcon());
                } else if (nativeAd instanceof AppAdData) {
                    String adImage = ((AppAdData) nativeAd).getImage();
                    // The default drawable is used when there is no URL or
                    // NormalUtils.displayImage returns false; otherwise GlideDisplayUtils loads
                    // the URL, given the default and loading drawables too.
                    if (TextUtils.isEmpty(adImage) || !NormalUtils.displayImage(this.mContext)) {
                        adIcon.setImageResource(R.drawable.ic_image_default);
                    } else {
                        GlideDisplayUtils.display(this.mContext, adIcon, adImage, R.drawable.ic_image_default, R.drawable.ic_image_loading);
                    }
                }
                adTitle.setText(adName);
                adMessage.setText(adDetail);
                // adName and adUrl are final locals so that this listener can capture them.
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrowserActivity.open(MyNativeAdManager.this.mActivity, adUrl, true, false, false, false);
                        if (Constants.RECORD_UMENG_EVENT) {
                            MobclickAgent.onEvent(LoadDataTask.this.mContext, "native_ad_click", adName);
                        }
                    }
                });
                if (Constants.RECORD_UMENG_EVENT) {
                    // One display event per shown ad, with the ad name as its value.
                    MobclickAgent.onEvent(this.mContext, "native_ad_display", adName);
                }
                if (MyNativeAdManager.this.mAdsContainer.getVisibility() != View.VISIBLE) {
                    MyNativeAdManager.this.mAdsContainer.setVisibility(View.VISIBLE);
                }
                // The old ad view is removed so the container holds only the new one.
                if (MyNativeAdManager.this.mAdsContainer.getChildCount() > 0) {
                    MyNativeAdManager.this.mAdsContainer.removeAllViews();
                }
                MyNativeAdManager.this.mAdsContainer.addView(adView);
            }
        }
    }

    public MyNativeAdManager(Activity activity) {
        this.mActivity = activity;
        this.mLayoutInflater = LayoutInflater.from(this.mActivity);
    }

    public void loadAD() {
        loadAD(null);
    }

    /**
     * Each call starts a new task, and mAdsContainer is read only when that task finishes, so a
     * later call with another container also redirects results still pending.
     */
    public void loadAD(FrameLayout adsContainer) {
        if (adsContainer != null) {
            this.mAdsContainer = adsContainer;
        } else if (this.mActivity != null) {
            this.mAdsContainer = (FrameLayout) this.mActivity.findViewById(R.id.adsContainer);
        }
        new LoadDataTask().execute();
    }
}
