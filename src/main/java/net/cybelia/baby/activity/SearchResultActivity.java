/*
 * Shows the search results for one keyword on two swipeable pages, with albums at position 0 and
 * tracks at position 1. Each page is a fragment built with the keyword from the launching intent.
 * The radio tabs and the ViewPager drive each other: checking a tab moves the pager, and selecting
 * a page checks the matching tab. The pager adapter reads only the fragment list built in
 * onCreate.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import net.cybelia.baby.R;
import net.cybelia.baby.fragment.AlbumFragment;
import net.cybelia.baby.fragment.TrackFragment;

public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		ViewPager.OnPageChangeListener {

	private static final int CATEGORY_ID_VOICE = 1;
	private static final int CATEGORY_ID_ALBUM = 0;
	private ViewPager mBodyPager;
	private TextView mTextTitle;
	private RadioGroup mGroupTabs;
	private RadioButton mBtnAlbum, mBtnVoice;
	private ImageButton mBtnBack;
	private SearchResultFragmentPagerAdapter mAdapter;
	private ArrayList<Fragment> mFragments;
	/**
	 * Passed to TrackFragment together with the keyword.
	 */
	private long mCategoryId = 6L;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);

		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mGroupTabs = (RadioGroup) findViewById(R.id.groupTabs);
		mBodyPager = (ViewPager) findViewById(R.id.bodyPager);

		mBtnAlbum = (RadioButton) findViewById(R.id.btnAlbum);
		mBtnVoice = (RadioButton) findViewById(R.id.btnVoice);

		mBtnBack.setOnClickListener(this);
		mGroupTabs.setOnCheckedChangeListener(this);
		mTextTitle.setText(R.string.search_result_label);
		// The album tab starts checked to match the pager's first page.
		mBtnAlbum.setChecked(true);
		mBodyPager.addOnPageChangeListener(this);

		Intent intent = getIntent();

		if (intent != null) {
			// A missing extra gives a null keyword, which is passed unchanged to both fragments.
			String keyword = intent.getStringExtra("extra_keyword");
			mFragments = new ArrayList<>();

			AlbumFragment albums = new AlbumFragment();
			albums.setArguments(keyword);
			mFragments.add(albums);

			TrackFragment tracks = new TrackFragment();
			tracks.setArguments(mCategoryId, keyword);
			mFragments.add(tracks);

			// An offscreen limit equal to the page count, here 2, keeps both fragments alive while
			// swiping between the tabs.
			mBodyPager.setOffscreenPageLimit(mFragments.size());
			mAdapter = new SearchResultFragmentPagerAdapter(mFragmentManager);
			mBodyPager.setAdapter(mAdapter);
		} else {

			toast(R.string.no_data);
		}

	}

	private class SearchResultFragmentPagerAdapter extends
			FragmentPagerAdapter {

		public SearchResultFragmentPagerAdapter(FragmentManager fm) {
			// With this behaviour only the fragment of the visible page is moved to the resumed
			// state.
			super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null for a null list or for a position outside 0 to size minus one.
			if (null != mFragments && position >= 0
					&& position < mFragments.size()) {
				return mFragments.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			if (null != mFragments) {
				return mFragments.size();
			}
			return 0;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed here because it was added with addOnPageChangeListener in onCreate.
		mBodyPager.removeOnPageChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == mBtnBack) {
			finish();
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab ids map to the fixed page positions 0 and 1, matching the order in which the
		// fragments were added.
		if (checkedId == R.id.btnAlbum) {
			mBodyPager.setCurrentItem(0);
		} else if (checkedId == R.id.btnVoice) {
			mBodyPager.setCurrentItem(1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int index) {
		// Mirrors onCheckedChanged; the loop between the two ends because checking a button that
		// is already checked changes nothing.
		if (index == 0) {
			mBtnAlbum.setChecked(true);

		} else if (index == 1) {
			mBtnVoice.setChecked(true);
		}
	}

	public static void open(Context context, String keyword) {
		Intent intent = new Intent(context, SearchResultActivity.class);
		// The key must match the extra_keyword read in onCreate.
		intent.putExtra("extra_keyword", keyword);
		context.startActivity(intent);
	}
}
