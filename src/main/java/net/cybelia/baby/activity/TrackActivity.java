/*
 * Shows the tracks of one album and lets the user subscribe to it or unsubscribe from it. The
 * album id and title arrive as intent extras set by the open overloads. The id is handed to a
 * TrackFragment, and the title bar's right button both shows and toggles the subscription state
 * held by SubscriptionUtils. Subscribing first fetches the album's details by id and stores the
 * first album returned.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cybelia.baby.R;
import net.cybelia.baby.constant.Constants;
import net.cybelia.baby.fragment.TrackFragment;
import net.cybelia.baby.util.SubscriptionUtils;

/**
 * 专辑节目列表
 */
public class TrackActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack, mBtnRight;
    private TextView mTextTitle;
    private long mAlbumId;
    private String mAlbumTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnBack.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing id falls back to 0, which is still passed to the fragment and used for
            // subscription checks.
            mAlbumId = intent.getLongExtra("album_id", 0);
            mAlbumTitle = intent.getStringExtra("album_title");
            mTextTitle.setText(mAlbumTitle);
            initSubscription();
            mBtnRight.setVisibility(View.VISIBLE);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            TrackFragment fragment = new TrackFragment();
            fragment.setArguments(mAlbumId);
            transaction.replace(R.id.content, fragment);
            transaction.commit();
        }
    }

    /**
     * Sets the right-button icon from the stored state. It is called after every subscribe or
     * unsubscribe, so the icon follows the stored result rather than the click.
     */
    private void initSubscription() {
        if (SubscriptionUtils.isSubscription(mAlbumId)) {
            mBtnRight.setImageResource(R.drawable.ic_actionbar_subscription);
        } else {
            mBtnRight.setImageResource(R.drawable.ic_actionbar_unsubscription);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnRight) {
            // The state is read again at click time, so the toggle acts on what is stored now, not
            // on the icon shown.
            if (SubscriptionUtils.isSubscription(mAlbumId)) {
                unsubscribe();
            } else {
                if (Constants.RECORD_UMENG_EVENT) {
                    MobclickAgent.onEvent(getBaseContext(), "my_subscribe", mAlbumTitle);
                }
                subscribe();
            }
        }
    }

    private void unsubscribe() {
        if (SubscriptionUtils.deleteSubscription(mAlbumId)) {
            toast(R.string.unsubscribe_success);
        } else {
            toast(R.string.unsubscribe_failure);
        }
        initSubscription();
    }

    /**
     * Requests the album with its id as the single value of the ids parameter; the callback stores
     * the first album returned, and an empty answer changes nothing.
     */
    private void subscribe() {
        Map<String, String> map = new HashMap<>();
        map.put("ids", String.valueOf(mAlbumId));
        CommonRequest.getBatch(map, new IDataCallBack<BatchAlbumList>() {
            @Override
            public void onSuccess(BatchAlbumList batchAlbumList) {
                if (batchAlbumList != null) {
                    List<Album> albums = batchAlbumList.getAlbums();
                    if (albums != null && albums.size() > 0) {
                        Album album = albums.get(0);
                        if (SubscriptionUtils.addSubscription(album)) {
                            toast(R.string.subscribe_success);
                        } else {
                            toast(R.string.subscribe_failure);
                        }
                        initSubscription();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Null-safe overload that takes the id and title from an album object.
     */
    public static final void open(Context context, Album album) {
        if (album != null) {
            open(context, album.getId(), album.getAlbumTitle());
        }
    }

    /**
     * Stores the extras under the same keys that onCreate reads back.
     */
    public static final void open(Context context, long albumId, String albumTitle) {
        Intent intent = new Intent(context, TrackActivity.class);
        intent.putExtra("album_id", albumId);
        intent.putExtra("album_title", albumTitle);
        context.startActivity(intent);
    }
}
