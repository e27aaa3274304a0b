// Stand-in for com.astuetz.PagerSlidingTabStrip (a tab strip over a ViewPager): one TextView tab per page
// title of an androidx ViewPager; the selected tab is marked, follows the pager and sets it when clicked.
package com.astuetz;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int COLOR_SELECTED = 0xFF3F51B5;
    private static final int COLOR_NORMAL = 0xFF757575;

    private final LinearLayout mTabsContainer;
    private ViewPager mPager;

    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    /**
     * The library's own attributes, such as its indicator color, are ignored; attrs reaches only
     * the HorizontalScrollView.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The pager's adapter must be set first: the tabs are its page titles. */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mPager.addOnPageChangeListener(mPageListener);
        mTabsContainer.removeAllViews();
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        // A pager with no adapter fails here with a NullPointerException; the library throws
        // IllegalStateException.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        View selected = mTabsContainer.getChildAt(position);
        if (selected != null) {
            // Brings the selected tab to the middle of the strip, as far as the strip scrolls.
            smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    /** Stops following the pager. */
    public void destroy() {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
            mPager = null;
        }
    }
}
