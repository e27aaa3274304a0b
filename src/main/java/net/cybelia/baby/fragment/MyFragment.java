/*
 * Builds the personal-menu screen from eight tappable rows, each using this fragment as its click
 * listener. onClick matches the tapped view by reference against the stored fields and opens the
 * matching screen or action. When the view is created, static flags decide whether the
 * recommended-apps row and the four sound-related rows are shown; they are read only at that
 * point.
 */
package net.cybelia.baby.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.BaseActivity;
import net.cybelia.baby.activity.DownloadAlbumActivity;
import net.cybelia.baby.activity.FavoritesActivity;
import net.cybelia.baby.activity.MyAppsActivity;
import net.cybelia.baby.activity.PlayRecordActivity;
import net.cybelia.baby.activity.SettingsActivity;
import net.cybelia.baby.activity.SubscriptionActivity;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.util.NormalUtils;

/**
 * Acts as its own click listener, so every row funnels into the single onClick below.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The rows are kept as fields because onClick tells them apart by reference, not by id.
     */
    private View mGroupSettings;
    private View mGroupFeedback;
    private View mGroupLikeApp;
    private View mGroupRecommendApps;
    private View mGroupPlayRecord;
    private View mGroupSubscription;
    private View mGroupLike;
    private View mGroupDownload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        mGroupSettings = view.findViewById(R.id.groupSettings);
        mGroupFeedback = view.findViewById(R.id.groupFeedback);
        mGroupLikeApp = view.findViewById(R.id.groupLikeApp);
        mGroupRecommendApps = view.findViewById(R.id.groupRecommendApps);
        mGroupPlayRecord = view.findViewById(R.id.groupPlayRecord);
        mGroupSubscription = view.findViewById(R.id.groupSubscription);
        mGroupLike = view.findViewById(R.id.groupLike);
        mGroupDownload = view.findViewById(R.id.groupDownload);
        
        // Each row is given this same listener; which action runs is decided only by the view
        // comparison in onClick.
        mGroupSettings.setOnClickListener(this);
        mGroupFeedback.setOnClickListener(this);
        mGroupLikeApp.setOnClickListener(this);
        mGroupRecommendApps.setOnClickListener(this);
        mGroupPlayRecord.setOnClickListener(this);
        mGroupSubscription.setOnClickListener(this);
        mGroupLike.setOnClickListener(this);
        mGroupDownload.setOnClickListener(this);

        /* 显示广告 */
        if (BaseActivity.mOnlineDisplayAds && Constants.DISPLAY_RECOMMEND_APPS) {
            // The row shows only when both the online ad flag and the constant are true. Otherwise
            // GONE removes it from the layout instead of leaving a blank gap.
            mGroupRecommendApps.setVisibility(View.VISIBLE);
        } else {
            mGroupRecommendApps.setVisibility(View.GONE);
        }

        // The subscription, play-record, favorites and download rows share one condition, so they
        // always appear or disappear together.
        if (Constants.DISPLAY_SOUND && BaseActivity.mDisplaySound) {
            mGroupSubscription.setVisibility(View.VISIBLE);
            mGroupPlayRecord.setVisibility(View.VISIBLE);
            mGroupLike.setVisibility(View.VISIBLE);
            mGroupDownload.setVisibility(View.VISIBLE);
        } else {
            mGroupSubscription.setVisibility(View.GONE);
            mGroupPlayRecord.setVisibility(View.GONE);
            mGroupLike.setVisibility(View.GONE);
            mGroupDownload.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity, so only rows from the latest onCreateView match. A view
        // that matches no field does nothing.
        if (view == mGroupSettings) {
            SettingsActivity.open(getActivity());
        } else if (view == mGroupFeedback) {
            NormalUtils.feedback(getActivity());
        } else if (view == mGroupLikeApp) {
            // Opens the market listing for this app's own package so the user can rate it.
            NormalUtils.installAppOnMarket(getActivity(), "net.cybelia.baby");
        } else if (view == mGroupRecommendApps) {
            MyAppsActivity.open(getActivity());
        } else if (view == mGroupPlayRecord) {
            PlayRecordActivity.open(getActivity());
        } else if (view == mGroupSubscription) {
            SubscriptionActivity.open(getActivity());
        } else if (view == mGroupLike) {
            FavoritesActivity.open(getActivity());
        } else if (view == mGroupDownload) {
            DownloadAlbumActivity.open(getActivity());
        }
    }
}
