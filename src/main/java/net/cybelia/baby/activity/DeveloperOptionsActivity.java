/*
 * Developer screen that shows the build channel and, once unlocked, a list of read-only diagnostic
 * lines. initView builds the lines at creation and keeps them hidden. Taps on the channel text are
 * counted by displayDeveloperOptions, which reveals the list when enough taps fall within a time
 * limit. Touches on the channel text are turned into clicks by onTouch, so onClick is where the
 * tap counting happens.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.status.SDKStatus;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.baby.R;
import net.cybelia.baby.util.ClipboardUtils;
import net.cybelia.baby.util.NormalUtils;
import net.cybelia.baby.util.OnlineConfigAgent;

public class DeveloperOptionsActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * View id given to the online-config row, the only row that copies its text when tapped; every
     * other row gets id -1.
     */
    private static final int ID_ONLINE_CONFIG = 10000;
    /**
     * A round counts 18 taps; the check happens on the tap after them.
     */
    private static final int MAX_TOUCH_TIMES = 18;
    /**
     * The time limit in milliseconds, measured from a round's first tap to the checking tap.
     */
    private static final long MAX_TIME = 5 * 1000;

    /**
     * Once true, further taps are ignored and the list stays visible.
     */
    private boolean mAlreadyDisplay = false;
    private TextView mTextTitle, mTextChannel;
    private LinearLayout mGroupDeveloperOptions;
    private ImageButton mBtnBack;

    /**
     * Start time of the current tap round; 0 means no round has started.
     */
    private long mTouchTime = 0;
    private int mTimes = 0;

    private LayoutInflater mLayoutInflater;

    /**
     * Holds a row's view id and label text for building the list.
     */
    private static final class DeveloperOption {

        private int id;
        private String name;

        public DeveloperOption(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "DeveloperOption{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_developer_options);

        mLayoutInflater = LayoutInflater.from(this);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);

        mTextChannel = (TextView) findViewById(R.id.textChannel);
        mGroupDeveloperOptions = (LinearLayout) findViewById(R.id.groupDeveloperOptions);
        mGroupDeveloperOptions.setVisibility(View.GONE);

        mBtnBack.setOnClickListener(this);
        mTextChannel.setOnClickListener(this);
        mTextChannel.setOnTouchListener(this);

        mTextTitle.setText(R.string.developer_options);

        initView();
    }

    private void initView() {
        String channel = NormalUtils.getChannel(getBaseContext());
        // An empty channel is shown as "unknown".
        if (TextUtils.isEmpty(channel)) {
            channel = "unknown";
        }
        mTextChannel.setText(getString(R.string.channel_format, channel));

        List<DeveloperOption> options = new ArrayList<>();

        String blockAds = getString(R.string.block_ads_format, "block_ads29");
        options.add(new DeveloperOption(-1, blockAds));

        // These rows show ad flags taken from fields this class does not declare.
        String displayAds = getString(R.string.display_ads_format, String.valueOf(mDisplayAds));
        options.add(new DeveloperOption(-1, displayAds));

        String onlineDisplayAds = getString(R.string.online_display_ads_format, String.valueOf(mOnlineDisplayAds));
        options.add(new DeveloperOption(-1, onlineDisplayAds));

        String onlineDisplayNativeAds = getString(R.string.online_display_native_ads_format, String.valueOf(mOnlineDisplayNativeAds));
        options.add(new DeveloperOption(-1, onlineDisplayNativeAds));

        String displayDelayAds = getString(R.string.display_delay_ads_format, String.valueOf(mDisplayDelayAds));
        options.add(new DeveloperOption(-1, displayDelayAds));

        String bmobSdkVersion = getString(R.string.bmob_sdk_version_format, "v4.2.3");
        options.add(new DeveloperOption(-1, bmobSdkVersion));

        String umengSdkVersion = getString(R.string.umeng_sdk_version_format, "9.8.8");
        options.add(new DeveloperOption(-1, umengSdkVersion));

        String gdtSdkVersion = getString(R.string.gdt_sdk_version_format, SDKStatus.getIntegrationSDKVersion());
        options.add(new DeveloperOption(-1, gdtSdkVersion));

        // The update interval is shown through formatInterval, so 90000 ms is shown as "1m".
        String onlineConfigUpdateInterval = getString(R.string.online_config_update_interval_format, formatInterval(OnlineConfigAgent.getInstance().getOnlineConfigUpdateInterval()));
        options.add(new DeveloperOption(-1, onlineConfigUpdateInterval));

        String configParams = OnlineConfigAgent.getInstance().getConfigParams();
        // The config row is added only when the parameters are not empty.
        if (!TextUtils.isEmpty(configParams))
            options.add(new DeveloperOption(ID_ONLINE_CONFIG, configParams));

        for (final DeveloperOption option : options) {
            if (null != option) {
                int id = option.getId();
                final String name = option.getName();

                View view = mLayoutInflater.inflate(R.layout.developer_option_item, mGroupDeveloperOptions, false);
                TextView textOption = (TextView) view.findViewById(R.id.textDeveloperOption);
                // The row's id is set so that ID_ONLINE_CONFIG can be told apart from the -1 rows.
                textOption.setId(id);
                textOption.setText(name);

                if (ID_ONLINE_CONFIG == id) {
                    textOption.setClickable(true);
                    textOption.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Copies the whole config text to the clipboard and shows a
                            // confirmation toast.
                            ClipboardUtils.copy(getBaseContext(), name);

                            toast(R.string.copy_success);
                        }

                    });
                }

                mGroupDeveloperOptions.addView(textOption);
            }
        }
    }

    private void displayDeveloperOptions() {
        if (!mAlreadyDisplay) {
            // Taps 1–18 (mTimes 0–17) only count, and the first of them records the start time.
            if (mTimes < MAX_TOUCH_TIMES) {
                if (0 == mTouchTime) {
                    mTouchTime = System.currentTimeMillis();
                }
            } else {
                // On the 19th tap, the list is shown if at most 5000 ms have passed since the
                // first tap; the counters are reset either way.
                long delta = System.currentTimeMillis() - mTouchTime;
                if (delta <= MAX_TIME) {
                    mGroupDeveloperOptions.setVisibility(View.VISIBLE);
                    mAlreadyDisplay = true;
                }
                // reset
                mTimes = 0;
                mTouchTime = 0;
            }

            // This also runs after a reset, so a new round starts at 1 and the next tap records
            // its start time.
            mTimes++;
        }
    }

    /**
     * Integer division rounds down to the largest whole unit that fits: 59999 gives "59s", 3600000
     * gives "1h", and negative values give "0s".
     */
    private static String formatInterval(long millis) {
        if (millis < 0) return "0s";

        String dest;
        if (millis < 1000 * 60)
            dest = millis / 1000 + "s";
        else if (millis < 1000 * 60 * 60)
            dest = millis / (1000 * 60) + "m";
        else if (millis < 1000 * 60 * 60 * 24)
            dest = millis / (1000 * 60 * 60) + "h";
        else
            dest = millis / (1000 * 60 * 60 * 24) + "d";

        return dest;
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mTextChannel) {
            displayDeveloperOptions();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the touch, so the view's own click handling never runs;
        // performClick on release is what reaches onClick.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    public static final void open(Context context) {
        Intent intent = new Intent(context, DeveloperOptionsActivity.class);
        context.startActivity(intent);
    }

}
