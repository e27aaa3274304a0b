/*
 * Shows a paged list of audio tracks, either from one album or from a keyword search in a
 * category, and lets each row be played, favorited or downloaded. One of the setArguments
 * overloads picks the request, which onCreateView reads before it calls loadData. The SDK callback
 * wraps the result in MyTrackList, and displayTrackList appends it to TrackAdapter and decides
 * whether more pages remain. Scrolling to the footer row asks for the next page, guarded by
 * mLoading and mAlsoHasData, and refresh starts again from the first page. A player status
 * listener is registered in onCreateView and removed in onDestroyView; it redraws the rows so the
 * playing-track animation follows playback.
 */
package net.cybelia.baby.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.sdkdownloader.downloadutil.IDoSomethingProgress;
import com.ximalaya.ting.android.sdkdownloader.exception.AddDownloadException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.baby.R;
import net.cybelia.baby.activity.PlayerActivity;
import net.cybelia.baby.config.Configuration;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.download.XmlyDownloadManager;
import net.cybelia.baby.util.DateTimeUtils;
import net.cybelia.baby.util.DownloadTrackUtils;
import net.cybelia.baby.util.FavoritesUtils;
import net.cybelia.baby.util.NetworkUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.PlayManager;

/**
 * Acts as its own item-click and scroll listener, so the list needs no other handler objects.
 */
public class TrackFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private Context mContext;

	/**
	 * Pages are counted from 1; refresh puts mPage back to this value.
	 */
	private static final int FIRST_PAGE = 1;

	private ListView mListView;
	private TextView mTextHint;
	/**
	 * mProgress is the footer row added to the list, and mFooter is the view inside it that is
	 * shown or hidden; the footer row itself stays in the list, so its position always follows the
	 * last track.
	 */
	private View mProgress, mFooter;
	private TrackAdapter mAdapter;

	protected Configuration mConfig;
	private LayoutInflater mLayoutInflater;

	/**
	 * The action decides which of the album id or the category and keyword are used; the unused
	 * ones keep their defaults of 0 or null.
	 */
	private String mAction;
	private long mAlbumId = 0;
	private long mCategoryId = 0;
	private String mKeyword;
	/**
	 * Page number of the latest request that was sent.
	 */
	private int mPage = FIRST_PAGE;
	/**
	 * True while the server reported more pages than mPage; a failed request or the last page sets
	 * it to false.
	 */
	private boolean mAlsoHasData = true;
	/**
	 * Set when a request is sent and cleared in displayTrackList, so a second scroll to the end
	 * cannot send a duplicate request.
	 */
	private boolean mLoading = false;

	private XmPlayerManager mXmPlayerManager;
	/**
	 * Read from remote config parameters with true as the default; it controls whether each row's
	 * provider label is visible.
	 */
	private boolean mDisplayContentProvider = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;

		View view = mLayoutInflater.inflate(R.layout.fragment_track, container,
				false);

		// Kept for config, network checks, rendering and toasts; it must be set before
		// Configuration and XmPlayerManager are fetched below.
		mContext = getActivity().getBaseContext();

		mConfig = Configuration.getInstance(mContext);

		mListView = (ListView) view.findViewById(R.id.listView);
		mTextHint = (TextView) view.findViewById(R.id.textHint);

		// Inflated with the list as parent only for layout params and not attached; on older
		// Android versions, addFooterView must run before setAdapter, which is the order used
		// here.
		mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color,
				mListView, false);
		mFooter = mProgress.findViewById(R.id.footer);

		mAdapter = new TrackAdapter();
		mListView.addFooterView(mProgress);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		mXmPlayerManager = XmPlayerManager.getInstance(mContext);
		// Paired with the removal in onDestroyView, so player events do not reach the adapter of a
		// destroyed view.
		mXmPlayerManager.addPlayerStatusListener(mXmPlayerStatusListener);

		mDisplayContentProvider = NormalUtils.getConfigParams(
				"display_content_provider", true);

		// With no arguments or an unknown action, every id keeps its default and loadData sends no
		// request.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mAction = bundle.getString("extra_action");
			if ("net.cybelia.baby.action.ACTION_GET_TRACKS".equals(mAction)) {
				mAlbumId = bundle.getLong("album_id", 0);
			} else if ("net.cybelia.baby.action.ACTION_SEARCH_TRACKS".equals(mAction)) {
				mCategoryId = bundle.getLong("category_id", 0);
				mKeyword = bundle.getString("q");
			}
		}

		loadData();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		mXmPlayerManager.removePlayerStatusListener(mXmPlayerStatusListener);
	}

	/**
	 * onCreateView reads these arguments, so this has to be called before the fragment's view is
	 * created.
	 */
	public void setArguments(long albumId) {
		Bundle bundle = new Bundle();
		bundle.putString("extra_action", "net.cybelia.baby.action.ACTION_GET_TRACKS");
		bundle.putLong("album_id", albumId);
		setArguments(bundle);
	}

	public void setArguments(long categoryId, String q) {
		Bundle bundle = new Bundle();
		bundle.putString("extra_action",
				"net.cybelia.baby.action.ACTION_SEARCH_TRACKS");
		bundle.putLong("category_id", categoryId);
		bundle.putString("q", q);
		setArguments(bundle);
	}

	/**
	 * Empties the rows first, so the pages that come back are appended to an empty list and the
	 * no-data hint reflects only new results.
	 */
	public void refresh() {
		mPage = FIRST_PAGE;
		mAlsoHasData = true;

		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}

		loadData();
	}

	/**
	 * Offline, the no-network hint appears only when nothing is listed yet; rows already loaded
	 * stay visible and only the footer is hidden.
	 */
	private void loadData() {
		if (NetworkUtils.isConnected(mContext)) {
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);

			// For example, the second page of album 42 is sent as page=2, album_id=42.
			Map<String, String> params = new HashMap<String, String>();
			params.put("page", String.valueOf(mPage));
			if ("net.cybelia.baby.action.ACTION_GET_TRACKS".equals(mAction)) {
				mLoading = true;
				params.put("album_id",
						String.valueOf(mAlbumId));
				CommonRequest.getTracks(params, mGetTracksCallBack);
			} else if ("net.cybelia.baby.action.ACTION_SEARCH_TRACKS".equals(mAction)) {
				mLoading = true;
				params.put("category_id",
						String.valueOf(mCategoryId));
				params.put("q", mKeyword);
				CommonRequest.getSearchedTracks(params,
						mGetSearchedTracksCallBack);
			}
		} else {
			if (mAdapter == null || mAdapter.getCount() == 0) {
				mTextHint.setText(R.string.no_network);
				mTextHint.setVisibility(View.VISIBLE);
			} else {
				mTextHint.setVisibility(View.GONE);
			}

			mFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * onError passes null, which displayTrackList treats as the end of the data.
	 */
	private IDataCallBack<TrackList> mGetTracksCallBack = new IDataCallBack<TrackList>() {
		@Override
		public void onSuccess(TrackList trackList) {
			MyTrackList myTrackList = new MyTrackList(trackList);
			displayTrackList(myTrackList);
		}

		@Override
		public void onError(int code, String message) {
			displayTrackList(null);
		}
	};

	private IDataCallBack<SearchTrackList> mGetSearchedTracksCallBack = new IDataCallBack<SearchTrackList>() {
		@Override
		public void onSuccess(SearchTrackList searchTrackList) {
			MyTrackList myTrackList = new MyTrackList(searchTrackList);
			displayTrackList(myTrackList);
		}

		@Override
		public void onError(int code, String message) {
			displayTrackList(null);
		}
	};

	/**
	 * Gives both SDK result types one interface; for null or any other type it returns 0 pages and
	 * null tracks, so the result counts as having nothing more to load.
	 */
	private static final class MyTrackList {
		private CommonTrackList<Track> mData;

		public MyTrackList(CommonTrackList<Track> list) {
			this.mData = list;
		}

		public int getTotalPage() {
			if (mData != null) {
				if (mData instanceof TrackList) {
					return ((TrackList) mData).getTotalPage();
				} else if (mData instanceof SearchTrackList) {
					return ((SearchTrackList) mData).getTotalPage();
				}
			}
			return 0;
		}

		public List<Track> getTracks() {
			if (mData != null) {
				if (mData instanceof TrackList) {
					return ((TrackList) mData).getTracks();
				} else if (mData instanceof SearchTrackList) {
					return ((SearchTrackList) mData).getTracks();
				}
			}
			return null;
		}
	}

	/**
	 * For example, mPage 2 with totalPage 3 keeps paging on, while mPage 3 with totalPage 3, or a
	 * totalPage of 0, stops it. The footer is only hidden here; loadData makes it visible again.
	 */
	private void displayTrackList(MyTrackList trackList) {
		if (trackList != null) {
			int totalPage = trackList.getTotalPage();
			if (mPage < totalPage) {
				mAlsoHasData = true;
			} else {
				mAlsoHasData = false;
			}
			List<Track> tracks = trackList.getTracks();
			// An empty page appends nothing, but the paging flag and the hint are still updated.
			if (!NormalUtils.isEmpty(tracks)) {
				if (mAdapter.addAll(tracks)) {
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			mAlsoHasData = false;
		}

		if (!mAlsoHasData) {
			mFooter.setVisibility(View.GONE);
		}

		if (mAdapter == null || mAdapter.getCount() == 0) {
			mTextHint.setText(R.string.no_data);
			mTextHint.setVisibility(View.VISIBLE);
		} else {
			mTextHint.setVisibility(View.GONE);
		}

		// Cleared last, so the next scroll to the end may ask for another page.
		mLoading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list's count includes the footer row, so this fires once scrolling stops with the
		// footer as the last visible row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			if (mAlsoHasData && !mLoading) {
				// The page is advanced before the request and is not rolled back on failure; a
				// failed request instead clears mAlsoHasData, which blocks further paging until
				// refresh(). No page is asked while one is in flight, and offline the page stays.
				if (NetworkUtils.isConnected(mContext)) {
					mPage++;
				}
				loadData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		play(position);
	}

	/**
	 * The list has no header, so the click position is also the adapter index.
	 */
	private void play(int position) {
		if (mAdapter != null) {
			Track track = mAdapter.get(position);
			// The footer row or an empty list has no track to play.
			if (track == null) {
				return;
			}
			if (track != null && Constants.RECORD_UMENG_EVENT) {
				MobclickAgent.onEvent(mContext, "play_record",
						track.getTrackTitle());
			}

			// The whole loaded list goes to the player with the clicked index, so playback can
			// continue through the later loaded tracks.
			List<Track> list = mAdapter.get();
			mXmPlayerManager.playList(list, position);
			mListView.setSelection(position);

			// Open Activity
			boolean toPlayer = mConfig.getToPlayer();
			PlayerActivity.open(getActivity(), toPlayer);
		}
	}

	/**
	 * Each start, pause, stop or track switch rebinds every row, so only the current track's wave
	 * animation shows; onError returns false and leaves errors to the player's own handling.
	 */
	private IXmPlayerStatusListener mXmPlayerStatusListener = new IXmPlayerStatusListener() {

		@Override
		public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onSoundPrepared() {
		}

		@Override
		public void onSoundPlayComplete() {
		}

		@Override
		public void onPlayStop() {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPlayStart() {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPlayPause() {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPlayProgress(int currPos, int duration) {
		}

		@Override
		public boolean onError(XmPlayerException exception) {
			return false;
		}

		@Override
		public void onBufferingStop() {
		}

		@Override
		public void onBufferingStart() {
		}

		@Override
		public void onBufferProgress(int percent) {
		}
	};

	/**
	 * Holds the tracks in load order, so a row's position is its index in mAllData.
	 */
	private class TrackAdapter extends BaseAdapter {
		private List<Track> mAllData = new ArrayList<Track>();

		public TrackAdapter() {
		}

		public boolean add(Track track) {
			if (mAllData == null) {
				mAllData = new ArrayList<Track>();
			}
			if (track != null) {
				return mAllData.add(track);
			} else {
				return false;
			}
		}

		/**
		 * Returns false for a null or empty list, and displayTrackList then skips
		 * notifyDataSetChanged.
		 */
		public boolean addAll(List<Track> tracks) {
			if (mAllData == null) {
				mAllData = new ArrayList<Track>();
			}
			if (tracks != null && tracks.size() > 0) {
				return mAllData.addAll(tracks);
			} else {
				return false;
			}
		}

		@Override
		public int getCount() {
			return mAllData == null ? 0 : mAllData.size();
		}

		@Override
		public Object getItem(int position) {
			if (mAllData != null && position >= 0
					&& position < mAllData.size()) {
				return mAllData.get(position);
			} else {
				return null;
			}
		}

		public Track get(int position) {
			if (mAllData != null && position >= 0
					&& position < mAllData.size()) {
				return mAllData.get(position);
			} else {
				return null;
			}
		}

		public List<Track> get() {
			return mAllData;
		}

		/**
		 * Uses the position as the id, so ids are not stable after refresh or removal.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		public Track remove(int position) {
			if (mAllData != null && position >= 0
					&& position < mAllData.size()) {
				return mAllData.remove(position);
			} else {
				return null;
			}
		}

		public void clear() {
			if (mAllData != null) {
				mAllData.clear();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// New rows cache their child views in a ViewHolder tag, and recycled rows reuse it,
			// which skips the findViewById lookups.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.track_item,
						parent, false);
				holder = new ViewHolder();
				holder.imagePlay = (ImageView) convertView
						.findViewById(R.id.imagePlay);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.textTitle);
				holder.textUpdateAt = (TextView) convertView
						.findViewById(R.id.textUpdateAt);
				holder.textPlayCount = (TextView) convertView
						.findViewById(R.id.textPlayCount);
				holder.textDuration = (TextView) convertView
						.findViewById(R.id.textDuration);
				holder.textComments = (TextView) convertView
						.findViewById(R.id.textComments);
				holder.textBrandFormat = (TextView) convertView
						.findViewById(R.id.textBrandFormat);
				holder.textDownload = (TextView) convertView
						.findViewById(R.id.textDownload);
				holder.textFavorites = (TextView) convertView
						.findViewById(R.id.textFavorites);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// get returns null outside the range, and the row then keeps whatever its recycled
			// views last showed.
			final Track track = get(position);
			if (track != null) {
				holder.textTitle.setText(track.getTrackTitle());

				// updatedAt
				String updatedAt = DateTimeUtils.getTimeInterval(mContext,
						track.getUpdatedAt());
				holder.textUpdateAt.setText(updatedAt);

				// play count
				String playCount = NormalUtils.formatNumber(mContext,
						track.getPlayCount());
				holder.textPlayCount.setText(playCount);

				// duration, in milliseconds
				String durationAsString = DateTimeUtils
						.formatDuration(track.getDuration() * 1000);
				holder.textDuration.setText(durationAsString);

				// getCommentCount
				holder.textComments.setText(String.valueOf(track
						.getCommentCount()));

				holder.textBrandFormat
						.setVisibility(mDisplayContentProvider ? View.VISIBLE
								: View.INVISIBLE);

				// The cast below requires play_flag_wave to be an AnimationDrawable.
				holder.imagePlay.setBackgroundResource(R.drawable.play_flag_wave);
				AnimationDrawable animationDrawable = (AnimationDrawable) holder.imagePlay
						.getBackground();
				Track playingTrack = PlayManager.getPlayingTrack(mContext);
				// Only the row whose track PlayManager reports as playing shows the indicator; it
				// animates while the player is playing and is frozen while paused.
				if (isSame(playingTrack, track)) {
					holder.imagePlay.setVisibility(View.VISIBLE);
					if (mXmPlayerManager.isPlaying()) {
						animationDrawable.start();
					} else {
						animationDrawable.stop();
					}
				} else {
					holder.imagePlay.setVisibility(View.GONE);
					animationDrawable.stop();
				}

				final long trackId = track.getDataId();

				// download and isExist are captured at bind time; after a change,
				// notifyDataSetChanged rebinds the row, so the next click reads the new state.
				final boolean download = XmlyDownloadManager.isDownload(trackId);
				holder.textDownload.setCompoundDrawablesWithIntrinsicBounds(
						(download ? R.drawable.ic_track_delete
								: R.drawable.ic_track_download), 0, 0, 0);
				// The download button shows only its icon.
				holder.textDownload.setText("");
				final ProgressBar progressBar = holder.progressBar;
				// Hidden on every bind; it becomes visible only through the download begin
				// callback.
				progressBar.setVisibility(View.GONE);

				final boolean isExist = FavoritesUtils.isExist(trackId);
				if (isExist) {
					holder.textFavorites
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.ic_track_favorites_yes, 0, 0, 0);
				} else {
					holder.textFavorites
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.ic_track_favorites_no, 0, 0, 0);
				}

				// Listeners are replaced on every bind, so a recycled row acts on the track it
				// shows now.
				holder.textFavorites.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isExist) {
							boolean deleteResult = FavoritesUtils
									.deleteFavorites(trackId);
							if (deleteResult) {
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								toast(mContext, R.string.cancel_favorites_success);
							} else {
								toast(mContext, R.string.cancel_favorites_failure);
							}
						} else {
							boolean addResult = FavoritesUtils
									.addFavorites(track);
							if (addResult) {
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								toast(mContext, R.string.favorites_success);
							} else {
								toast(mContext, R.string.favorites_failure);
							}
						}
					}
				});

				holder.textDownload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (download) {
							// Deleting a downloaded track also needs its album id and duration.
							long albumId = track.getAlbum().getAlbumId();
							int duration = track.getDuration();
							boolean deleteResult = DownloadTrackUtils
									.clearDownloadedTrack(albumId, trackId,
											duration);
							if (deleteResult) {
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								// A failed deletion shows no message.
								toast(mContext, R.string.delete_success);
							}
						} else {
							XmlyDownloadManager
									.downloadSingleTrack(
											trackId,
											new IDoSomethingProgress<AddDownloadException>() {
												@Override
												public void begin() {
													progressBar
															.setVisibility(View.VISIBLE);
												}

												@Override
												public void fail(
														AddDownloadException exception) {
													progressBar
															.setVisibility(View.GONE);
													toast(mContext,
															R.string.download_failure);
												}

												@Override
												public void success() {
													// The rebind hides the progress bar again and
													// redraws the icon from
													// XmlyDownloadManager.isDownload.
													if (mAdapter != null) {
														mAdapter.notifyDataSetChanged();
													}

													DownloadTrackUtils
															.addDownload(track);
													toast(mContext,
															R.string.download_success);
												}
											});
						}
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Caches one row's child views; it is stored as the row's tag in getView.
	 */
	private class ViewHolder {
		private ImageView imagePlay;
		private TextView textTitle;
		private TextView textUpdateAt;
		private TextView textPlayCount;
		private TextView textDuration;
		private TextView textComments;
		private TextView textBrandFormat;
		private TextView textDownload;
		private TextView textFavorites;
		private ProgressBar progressBar;
	}
}
