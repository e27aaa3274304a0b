/*
 * Runs a sleep timer that pauses playback after a chosen number of minutes and shows the time left
 * in a TextView. The constructor loads the option labels and minute values from resources. Through
 * initTiming, it resumes the countdown if the shutdown time stored by TimingUtils is still in the
 * future. timing() opens a single-choice dialog; picking an option stores the position, delay and
 * shutdown time, asks the player manager to pause at that time and restarts a once-per-second
 * ticker that refreshes the label. destroy() stops the ticker when the host goes away.
 */
package net.cybelia.baby.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.baby.R;
import net.cybelia.baby.app.AlertDialog;

public class TimingManager {

    private Activity mActivity;
    private TextView mTextView;

    private XmPlayerManager mXmPlayerManager;

    /**
     * Label text captured at construction and put back when the countdown ends.
     */
    private CharSequence mDefaultValue;
    /**
     * Parallel with mTimingValues: the dialog index selects both the label and its minute count.
     */
    private String[] mTimingOptions;
    private int[] mTimingValues;
    private int mTimingPosition = 0;
    private Runnable mTicker;
    private boolean mTickerStopped = false;
    /**
     * Bound to the looper of the thread that creates the manager, so every tick runs on that
     * thread.
     */
    private final Handler mHandler = new Handler();

    private TimingManager(Activity activity, TextView textView) {
        mActivity = activity;
        mTextView = textView;
        mDefaultValue = textView.getText();
        mXmPlayerManager = XmPlayerManager.getInstance(mActivity);
        mTimingOptions = mActivity.getResources().getStringArray(R.array.timing_options);
        mTimingValues = mActivity.getResources().getIntArray(R.array.timing_values);
        initTiming();
    }

    public static TimingManager getInstance(Activity activity, TextView textView) {
        return new TimingManager(activity, textView);
    }

    private void initTiming() {
        long timingTime = TimingUtils.getTimingTime();
        // An expired or zero shutdown time means no timer is active, so all stored timer values
        // are cleared.
        if (timingTime - System.currentTimeMillis() > 0) {
            initCountDownTimer();
            mTimingPosition = TimingUtils.getTimingPosition();
        } else {
            TimingUtils.reset();
        }
    }

    public void destroy() {
        mTickerStopped = true;
        if (mTicker != null) {
            mHandler.removeCallbacks(mTicker);
        }
    }

    public void timing() {
        displayTimingDialog(mTimingPosition);
    }

    private void displayTimingDialog(int selectIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .selectMode(true)
                .setSelectIndex(selectIndex)
                .setDialogTitle(R.string.timing_close)
                .setDialogItems(mTimingOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTimingPosition = which;
                        // Converts minutes to milliseconds, for example 30 gives 1,800,000.
                        long timingDelay = mTimingValues[which] * 60 * 1000;
                        TimingUtils.setTimingPosition(which);
                        TimingUtils.setTimingDelay(timingDelay);
                        // A zero delay leaves shutdownTime at 0, so the first tick sees no time
                        // left and reverts the label.
                        long shutdownTime = 0L;
                        if (timingDelay != 0L) {
                            shutdownTime = System.currentTimeMillis() + timingDelay;
                        }
                        mXmPlayerManager.pausePlayInMillis(shutdownTime);
                        TimingUtils.setTimingTime(shutdownTime);
                        initCountDownTimer();
                    }
                });
        builder.show();
    }


    private void initCountDownTimer() {
        // Cancels any earlier chain so only one ticker is posting at a time.
        if (mTicker != null) {
            mHandler.removeCallbacks(mTicker);
        }
        mTickerStopped = false;
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped) {
                    return;
                }
                // Reposts before calling displayTiming so that, on expiry, displayTiming's
                // removeCallbacks cancels this pending tick and ends the chain.
                mHandler.postDelayed(mTicker, 1000);
                displayTiming();
            }
        };
        // Runs the first tick at once instead of after one second.
        mTicker.run();

    }

    private void displayTiming() {
        long timingTime = TimingUtils.getTimingTime();
        long countdownTime = timingTime - System.currentTimeMillis();
        if (countdownTime > 0) {
            String countdownTimeStr = ToolUtil.formatTime(countdownTime);
            mTextView.setText(countdownTimeStr);
        } else {
            mTextView.setText(mDefaultValue);
            // Resets only the in-memory selection; the stored values remain until the next
            // initTiming.
            mTimingPosition = 0;
            if (mTicker != null) {
                mHandler.removeCallbacks(mTicker);
            }
        }
    }

}
