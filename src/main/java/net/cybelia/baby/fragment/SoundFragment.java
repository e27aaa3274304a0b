/*
 * Shows one category's albums as a tabbed pager, with one tab per tag and an "all" tab first.
 * onCreateView binds the views and reads the category id from the arguments, then loadData asks
 * the Ximalaya SDK for that category's tags. The callback hands the result, or null on error, to
 * initViews. initViews builds mTagList and one AlbumFragment per tag, then attaches the adapter to
 * the pager and the tab strip. The adapter reads mTagList and mBodyFragments directly, so both are
 * filled before setAdapter. With no network, a zero category id or no tags, a hint text replaces
 * the tabs and pager.
 */
package net.cybelia.baby.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.baby.R;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;

public class SoundFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Zero means no category; loadData then shows the no-data hint instead of requesting tags.
	 */
	private long mCategoryId = 0;
	private Context mContext;
	private ArrayList<AlbumFragment> mBodyFragments;
	private TagFragmentPagerAdapter mBodyPagerAdapter;
	private FragmentManager mFragmentManager;

	private List<CategoryTag> mTagList;
	/**
	 * Title of the leading tab, read in onCreateView before loadData because initViews needs it.
	 */
	private String mTitleOfAll = null;

	private PagerSlidingTabStrip mTabs;
	private ViewPager mBodyPager;
	private TextView mTextHint;
	private View mProgress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity().getBaseContext();
		View view = inflater.inflate(R.layout.fragment_sound, container, false);
		mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		mBodyPager = (ViewPager) view.findViewById(R.id.bodyPager);
		mTextHint = (TextView) view.findViewById(R.id.textHint);
		mProgress = view.findViewById(R.id.progress);
		// Removed again in onDestroyView so the pager holds no reference to a destroyed view's
		// fragment.
		mBodyPager.addOnPageChangeListener(this);
		mFragmentManager = getChildFragmentManager();
		mTitleOfAll = getString(R.string.all_tag);
		Bundle args = getArguments();
		if (args != null) {
			mCategoryId = args.getLong("category_id", 0);
		}
		loadData();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mBodyPager.removeOnPageChangeListener(this);
		mTabs.destroy();
	}

	/**
	 * Stores the id under the same "category_id" key that onCreateView reads; call it before the
	 * fragment is added so the value is there when the view is created.
	 */
	public void setArguments(long categoryId) {
		Bundle args = new Bundle();
		args.putLong("category_id", categoryId);
		setArguments(args);
	}

	/**
	 * The progress view is shown first, and every path hides it again: noNetwork, noData, or the
	 * end of initViews.
	 */
	private void loadData() {
		mProgress.setVisibility(View.VISIBLE);
		mTabs.setVisibility(View.GONE);
		mTextHint.setVisibility(View.GONE);
		if (!NetworkUtils.isConnected(mContext)) {
			noNetwork();
		} else {
			if (mCategoryId > 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("category_id",
						String.valueOf(mCategoryId));
				map.put("type", "0");
				CommonRequest.getTags(map, new IDataCallBack<TagList>() {

					@Override
					public void onError(int code, String message) {
						// Passing null makes initViews skip the tag list and fall through to
						// noData.
						initViews(null);
					}

					@Override
					public void onSuccess(TagList object) {
						initViews(object);
					}

				});
			} else {
				noData();
			}
		}
	}

	/**
	 * A non-empty result yields the "all" entry plus one entry per non-null tag; for example, 3
	 * tags give 4 tabs. An empty result leaves mTagList untouched, which is null on a first load
	 * and so shows noData.
	 */
	private void initViews(TagList tagList) {
		if (!isEmpty(tagList)) {
			mTagList = new ArrayList<CategoryTag>();
			// The "all" entry carries a null tag name, and that null is what its AlbumFragment
			// receives.
			CategoryTag tagAll = new CategoryTag(mTitleOfAll, null);
			mTagList.add(tagAll);
			if (tagList != null) {
				List<Tag> childList = tagList.getTagList();
				if (childList != null && !childList.isEmpty()) {
					for (Tag child : childList) {
						if (child != null) {
							CategoryTag temp = new CategoryTag(child);
							mTagList.add(temp);
						}
					}
				}
			}
		}
		if (!NormalUtils.isEmpty(mTagList)) {
			// mTagList holds no null entries, so fragment i and tab title i always describe the
			// same tag.
			mBodyFragments = new ArrayList<AlbumFragment>(mTagList.size());
			AlbumFragment fragment;
			for (CategoryTag oneTag : mTagList) {
				if (oneTag != null) {
					fragment = new AlbumFragment();
					fragment.setArguments(mCategoryId, oneTag.getTagName());
					mBodyFragments.add(fragment);
				}
			}
			mBodyPagerAdapter = new TagFragmentPagerAdapter(mFragmentManager);
			mBodyPager.setAdapter(mBodyPagerAdapter);
			// Called after setAdapter because the tab strip builds its tabs from the pager's
			// adapter.
			mTabs.setViewPager(mBodyPager);
			mTabs.setVisibility(View.VISIBLE);
		} else {
			noData();
		}
		mProgress.setVisibility(View.GONE);
	}

	private void noData() {
		mTextHint.setText(R.string.no_data);
		mTextHint.setVisibility(View.VISIBLE);
		mTabs.setVisibility(View.GONE);
		mBodyPager.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
	}

	private void noNetwork() {
		mTextHint.setText(R.string.no_network);
		mTextHint.setVisibility(View.VISIBLE);
		mTabs.setVisibility(View.GONE);
		mBodyPager.setVisibility(View.GONE);
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Treats a missing result and one with no tags the same.
	 */
	private boolean isEmpty(TagList tagList) {
		return tagList == null || NormalUtils.isEmpty(tagList.getTagList());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Pairs the tab title (tagDisplay) with the name passed to AlbumFragment (tagName); both hold
	 * the tag's name for SDK tags and differ only for the "all" entry.
	 */
	private static final class CategoryTag {

		public CategoryTag(String tagDisplay, String tagName) {
			this.tagDisplay = tagDisplay;
			this.tagName = tagName;
		}

		public CategoryTag(Tag child) {
			this.tagDisplay = child.getTagName();
			this.tagName = child.getTagName();
		}

		public String tagDisplay;
		public String tagName;

		public String getTagName() {
			return tagName;
		}

		public String getTagDisplay() {
			return tagDisplay;
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("CategoryTag [tagDisplay=");
			builder.append(tagDisplay);
			builder.append(", tagName=");
			builder.append(tagName);
			builder.append("]");
			return builder.toString();
		}

	}

	private class TagFragmentPagerAdapter extends FragmentPagerAdapter {

		public TagFragmentPagerAdapter(FragmentManager fm) {
			// With this behavior only the visible page's fragment reaches the resumed state; the
			// others stop at started.
			super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(int index) {
			if (mBodyFragments != null && index >= 0
					&& index < mBodyFragments.size()) {
				return mBodyFragments.get(index);
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int index) {
			// Any index without a tag gets the not_available title.
			if (mTagList != null && index < mTagList.size()) {
				CategoryTag oneTag = mTagList.get(index);
				if (oneTag != null) {
					return oneTag.getTagDisplay();
				}
			}
			return getString(R.string.not_available);
		}

		@Override
		public int getCount() {
			if (mBodyFragments != null) {
				return mBodyFragments.size();
			} else {
				return 0;
			}
		}

	}

}
