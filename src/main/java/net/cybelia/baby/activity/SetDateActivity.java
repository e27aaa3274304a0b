/*
 * Lets the user set a baby's due date either directly or from the date of the last menstrual
 * period, keeping the two exactly 280 days apart. On creation both values are read from mConfig,
 * or set to today and today plus 280 days if either is missing, and shown by setTime. Both date
 * buttons open one shared DatePickerDialog; mType records which button opened it, so callback
 * knows which value was picked and which to derive. Save writes both values back to mConfig,
 * broadcasts an update action and closes the screen.
 */
package net.cybelia.baby.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import net.cybelia.baby.R;
import net.cybelia.baby.app.DatePickerDialog;

/**
 * 设置预产期
 */
public class SetDateActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.Callback {

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private Button mBtnBabyBornDate;
    private Button mBtnLastMenstruationDate;
    private TextView mTextYouBabyBornDate;
    private Button mBtnSave;

    private DatePickerDialog mDatePickerDialog;

    /**
     * Values for mType; its initial -1 matches neither, so a callback before any date button is
     * pressed changes nothing.
     */
    private static final int TYPE_BORN_TIME = 0;
    private static final int TYPE_MENSTRUATION_TIME = 1;

    private int mType = -1;
    private long mBabyBornTime = 0;
    private long mLastMenstruationTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_date);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBabyBornDate = (Button) findViewById(R.id.btnBabyBornDate);
        mBtnLastMenstruationDate = (Button) findViewById(R.id.btnLastMenstruationDate);
        mTextYouBabyBornDate = (TextView) findViewById(R.id.textYouBabyBornDate);
        mBtnSave = (Button) findViewById(R.id.btnSave);
        mBtnBack.setOnClickListener(this);
        mBtnBabyBornDate.setOnClickListener(this);
        mBtnLastMenstruationDate.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        mTextTitle.setText(R.string.set_baby_born_date);
        mDatePickerDialog = new DatePickerDialog(this, this);
        mBabyBornTime = mConfig.getBabyBornTime();
        mLastMenstruationTime = mConfig.getLastMenstruationTime();
        // If either stored value is missing, both are replaced as a pair, so a due date is never
        // shown next to an unrelated period date: today becomes the last period and today plus 280
        // days the due date.
        if (mBabyBornTime <= 0L || mLastMenstruationTime <= 0L) {
            mLastMenstruationTime = System.currentTimeMillis();
            mBabyBornTime = getTimeAddDay(mLastMenstruationTime, 280);
        }
        setTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        } else if (v == mBtnBabyBornDate) {
            mType = TYPE_BORN_TIME;
            long babyBornTime = mBabyBornTime;
            // The dialog opens on the date shown, picked or stored; a value of 0 would open it on
            // today plus 280 days rather than on the epoch.
            babyBornTime = babyBornTime == 0 ? getTimeAddDay(System.currentTimeMillis(), 280) : babyBornTime;
            mDatePickerDialog.initDate(babyBornTime);
            mDatePickerDialog.show();
        } else if (v == mBtnLastMenstruationDate) {
            mType = TYPE_MENSTRUATION_TIME;
            long lastMenstruationTime = mLastMenstruationTime;
            // With no value the dialog opens on today.
            lastMenstruationTime = lastMenstruationTime == 0 ? System.currentTimeMillis() : lastMenstruationTime;
            mDatePickerDialog.initDate(lastMenstruationTime);
            mDatePickerDialog.show();
        } else if (v == mBtnSave) {
            // Both values must be positive; otherwise nothing is written to the config and the
            // screen stays open.
            if (mBabyBornTime > 0 && mLastMenstruationTime > 0) {
                mConfig.setBabyBornTime(mBabyBornTime);
                mConfig.setLastMenstruationTime(mLastMenstruationTime);
                toast(R.string.save_success);
                // Sent after the config is updated, so receivers of this action read the new
                // dates.
                sendBroadcast(new Intent("net.cybelia.baby.ACTION_UPDATE_BABY_BORN"));
                finish();
            } else {
                toast(R.string.save_failure);
            }
        }
    }

    public static void open(Context context) {
        context.startActivity(new Intent(context, SetDateActivity.class));
    }

    @Override
    public void callback(int year, int month, int dayOfMonth) {
        // Whichever date was picked, the other is derived from it: a due date gives a last period
        // 280 days earlier, and a last period gives a due date 280 days later.
        if (mType == TYPE_BORN_TIME) {
            mBabyBornTime = getTime(year, month, dayOfMonth);
            mLastMenstruationTime = getTimeAddDay(mBabyBornTime, -280);
            setTime();
        } else if (mType == TYPE_MENSTRUATION_TIME) {
            mLastMenstruationTime = getTime(year, month, dayOfMonth);
            mBabyBornTime = getTimeAddDay(mLastMenstruationTime, 280);
            setTime();
        }
    }

    /**
     * Refreshes both button labels and the summary text from the two fields; it is called after
     * every change so the screen never shows stale dates.
     */
    private void setTime() {
        CharSequence babyBornDate = getDate(mBabyBornTime);
        mBtnBabyBornDate.setText(babyBornDate);
        CharSequence lastMenstruationDate = getDate(mLastMenstruationTime);
        mBtnLastMenstruationDate.setText(lastMenstruationDate);
        String youBabyBornDate = getString(R.string.you_baby_born_date, babyBornDate);
        mTextYouBabyBornDate.setText(youBabyBornDate);
    }

    private CharSequence getDate(long time) {
        return DateFormat.format(getString(R.string.yyyy_MM_dd_english_date_format), time);
    }

    private long getTime(int year, int month, int dayOfMonth) {
        // Only year, month and day are set, so the hour, minute and second of the current moment
        // remain in the result.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // The dialog's month is taken as 1-based while Calendar counts from 0, so a month of 3
        // becomes Calendar.MONTH 2, which is March.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return calendar.getTimeInMillis();
    }

    private long getTimeAddDay(long lastTime, int addDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastTime);
        // Calendar.add carries the change over month and year ends, and a negative count such as
        // -280 moves the date back.
        calendar.add(Calendar.DATE, addDay);
        return calendar.getTimeInMillis();
    }

}
